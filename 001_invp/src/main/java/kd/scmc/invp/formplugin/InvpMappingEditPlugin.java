/*
 * Fills the business application of a new mapping record with the invp app key that
 * QueryInvpAppKey resolves from the form's app id.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.invp.common.helper.QueryInvpAppKey;

/**
 * 基础档案映射编辑页面插件
 *
 */
public class InvpMappingEditPlugin extends AbstractFormPlugin{

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String appId = this.getView().getFormShowParameter().getAppId();
		String appkey = QueryInvpAppKey.getInvpAppKey(appId);
		this.getModel().setValue("bizapp", appkey);
	}
	
}
