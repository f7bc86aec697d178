package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Stand-in for the platform type of this name: an entity's header type, through which its entries
 * and sub-entries and all their fields are reached. It also carries what the stand-in's metadata
 * file says of the entity's kind, form and list plug-ins and operations.
 */
public class MainEntityType extends EntityType {
    private String kind;
    private List<String> formPlugins = new ArrayList<>();
    private List<String> listPlugins = new ArrayList<>();
    private final List<String> listFilters = new ArrayList<>();
    private final Map<String, EntityOperation> operations = new LinkedHashMap<>();
    private final Map<String, String> controls = new LinkedHashMap<>();

    /** The header (under its own name), then every entry and sub-entry, by key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collectEntities(this, entities);
        return entities;
    }

    private static void collectEntities(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType() instanceof EntryType) {
                collectEntities((EntityType) ((EntryProp) property).getItemType(), entities);
            }
        }
    }

    /** The fields of the header, its entries and sub-entries, by key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType entity : getAllEntities().values()) {
            fields.putAll(entity.getFields());
        }
        return fields;
    }

    /** A property of the header, or else of the entry or sub-entry that holds a field or entry of that name. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        for (EntityType entity : getAllEntities().values()) {
            IDataEntityProperty property = entity.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    /** The form's controls that are no field or entry, with the simple name of their control class. */
    public Map<String, String> getControls() {
        return controls;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public List<String> getFormPlugins() {
        return formPlugins;
    }

    public List<String> getListPlugins() {
        return listPlugins;
    }

    /** The fields of the list's common filter columns. */
    public List<String> getListFilters() {
        return listFilters;
    }

    public Map<String, EntityOperation> getOperations() {
        return operations;
    }
}
