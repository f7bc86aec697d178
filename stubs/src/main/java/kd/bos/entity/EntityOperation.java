package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's operation metadata: an operation of an entity, the standard action it
 * runs and the operation plug-ins and validators bound to it.
 */
public class EntityOperation {
    private final String key;
    private final String action;
    private final String name;
    private final List<String> plugins = new ArrayList<>();
    private final List<String> validators = new ArrayList<>();

    public EntityOperation(String key, String action, String name) {
        this.key = key;
        this.action = action;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getValidators() {
        return validators;
    }
}
