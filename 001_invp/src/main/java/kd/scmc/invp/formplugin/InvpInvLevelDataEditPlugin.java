/*
 * Edits inventory level data. The header picks a dimension and a main plan type, and each entry
 * row holds level factors for one combination of organization, warehouse, material group standard,
 * group and material. Changing the dimension or the plan type while rows exist asks for
 * confirmation: yes clears the entry, and cancel or no restores the earlier value. The page cache
 * is shared across events. It holds a standard id per organization id, the previous dimension id
 * and a flag for whether the dimension includes material groups, and the F7 pickers read these to
 * narrow their lists. Field changes on a row cascade downward, clearing standard, group and
 * material in turn.
 */
package kd.scmc.invp.formplugin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.common.consts.CommonConst;
import kd.scmc.invp.common.helper.FormUtil;
import kd.scmc.invp.common.helper.InvpLevelFactorHelper;
import kd.scmc.invp.common.helper.MrpMaterialGroupStandardHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 库存水位编辑插件
 *
 */
public class InvpInvLevelDataEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Page-cache key holding "true" or "false"; showDimensionFields writes it and the material F7
     * reads it to decide whether to restrict materials by the row's group.
     */
    public static final String CACHE_HASMATERIALGROUP = "cache_hasmaterialgroup";

    /**
     * Callback id that links the dimension-switch confirm box to its branch in confirmCallBack.
     */
    private static final String CONFIRM_DIMENSION = "confirm_dimension";

    /**
     * Every entry column that can act as a dimension. All of them are hidden before the current
     * dimension's columns are shown again, and they are excluded from factor-field hiding.
     */
    public static final String[] DIMENSION_FIELDS =
        new String[] {"bos_org", "bd_warehouse", "bd_materialgroupstandard", "bd_materialgroup", "bd_material",
            "materialname"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin as the F7 listener of the header dimension and of the four row
        // basedata fields, so beforeF7Select receives their picker events.
        FormUtil.addF7Listener(this, "dimension", "bd_materialgroupstandard", "bd_materialgroup", "bd_material",
            "bos_org");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        DynamicObjectCollection entry = model.getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : entry) {
            DynamicObject bos_org = dynamicObject.getDynamicObject("bos_org");
            DynamicObject materialStandard = dynamicObject.getDynamicObject("bd_materialgroupstandard");
            if (bos_org != null && materialStandard != null) {
                String bosOrgId = String.valueOf(bos_org.getLong("id"));
                String materialStandardId = String.valueOf(materialStandard.getLong("id"));
                // Seeds the organization-to-standard map from saved rows. Only the first standard
                // seen for an organization is kept; later rows with the same organization do not
                // overwrite it.
                if (this.getPageCache().get(bosOrgId) == null) {
                    this.getPageCache().put(bosOrgId, materialStandardId);
                }
            }
        }
        // Dimension columns are laid out before factor columns, because showLevelFactorFields must
        // not hide the dimension fields just made visible.
        showDimensionFields();
        String mainplantype = (String)model.getValue("mainplantype");
        showLevelFactorFields(mainplantype);
    }

    private void showLevelFactorFields(String mainplantype) {
        // Reads the field keys of the entry from the entity metadata, then hands them to
        // hideFields together with the dimension fields and the fields the plan type shows, so the
        // visible factor columns follow the main plan type.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_invleveldata");
        EntityType entryType = mainEntityType.getAllEntities().get("entryentity");
        Set<String> entryFields = entryType.getFields().keySet();
        Set<String> showFields = InvpLevelFactorHelper.showFields(this.getView(), mainplantype);
        InvpLevelFactorHelper.hideFields(this.getView(), entryFields, Arrays.asList(DIMENSION_FIELDS), showFields);
    }

    private void showDimensionFields() {
        // Hides all six dimension columns first, so a column whose dimension was dropped does not
        // stay visible.
        InvpLevelFactorHelper.hideFields(this.getView(), Arrays.asList(DIMENSION_FIELDS), Collections.emptyList(), Collections.emptyList());
        DynamicObject value = (DynamicObject) this.getModel().getValue("dimension");
        List<MrpMaterialGroupStandardHelper.InvpInvDimensionEntry> entryList = MrpMaterialGroupStandardHelper.getInventoryDimension(value);
        // The flag is reset once per dimension, so it ends as "true" when any shown entry is the
        // material group.
        this.getPageCache().put(CACHE_HASMATERIALGROUP, "false");
        for (MrpMaterialGroupStandardHelper.InvpInvDimensionEntry entry : entryList) {
            String entityNumber = entry.getAssociationobject();
            String fieldName = entry.getDimensionname();
            // The association object of a dimension entry is used as the control key, so a
            // dimension naming an entity with no column on this form gets a null control and a tip
            // instead.
            BasedataEdit basedataEdit = (BasedataEdit)this.getControl(entityNumber);
            if (basedataEdit == null) {
                this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("库存水位信息不支持%s的维度，请重新设置",
                        "InventoryLevelBasePlugin_4", "scmc-invp-form", new Object[0]), fieldName));
            } else {
                if (!"bd_material".equals(entityNumber)) {
                    basedataEdit.setCaption(new LocaleString(fieldName));
                } else {
                    basedataEdit.setCaption(new LocaleString(String.format(
                        ResManager.loadKDString("%s编码", "InventoryLevelBasePlugin_5", "scmc-invp-form", new Object[0]),
                        fieldName)));
                }
                // Each shown dimension column becomes mandatory; hidden ones keep whatever
                // must-input state they had.
                basedataEdit.setMustInput(true);
                if ("bd_materialgroup".equals(entityNumber)) {
                    this.getPageCache().put(CACHE_HASMATERIALGROUP, "true");
                }
                if ("bd_material".equals(entityNumber)) {
                    // A material dimension also shows the material name column beside the material
                    // column.
                    this.getView().setVisible(Boolean.TRUE, new String[] {"materialname"});
                }
                this.getView().setVisible(Boolean.TRUE, new String[] {entityNumber});
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Both dimension branches act on the box raised from propertyChanged. Yes wipes all rows
        // because they were keyed by the old dimension. Cancel puts the old dimension back.
        if (CONFIRM_DIMENSION.equals(callBackId)
            && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            this.getModel().deleteEntryData("entryentity");
            showDimensionFields();
        } else if (CONFIRM_DIMENSION.equals(callBackId)
            && MessageBoxResult.Cancel == messageBoxClosedEvent.getResult()) {
            // The old dimension id is restored inside beginInit/endInit, so it is written as
            // initialization rather than as a user edit that would raise the confirm box again.
            this.getModel().beginInit();
            if (this.getPageCache().get("oldValue") != null) {
                String oldValue = this.getPageCache().get("oldValue");
                this.getModel().setValue("dimension", Long.valueOf(oldValue));
                this.getView().updateView("dimension");
            }
            this.getModel().endInit();
        } else if ("createorg".equals(callBackId)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            String customValue = messageBoxClosedEvent.getCustomVaule();
            confirmOrg(result, customValue);
        } else if ("mainplantype".equals(callBackId)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            String customValue = messageBoxClosedEvent.getCustomVaule();
            confirmPlanType(result, customValue);
        }
    }

    /**
     * 创建库存组织确认框回调方法
     */
    private void confirmOrg(MessageBoxResult result, String customValue) {
        // A confirm box without custom data carries no property name or values, so nothing is
        // changed.
        if (StringUtils.isBlank(customValue)) {
            return;
        }
        IDataModel model = this.getModel();
        // The custom value is the JSON map built when the box was opened, with keys "propName",
        // CommonConst.OLD_VALUE and CommonConst.NEW_VALUE.
        Map<Object, Object> confirmInfo = (Map<Object, Object>)SerializationUtils.fromJsonString(customValue, Map.class);
        String propName = MapUtils.getString(confirmInfo, "propName");
        // On yes the new organization value is set and the rows are deleted in one init block,
        // then the whole view is refreshed so the header and the entry both redraw.
        if (MessageBoxResult.Yes.equals(result)) {
            Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);
            model.beginInit();
            model.setValue(propName, newValue);
            model.deleteEntryData("entryentity");
            model.endInit();
            this.getView().updateView();
        } else {
            // 提示框选择“否”，清除本次修改，还原成之前的值
            Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
            // Written outside init, so this restore is handled as a normal value change.
            model.setValue(propName, oldValue);
        }
    }

    /**
     * 计划类型确认框回调方法
     */
    private void confirmPlanType(MessageBoxResult result, String customValue) {
        if (StringUtils.isBlank(customValue)) {
            return;
        }
        IDataModel model = this.getModel();
        Map<Object, Object> confirmInfo = (Map<Object, Object>)SerializationUtils.fromJsonString(customValue, Map.class);
        String propName = MapUtils.getString(confirmInfo, "propName");
        // Same pattern as confirmOrg, but only the entry grid is refreshed and the factor columns
        // are re-laid out for the new plan type. If the new value was null when the box opened,
        // NEW_VALUE was never stored and null is written.
        if (MessageBoxResult.Yes.equals(result)) {
            Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);
            model.beginInit();
            model.setValue(propName, newValue);
            model.deleteEntryData("entryentity");
            model.endInit();
            this.getView().updateView("entryentity");
            showLevelFactorFields((String)newValue);
        } else {
            // 提示框选择“否”，清除本次修改，还原成之前的值
            Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
            model.setValue(propName, oldValue);
        }
    }

    /**
     * 字段值改变处理
     * 组织变化时携带该组织已用的物料分组标准
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first change in the set is read; row-level branches below use its row index.
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        String propName = e.getProperty().getName();
        IDataModel model = this.getModel();
        // Entry field changes act on the row index carried in the change set.
        int rowIndex = changeSet[0].getRowIndex();
        // The app id decides below whether the reorder point is computed on this form.
        String appID = this.getView().getFormShowParameter().getAppId();
        switch (propName) {
            case "dimension":
                // A first-time choice (no old dimension) has no rows to lose, so the columns are
                // simply laid out. Otherwise the old id is cached for the Cancel branch and the
                // user is asked.
                if (oldValue != null) {
                    DynamicObject oldDimension = (DynamicObject) oldValue;
                    this.getPageCache().put("oldValue", String.valueOf(oldDimension.getLong("id")));
                    this.getView()
                            .showConfirm(
                                    ResManager.loadKDString("库存水位维度切换，将清除水位因子数据，是否确认切换？",
                                            "InvpInvLevelDataEditPlugin_0", "scmc-invp-form", new Object[0]),
                                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_DIMENSION));
                } else {
                    showDimensionFields();
                }
                break;
            case "safeinv":
            case "leadtime":
            case "dailyconsume":
                Object planType = this.getModel().getValue("plantype");
                // The reorder point is derived here unless the form runs under the "mrp" app or
                // the plan type is "C".
                if (!"mrp".equals(appID) && !"C".equals(planType)) {
                    BigDecimal safeInv = (BigDecimal)model.getValue("safeinv");
                    Integer leadTime = (Integer)model.getValue("leadtime");
                    BigDecimal dailyConsume = (BigDecimal)model.getValue("dailyconsume");
                    // The field that just changed takes its value from the change set, and the
                    // other two come from the model.
                    Object val = e.getChangeSet()[0].getNewValue();
                    if (propName.equals("safeinv")) {
                        safeInv = (BigDecimal)val;
                    } else if (propName.equals("leadtime")) {
                        leadTime = (Integer)val;
                    } else {
                        dailyConsume = (BigDecimal)val;
                    }
                    if (safeInv != null && leadTime != null && dailyConsume != null) {
                        // reorder = dailyconsume × leadtime + safeinv. For example, 5 per day × 3
                        // days lead time + 10 safety stock = 25. If any of the three is null,
                        // reorder is left unchanged.
                        BigDecimal reorderPoint = dailyConsume.multiply(new BigDecimal(leadTime)).add(safeInv);
                        model.setValue("reorder", reorderPoint);
                    }
                }
                break;
            case "bos_org": {
                // A new organization invalidates the row's standard. Clearing it also runs the
                // standard branch, which clears the group, which in turn clears the material.
                this.getModel().setValue("bd_materialgroupstandard", null, rowIndex);
                DynamicObject org = (DynamicObject) this.getModel().getValue("bos_org", rowIndex);
                if (org != null) {
                    String org_id = String.valueOf(org.getLong("id"));
                    if (this.getPageCache().get(org_id) != null) {
                        String standardId = this.getPageCache().get(org_id);
                        // If another row already used a standard with this organization, that
                        // standard id is filled in for the row.
                        this.getModel().setValue("bd_materialgroupstandard", Long.valueOf(standardId), rowIndex);
                    }
                }
            }
            break;
            case "bd_materialgroupstandard": {
                // A changed standard makes the row's group invalid, and clearing the group in turn
                // clears the material.
                this.getModel().setValue("bd_materialgroup", null, rowIndex);
                DynamicObject bos_org = (DynamicObject) this.getModel().getValue("bos_org", rowIndex);
                DynamicObject material_standard = (DynamicObject) this.getModel().getValue("bd_materialgroupstandard");
                if (bos_org != null && material_standard != null) {
                    Long orgId = bos_org.getLong("id");
                    Long standard_id = material_standard.getLong("id");
                    // Records the organization-to-standard pair so later rows with this
                    // organization are filled with it; unlike afterBindData, this overwrites an
                    // earlier entry.
                    this.getPageCache().put(String.valueOf(orgId), String.valueOf(standard_id));
                }
            }
            break;
            case "bd_materialgroup":
                // A material chosen under the old group may not belong to the new one, so it is
                // cleared.
                this.getModel().setValue("bd_material", null, rowIndex);
                break;
            case "mainplantype": {
                mainPlanTypeChange(propName, newValue, oldValue);
                break;
            }
            default:
                break;
        }
    }

    private void mainPlanTypeChange(String propName, Object newValue, Object oldValue) {
        boolean hasChanged = false;
        DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : collection) {
            // Confirmation is needed if any row's plan type differs from the new value, or if the
            // new value is null while rows exist. For example, rows "A","A" and a new value of "A"
            // need no confirmation. An empty entry never asks.
            if (newValue == null || !newValue.equals(dynamicObject.getString("plantype"))) {
                hasChanged = true;
                break;
            }
        }
        if (hasChanged) {
            Map<Object, Object> confirmInfo = new HashMap<>(16);
            // Values are stored as primary keys, so basedata objects survive the JSON round trip
            // to confirmPlanType.
            confirmInfo.put(CommonConst.OLD_VALUE, getPkVal(oldValue));
            confirmInfo.put("propName", propName);
            if (newValue != null) {
                confirmInfo.put(CommonConst.NEW_VALUE, getPkVal(newValue));
            }
            String msg = ResManager.loadKDString("计划类型切换，将清除水位因子数据，是否确认切换？", "InvpInvLevelDataEditPlugin_1", "scmc-invp-form",
                new Object[0]);
            // The property name serves as the callback id, which is why confirmCallBack dispatches
            // on "mainplantype".
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(propName, this);
            this.getView().showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener,
                null, SerializationUtils.toJsonString(confirmInfo));
        } else {
            // No row conflicts, so the plan type change is applied at once and only the factor
            // columns are re-laid out.
            showLevelFactorFields((String)newValue);
        }
    }

    /**
     * Returns the primary key of a basedata object and any other value unchanged, including null.
     */
    private Object getPkVal(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject)value).getPkValue();
        } else {
            return value;
        }
    }

    /**
     * 单据行创建默认值
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        IDataModel model = this.getModel();
        String mainplantype = (String)model.getValue("mainplantype");
        RowDataEntity[] rows = e.getRowDataEntities();
        for (RowDataEntity row : rows) {
            // New rows take the header's main plan type, which keeps mainPlanTypeChange from
            // finding a mismatch on them.
            model.setValue("plantype", mainplantype, row.getRowIndex());
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if ("bd_materialgroupstandard".equals(fieldKey)) {
            // Pickers act on the entry's current row, which is the row whose field opened the F7.
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject bos_org = (DynamicObject) this.getModel().getValue("bos_org", rowIdx);
            if (bos_org != null) {
                // 根据组织过滤物料分组标准
                QFilter standardFilter = MrpMaterialGroupStandardHelper.getGroupStandardFilter("bd_material",
                    bos_org.getLong("id"), true);
                showParameter.getListFilterParameter().setFilter(standardFilter);
            } else {
                // The condition 1 != 1 matches nothing, so without an organization the standard
                // list comes up empty.
                QFilter qFilter = new QFilter("1", "!=", "1", true);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if ("bd_materialgroup".equals(fieldKey)) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject materialGroup_Standard = (DynamicObject) this.getModel().getValue("bd_materialgroupstandard",
                rowIdx);
            if (materialGroup_Standard != null) {
                // Groups are limited to those of the row's standard, and the standard id is also
                // passed to the list as "groupStandard".
                QFilter qFilter = new QFilter("standard", "=", Long.valueOf(materialGroup_Standard.getLong("id")));
                showParameter.getListFilterParameter().setFilter(qFilter);
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("groupStandard", materialGroup_Standard.getPkValue());
            } else {
                QFilter qFilter = new QFilter("1", "!=", "1", true);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if ("bd_material".equals(fieldKey)) {
            // Materials are filtered only when the dimension includes a material group; otherwise
            // the material list is left unfiltered.
            if ("true".equals(this.getPageCache().get(CACHE_HASMATERIALGROUP))) {
                int rowIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject materialGroup = (DynamicObject) this.getModel().getValue("bd_materialgroup", rowIdx);
                if (materialGroup == null) {
                    QFilter qFilter = new QFilter("1", "!=", "1", true);
                    showParameter.getListFilterParameter().setFilter(qFilter);
                } else {
                    QFilter[] stdFilter = new QFilter[] {new QFilter("group", "=", materialGroup.getPkValue())};
                    Set<Object> materialIds = new HashSet<>(64);
                    // Collects the ids of materials linked to the row's group through
                    // bd_materialgroupdetail. The try-with-resources closes the DataSet after
                    // iteration.
                    try (DataSet ds = QueryServiceHelper.queryDataSet("finish", "bd_materialgroupdetail",
                        "material,group", stdFilter, null)) {
                        for (Row row : ds) {
                            materialIds.add(row.get("material"));
                        }
                    }
                    // Restricts the material list to the ids collected from the group detail rows.
                    QFilter materialFilter = new QFilter("id", "in", materialIds);
                    showParameter.getListFilterParameter().setFilter(materialFilter);

                    // The row's standard is also passed as "groupStandard" when set, as the group
                    // picker does.
                    DynamicObject std = (DynamicObject)this.getModel().getValue("bd_materialgroupstandard", rowIdx);
                    if (std != null) {
                        beforeF7SelectEvent.getFormShowParameter().setCustomParam("groupStandard", std.getPkValue());
                    }
                }
            }
        }
    }
}
