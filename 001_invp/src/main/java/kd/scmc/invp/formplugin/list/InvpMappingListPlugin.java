/*
 * Narrows the list to rows whose bizapp equals the key QueryInvpAppKey gives for the app id. This
 * happens only when the list is opened under invp and that key is non-empty.
 */
package kd.scmc.invp.formplugin.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.scmc.invp.common.helper.QueryInvpAppKey;

public class InvpMappingListPlugin extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		String appId = this.getView().getFormShowParameter().getAppId();
		if("invp".equals(appId)) {
			String appPk = QueryInvpAppKey.getInvpAppKey(appId);
			if(StringUtils.isNotEmpty(appPk)) {
				e.getQFilters().add(new QFilter("bizapp","=",appPk));
			}
		}
	}
	
	
	
	
}
