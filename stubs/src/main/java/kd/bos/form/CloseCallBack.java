package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CloseCallBack {
    private IFormPlugin plugin;
    private String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }
}
