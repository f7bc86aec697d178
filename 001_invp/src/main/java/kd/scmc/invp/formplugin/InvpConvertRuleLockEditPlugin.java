/*
 * Puts a freshly created conversion-rule form into read-only display by hiding save, write-back
 * and tree-view controls and disabling design.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 转换规则锁库编辑插件。
 */
public class InvpConvertRuleLockEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().setVisible(Boolean.FALSE, "btnsave" , "btnwriteback" , "tbar_treeview");
        this.getView().setEnable(Boolean.FALSE, "tbctrl_design");
        // The changed flag is cleared after setup, so values filled in while creating the data do
        // not count as unsaved edits.
        this.getModel().setDataChanged(false);
    }


}
