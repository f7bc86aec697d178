/*
 * Links inventory-level factors to form fields and applies each factor's display settings to a
 * form. getFieldMap resolves factor ids to property names on invp_invlevel for a plan type.
 * loadLevelFactorCtlMap reads the per-field isshow, islock and ismustinput flags into a two-key
 * map. showFields applies those flags to a view and returns the shown field names. hideFields then
 * hides, disables and unsets mandatory on the remaining entry fields that are neither shown nor
 * excluded.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class InvpLevelFactorHelper {

    /**
     * These are the flag columns read when a caller names none, and they match the aliases in
     * loadLevelFactorCtlMap's select list.
     */
    private static String[] FLAGS = new String[] {"isshow", "islock", "ismustinput"};

    /**
     * Reads factor entries linked to invp_invlevel for the plan type. Blank keys and keys that
     * resolve to no property are skipped. If a factor has several matching entries, the last row
     * read wins.
     */
    public static Map<Long, String> getFieldMap(Collection<Long> factorIdList, String plantype) {
        QFilter qFilter = new QFilter("id", "in", factorIdList);
        qFilter.and("entryentity.relentity", "=", "invp_invlevel");
        qFilter.and("entryentity.plantype", "=", plantype);
        Map<Long, String> resultMap = new HashMap<>(4);
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_invlevel");
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(InvpLevelFactorHelper.class.getName(),
                "invp_levelfactor", "id,number,entryentity.relfieldkey as relfieldkey",
                qFilter.toArray(),null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String fieldKey = row.getString("relfieldkey");
                if (StringUtils.isBlank(fieldKey)) {
                    continue;
                }
                // The key is resolved against the entity metadata, and the property's own name is
                // stored, not the raw configured key.
                IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, fieldKey);
                if (null == property) {
                    continue;
                }
                resultMap.put(row.getLong("id"), property.getName());
            }
        }
        return resultMap;
    }

    /**
     * Status "A" is treated as draft, and column locking is applied only in that state. Visibility
     * and mandatory flags are set whatever the status.
     */
    public static Set<String>  showFields(IFormView view, String planType) {
        Set<String> showFields = new HashSet<>(4);
        String entityType = view.getEntityId();
        String status =  (String)view.getModel().getValue("status");
        boolean isDraft = status.equals("A");
        QFilter qFilter = PlanTypeHelper.buildFilter(planType);
        qFilter.and("enable", "=", true);
        qFilter.and("entryentity.plantype", "=", planType);
        qFilter.and("entryentity.relentity", "=", entityType);
        MultiKeyMap<String, Boolean> cfgMap =  loadLevelFactorCtlMap(entityType, planType);
        Set<String> fieldKeys = new HashSet<>(4);
        // Collects distinct field keys from the first part of each (field, flag) key.
        for (MultiKey<? extends String> key : cfgMap.keySet()) {
            fieldKeys.add(key.getKey(0));
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityType);
        for (String fieldKey : fieldKeys) {
            IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, fieldKey);
            if (null == property) {
                continue;
            }
            String fieldName = property.getName();
            Boolean isshow = cfgMap.get(fieldKey, "isshow");
            // Lock and mandatory are forced off for any field that is not shown.
            Boolean islock = cfgMap.get(fieldKey, "islock") && isshow;
            Boolean ismustinput = cfgMap.get(fieldKey, "ismustinput") && isshow;
            if (isshow) {//显示项
                showFields.add(fieldName);
            }
            view.setVisible(isshow, fieldName);
            if (isDraft) {
                String entryKey = property.getParent().getName();
                EntryGrid entryGrid = view.getControl(entryKey);
                entryGrid.setColumnProperty(fieldName, "l", islock?55:0);//锁定在nlist中字段的属性名为“l”
            }
            // Only FieldEdit controls get the mandatory flag. It is set on both the control and
            // its property, and the property is cast to FieldProp.
            Control control = view.getControl(fieldName);
            if (control instanceof FieldEdit) {
                FieldEdit fieldEdit = (FieldEdit) control;
                fieldEdit.setMustInput(ismustinput);
                FieldProp fieldProp = (FieldProp) fieldEdit.getProperty();
                fieldProp.setMustInput(ismustinput);
            }
        }
        return showFields;
    }

    /**
     * Builds a map keyed by (fieldKey, flag name) holding that flag's Boolean, for example
     * ("qty","isshow") → true. Empty ctlFields means all three FLAGS. Any other names passed must
     * be aliases in selectFields. A later row for the same field overwrites earlier values.
     */
    public static MultiKeyMap<String, Boolean> loadLevelFactorCtlMap(String entityType, String planType, String... ctlFields) {
        MultiKeyMap<String, Boolean> cfgMap = new MultiKeyMap();
        if (ArrayUtils.isEmpty(ctlFields)) {
            ctlFields = FLAGS;
        }
        QFilter qFilter = PlanTypeHelper.buildFilter(planType);
        qFilter.and("enable", "=", true);
        qFilter.and("entryentity.plantype", "=", planType);
        qFilter.and("entryentity.relentity", "=", entityType);
        String selectFields = "entryentity.relfieldkey as relfieldkey,entryentity.isshow as isshow," +
                "entryentity.islock as islock,entryentity.ismustinput as ismustinput";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(InvpLevelFactorHelper.class.getName(),
                "invp_levelfactor", selectFields, qFilter.toArray(),null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String fieldKey = row.getString("relfieldkey");
                if (StringUtils.isBlank(fieldKey)) {
                    continue;
                }
                for (String ctlField : ctlFields) {
                    Boolean flagVal = row.getBoolean(ctlField);
                    cfgMap.put(fieldKey, ctlField, flagVal);
                }
            }
        }
        return cfgMap;
    }

    /**
     * Each entry field in neither excludeFields nor showFields is hidden, disabled and made
     * non-mandatory. The mandatory flag is cleared on the control and on its FieldProp or
     * BasedataProp, so no hidden field stays marked mandatory.
     */
    public static void hideFields(IFormView view, Collection<String> entryFields,
            Collection<String> excludeFields, Collection<String> showFields) {
        List<String> hideFields = new ArrayList<>(4);
        for (String entryField : entryFields) {
            if (excludeFields.contains(entryField) || showFields.contains(entryField)) {
                continue;
            }
            hideFields.add(entryField);
        }
        if (CollectionUtils.isNotEmpty(hideFields)) {
            view.setVisible(false, hideFields.toArray(new String[0]));
            view.setEnable(false, hideFields.toArray(new String[0]));
            for (String hideField : hideFields) {
                Control control = view.getControl(hideField);
                if (control instanceof FieldEdit) {
                    FieldEdit fieldEdit = (FieldEdit) control;
                    fieldEdit.setMustInput(false);
                    IDataEntityProperty prop = fieldEdit.getProperty();
                    if (prop instanceof FieldProp) {
                        FieldProp fieldProp = (FieldProp) prop;
                        fieldProp.setMustInput(false);
                    } else if (prop instanceof BasedataProp) {
                        BasedataProp fieldProp = (BasedataProp) prop;
                        fieldProp.setMustInput(false);
                    }
                }
            }
        }
    }
}
