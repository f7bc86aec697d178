/*
 * For any non-empty app id, filters the list to rows whose apptype equals the key QueryInvpAppKey
 * maps that app id to. An empty app id or key adds no filter.
 */
package kd.scmc.invp.formplugin.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.scmc.invp.common.helper.QueryInvpAppKey;

public class InvpModelRegisterListPlugin extends AbstractListPlugin{
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		String appId = this.getView().getFormShowParameter().getAppId();
		if(StringUtils.isNotEmpty(appId)) {
			String appPk = QueryInvpAppKey.getInvpAppKey(appId);
			if(StringUtils.isNotEmpty(appPk)) {
				e.getQFilters().add(new QFilter("apptype","=",appPk));
			}
		}
	}
	
	

}
