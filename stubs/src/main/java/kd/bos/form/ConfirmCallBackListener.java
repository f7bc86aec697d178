package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ConfirmCallBackListener {
    private String callBackId;
    private IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }
}
