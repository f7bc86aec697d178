/*
 * Finds the material group standards visible to an organization. It resolves the entity's control
 * view, collects the organization's long numbers in that view, and splits them into every number
 * on the path. It then loads the enabled organizations with those numbers and returns the ids of
 * the group standards created by any of them. It also reads a planning dimension's entries into
 * name and association-object pairs.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class MrpMaterialGroupStandardHelper {

    /**
     * 获取物料分组标准的过滤
     */
    public static QFilter getGroupStandardFilter(String entityNumber, Long createOrg, boolean isAddEnable) {
        // When no standards are found, the filter is an "in" over an empty set.
        Set<Long> standardSetIds = getGroupStandard(entityNumber, createOrg, isAddEnable);
        return new QFilter("id", "in", standardSetIds);
    }

    /**
     * 获取物料分组标准
     */
    public static Set<Long> getGroupStandard(String entityNumber, Long createOrg, boolean isAddEnable) {

        Set<Long> standardSetIds = new HashSet<Long>(16);

        //找到控制化组织视图
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entityNumber);
        // Without a control view there is no organization structure to search, so an empty set is
        // returned.
        if (ctrlview == null) {
            return standardSetIds;
        }

        //获取当前组织的所有上级的长编码
        QFilter viewFilter = new QFilter("view.id", "=", ctrlview.getPkValue());
        QFilter orgFilter = new QFilter("org", "=", createOrg);

        Set<String> orglongnumberSets = new HashSet<String>();
        // Long numbers go into a set, so an organization that appears more than once collapses to
        // one entry. Null long numbers are skipped.
        try (DataSet ds = QueryServiceHelper.queryDataSet(MrpMaterialGroupStandardHelper.class.getName(),
                "bos_org_structure", "longnumber", new QFilter[]{viewFilter, orgFilter}, null)) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                if (row.getString("longnumber") != null) {
                    orglongnumberSets.add(row.getString("longnumber"));
                }
            }
        }

        // 解析组织的长编码，以!分隔
        Set<String> orgnumberSets = new HashSet<String>();
        Iterator<String> orgnumberIterator = orglongnumberSets.iterator();
        while (orgnumberIterator.hasNext()) {
            String orglongnumber = orgnumberIterator.next();
            // A long number such as "A!B!C" yields A, B and C, so the organization's own number
            // and every number above it on its path are searched.
            String[] orgnumbers = orglongnumber.split("!");
            orgnumberSets.addAll(new HashSet<String>(Arrays.asList(orgnumbers)));
        }

        QFilter orgNumberFilter = new QFilter("number", "in", orgnumberSets);
        // This enabled filter is used for the organization query and, when isAddEnable is true,
        // for the standard query as well.
        QFilter isEnableFilter = new QFilter("enable", "=", "1");
        QFilter[] qFilters = new QFilter[]{orgNumberFilter, isEnableFilter};

        Set<Long> orgIdSets = new HashSet<Long>();
        try (DataSet ds = QueryServiceHelper.queryDataSet(MrpMaterialGroupStandardHelper.class.getName(), "bos_org",
                "id", qFilters, null)) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                if (row.getLong("id") != null) {
                    orgIdSets.add(row.getLong("id"));
                }
            }
        }

        //通过组织筛选物料分组标准
        QFilter createOrgFilter = new QFilter("createorg", "in", orgIdSets);

        List<QFilter> standardFilters = new ArrayList<>();
        standardFilters.add(createOrgFilter);
        if (isAddEnable) {
            standardFilters.add(isEnableFilter);
        }

        try (DataSet ds = QueryServiceHelper.queryDataSet(MrpMaterialGroupStandardHelper.class.getName(),
                entityNumber + "groupstandard", "id,purpose", standardFilters.toArray(new QFilter[0]), "id")) {
            while (ds.hasNext()) {
                Row row = ds.next();
                standardSetIds.add(row.getLong("id"));
            }
        }
        return standardSetIds;
    }

    /**
     * 补货策略组合维度
     */
    public static List<InvpInvDimensionEntry> getInventoryDimension(DynamicObject dimension) {

        // A null dimension returns an empty list instead of querying.
        List<InvpInvDimensionEntry> inventoryDimensionList = new ArrayList<>(16);
        if (dimension == null) {
            return inventoryDimensionList;
        }
        Long dimensionId = dimension.getLong("id");

        QFilter dimensionFilter = new QFilter("id", "=", dimensionId);

        // Adds one entry per dimension entry row, with its name and association object read as
        // strings.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("InventoryUtil", "msplan_plan_dimension",
                "entryentity.dimensionname dimensionname,entryentity.associationobject associationobject",
                new QFilter[]{dimensionFilter}, null)) {
            for (Row row : dataSet) {
                inventoryDimensionList.add(
                        new InvpInvDimensionEntry(row.getString("dimensionname"), row.getString("associationobject")));
            }
        }
        return inventoryDimensionList;
    }

    public static class InvpInvDimensionEntry {
        private String dimensionname;
        private String associationobject;

        public InvpInvDimensionEntry(String dimensionname, String associationobject) {
            this.dimensionname = dimensionname;
            this.associationobject = associationobject;
        }

        public String getDimensionname() {
            return dimensionname;
        }

        public void setDimensionname(String dimensionname) {
            this.dimensionname = dimensionname;
        }

        public String getAssociationobject() {
            return associationobject;
        }

        public void setAssociationobject(String associationobject) {
            this.associationobject = associationobject;
        }
    }
}
