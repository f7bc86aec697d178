/*
 * Looks up base-data control views and fills the plan-organization filter on a scheme query panel.
 * getCtrlViewByEntityType reads bd_basedataview rows for one entity and returns a control-view
 * number. setDefaultOrgItem finds the first common filter column whose field name begins with the
 * given prefix. It loads enabled bos_org records that are in the plan-view org set and, unless the
 * user holds permission on all orgs, in the user's permitted orgs for the invp app and form. These
 * become the column's combo items, and the default is the login org if it is listed, otherwise the
 * first listed org.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.invp.business.InvpInitModelHelper;
import kd.scmc.invp.common.consts.InvpBaseConstants;

/**
*  <p>方案视图的组织</p>
*/
public class PlanViewOrgHelper {

    public static String getCtrlViewByEntityType(String entityType) {
        // Stays empty when no row matches or every matching row has a null control view; when
        // several rows match, the last non-null number read wins.
        String ctrlViewNum = "";
        DataSet dataSet = QueryServiceHelper.queryDataSet(
                PlanViewOrgHelper.class.getName(),
                "bd_basedataview", "basedata, ctrlview.number",
                new QFilter[] {new QFilter("basedata", QCP.equals, entityType)},
                null);
        // The finally block closes the DataSet even if reading a row throws, so the query
        // resources are released on every path.
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                if (row.get("ctrlview.number") != null) {
                    ctrlViewNum = row.getString("ctrlview.number");
                }
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return ctrlViewNum;
    }
    
    /**
     * 设置方案的 组织字段默认值
     */
    public static boolean setDefaultOrgItem(String formId,List<FilterColumn> commonFilterColumns, String planorg) {
        // Primary keys of the organizations offered in the column, used below to test whether the
        // login org is among them.
        List<Object> orgPks = new ArrayList<>(16);
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn columnFilter = (CommonFilterColumn) filterColumn;
            // Columns whose field name does not begin with the planorg prefix are left untouched.
            if(!columnFilter.getFieldName().startsWith(planorg)) {
                continue;
            }
            Set<Long> orgIds = InvpInitModelHelper.getOrgIdsByPlanView();
            Long uid = RequestContext.get().getCurrUserId();
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(uid,BizAppServiceHelp.getAppIdByAppNumber("invp"), formId, InvpBaseConstants.QUERY_PERM_ID);
            columnFilter.getComboItems().clear();
            List<ComboItem> comboItems = new ArrayList<>(16);
            List<QFilter> qFilters = new ArrayList<>(3);
            // With all-org permission no id restriction is added, so the query is limited only by
            // enable status and the plan-view org set.
            if (!result.hasAllOrgPerm()) {
                QFilter permFilter = new QFilter("id", QCP.in, result.getHasPermOrgs());
                qFilters.add(permFilter);
            }
            QFilter enableFilter = new QFilter("enable", QCP.equals, Boolean.TRUE);
            QFilter pkFilter = new QFilter("id", QCP.in, orgIds);
            qFilters.add(enableFilter);
            qFilters.add(pkFilter);
            Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache("bos_org", "id,name", qFilters.toArray(new QFilter[] {}), "id");

            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("bos_org");
            DynamicObjectCollection orgColl = new DynamicObjectCollection(mainEntityType, null);
            // The cached results are copied into a bos_org collection so the first org can be
            // taken by index when choosing a default; a null map leaves it empty.
            if(orgMap != null) {
                orgColl.addAll(orgMap.values());
            }
            for (DynamicObject org : orgColl) {
                Object orgPk = org.getPkValue();
                orgPks.add(orgPk);
                comboItems.add(new ComboItem(new LocaleString(org.getLocaleString("name").getLocaleValue()), orgPk.toString()));
            }
            columnFilter.setComboItems(comboItems);
            List<Object> defaultOrg = new ArrayList<>();
            //当前组织
            long currentOrgId = RequestContext.get().getOrgId();
            // Keys are compared as Long values parsed from their text, so a key of 100 matches
            // login org 100 whatever its boxed type.
            boolean match = orgPks.stream().map(pk->Long.valueOf(pk.toString())).anyMatch(id-> id.equals(currentOrgId));
            // Example: listed orgs 100 and 200 with login org 300 give default 100; login org 200
            // gives default 200; with no listed orgs the default is cleared and false is returned.
            if (!match && !ObjectUtils.isEmpty(orgColl)) {
                //取第一个组织
                defaultOrg.add(String.valueOf(orgColl.get(0).getPkValue()));
            }
            else if(match){
                //默认登录组织存在
                defaultOrg.add(String.valueOf(currentOrgId));
            }
            else {
                columnFilter.setDefaultValue(null);
                return false;
            }
            columnFilter.setDefaultValues(defaultOrg);
            // Only the first matching column is filled; true is also returned when no column
            // matches the prefix.
            break;
        }
        return true;
    }
  

}
