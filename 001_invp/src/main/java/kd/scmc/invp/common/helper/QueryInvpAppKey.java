/*
 * Looks up a bos_devp_bizapplist record whose number equals the given value, through the cached
 * loader, and returns its id as text, or null when none matches.
 */
package kd.scmc.invp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryInvpAppKey {
	public static String getInvpAppKey(String appId){
		DynamicObject invpApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devp_bizapplist",
				new QFilter("number", QCP.equals, appId).toArray());
		if(invpApp != null){
			return invpApp.getString("id");
		}
		return null;
	}
}
