/*
 * Drives the inventory level bill form and its "entryentity" grid through platform events.
 * registerListener hooks the lookup fields. afterBindData and afterAddRow prepare the grid.
 * propertyChanged routes each field change, asking the user to confirm dimension, organization and
 * main plan type switches, and confirmCallBack then applies or reverts them. beforeF7Select
 * narrows each lookup by the row's parent value along organization, group standard, material group
 * and material. State is shared through the page cache: a material-group flag, the previous
 * dimension id, and organization id keys mapped to group standard ids.
 */
package kd.scmc.invp.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import kd.bos.bill.BillShowParameter;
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
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.invp.common.consts.CommonConst;
import kd.scmc.invp.common.helper.FormUtil;
import kd.scmc.invp.common.helper.InvpLevelFactorHelper;
import kd.scmc.invp.common.helper.MrpMaterialGroupStandardHelper;

import org.apache.commons.collections4.MapUtils;

public class InvpInvLevelBasePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**缓存当前维度中是否包含物料分组*/
    public static final String CACHE_HASMATERIALGROUP = "cache_hasmaterialgroup";
    /**切换维度的确认callbackid*/
    private static final String CONFIRM_DIMENSION = "confirm_dimension";

	/**维度相关字段*/
	private static final String[] DIMENSION_FIELDS = new String[]{
			"bos_org", "bd_warehouse", "bd_materialgroupstandard", "bd_materialgroup", "bd_material", "materialname"
	};
	/**维度之外的其他字段，其隐藏、显示不受"维度"字段影响*/
	private static final String[] OTHER_FIELDS = new String[]{
			"planner", "plangroup", "datestart", "dateend"
	};
    /**不随计划类型隐藏、显示的分录字段*/
	private static final Set<String> EXCLUDE_FIELDS = new HashSet<>(4);
	static {
		// Merges dimension and other fields into the set that showLevelFactorFields passes to
		// hideFields as excluded, so plan type changes never toggle these ten columns.
		EXCLUDE_FIELDS.addAll(Arrays.asList(DIMENSION_FIELDS));
		EXCLUDE_FIELDS.addAll(Arrays.asList(OTHER_FIELDS));
	}

    /**
     * Each branch reads the current row of entryentity, so the list depends on the row where the
     * lookup was opened. When the parent value on that row is empty, the filter "1 != 1" matches
     * nothing, so the user must fill the parent column first.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if ("bd_materialgroupstandard".equals(fieldKey)) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject bos_org = (DynamicObject) this.getModel().getValue("bos_org", rowIdx);
            if (bos_org != null) {
                // The org id of the current row goes to the helper together with the material
                // entity number to build the standard filter.
                QFilter standardFilter = MrpMaterialGroupStandardHelper.getGroupStandardFilter("bd_material", bos_org.getLong("id"), true);
                showParameter.getListFilterParameter().setFilter(standardFilter);
            } else {
                QFilter qFilter = new QFilter("1", "!=", "1", true);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if ("bd_materialgroup".equals(fieldKey)) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject materialGroup_Standard = (DynamicObject) this.getModel().getValue("bd_materialgroupstandard", rowIdx);
            if (materialGroup_Standard != null) {
                QFilter qFilter = new QFilter("standard", "=", materialGroup_Standard.getLong("id"));
                showParameter.getListFilterParameter().setFilter(qFilter);
                // Besides filtering by standard, the standard's primary key is passed to the
                // lookup form as custom parameter "groupStandard".
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("groupStandard", materialGroup_Standard.getPkValue());
            } else {
                QFilter qFilter = new QFilter("1", "!=", "1", true);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if ("bd_material".equals(fieldKey) && "true".equals(this.getPageCache().get(CACHE_HASMATERIALGROUP))) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject materialGroup = (DynamicObject) this.getModel().getValue("bd_materialgroup", rowIdx);
            if (materialGroup == null) {
                QFilter qFilter = new QFilter("1", "!=", "1", true);
                showParameter.getListFilterParameter().setFilter(qFilter);
            } else {
                QFilter[] stdFilter = new QFilter[]{new QFilter("group", "=", materialGroup.getPkValue())};
                Set<Object> materialIds = new HashSet(64);
                // Collects the material ids linked to the chosen group in bd_materialgroupdetail.
                // The finally block always closes the dataset, and if closing fails after an
                // earlier error, the close error is attached as suppressed so the first one is
                // rethrown.
                DataSet ds = QueryServiceHelper.queryDataSet("finish", "bd_materialgroupdetail", "material,group", stdFilter, null);
                Throwable e=null;
                try {
                    while(ds.hasNext()) {
                        Row row = ds.next();
                        materialIds.add(row.get("material"));
                    }
                }catch (Throwable e1){
                    e=e1;
                    throw e1;
                }finally {
                    if(ds != null){
                        if(e!=null){
                            try {
                                ds.close();
                            }catch (Throwable e1){
                                e.addSuppressed(e1);
                            }
                        }else {
                            ds.close();
                        }
                    }
                }

                QFilter materialFilter = new QFilter("id", "in", materialIds);
                showParameter.getListFilterParameter().setFilter(materialFilter);
                // The standard is passed along as "groupStandard" only when the row has one,
                // matching the group branch above.
                DynamicObject std = (DynamicObject) this.getModel().getValue("bd_materialgroupstandard", rowIdx);
                if (std != null) {
                    beforeF7SelectEvent.getFormShowParameter().setCustomParam("groupStandard", std.getPkValue());
                }
            }
        } else if("planner".equals(fieldKey)) {
            this.beforeF7WithPlanner(beforeF7SelectEvent);
        }

    }

    /**
     * Planners are limited by the header "createorg"; without it a tip is shown and the lookup is
     * cancelled. Operator groups come from the plangroup control's core filter, the org's base
     * data filter and enable = true, then planners are filtered to those group ids and invalid =
     * false.
     */
    private void beforeF7WithPlanner(BeforeF7SelectEvent evt) {
        DynamicObject bizOrg = (DynamicObject)this.getModel().getValue("createorg");
        if (bizOrg == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择创建组织", "QuoteStrategyPlugin_0", "scmc-plat-formplugin", new Object[0]));
            evt.setCancel(true);
        } else {
            BasedataEdit control = (BasedataEdit)this.getControl("plangroup");
            BasedataProp property = (BasedataProp)control.getProperty();
            FilterBuilder coreFilterBuilder = property.buildCoreFilter(this.getModel());
            QFilter filterGridFilter = coreFilterBuilder.getQFilter();
            QFilter operatorGroupIdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", (Long)bizOrg.getPkValue());
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            Map<Object, DynamicObject> currentBizOrgBizOperatorGroup = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", "id", new QFilter[]{filterGridFilter, operatorGroupIdFilter, enableFilter});
            if (currentBizOrgBizOperatorGroup != null && !currentBizOrgBizOperatorGroup.isEmpty()) {
                Set<Object> keySet = new HashSet(currentBizOrgBizOperatorGroup.keySet());
                QFilter groupFilter = new QFilter("operatorgrpid", "in", new ArrayList(keySet));
                QFilter validFilter = new QFilter("invalid", "=", Boolean.FALSE);
                evt.addCustomQFilter(groupFilter.and(validFilter));
            } else if (currentBizOrgBizOperatorGroup == null || currentBizOrgBizOperatorGroup.isEmpty()) {
                evt.addCustomQFilter(new QFilter("operatorgrpid", "in", null));
            }

        }
    }

    /**
     * Sets "type" to "A" when the app id is "mrp" (ignoring case) and to "B" otherwise.
     * afterCreateNewData does the same for new bills but compares the app id case-sensitively.
     */
    public void beforeImportData(BeforeImportDataEventArgs e) {
        String appId = this.getView().getFormShowParameter().getAppId();
        if ("mrp".equalsIgnoreCase(appId)) {
            this.getModel().setValue("type", "A");
        } else {
            this.getModel().setValue("type", "B");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the two smart calculation operations are handled; any other key falls through
        // without action.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "smartcalccfg":
                showSmartCalcCfgForm();
                break;
            case "smartcalc":
                showSmartCalc();
                break;
            default:
        }
    }

    /**
     * Only redraws the entry grid from the model so the rows show their current values.
     */
    private void showSmartCalc() {
        this.getView().updateView("entryentity");
    }

    /**
     * Looks up the invp_smartcalccfg record whose "invlevel" is this bill's pk. If one exists, it
     * opens in a modal window by id; if not, the form opens without a pk. Either way "invlevelid"
     * is passed so the form knows its bill.
     */
    private void showSmartCalcCfgForm() {
        IDataModel model = this.getModel();
        Object pkId = model.getDataEntity().getPkValue();
        QFilter qFilter = new QFilter("invlevel", "=", pkId);
        DynamicObject cfgDym = QueryServiceHelper.queryOne("invp_smartcalccfg","id", qFilter.toArray());
        BillShowParameter billShowParameter = new BillShowParameter();
        if(null != cfgDym){
            billShowParameter.setPkId(cfgDym.get("id"));
        }
        billShowParameter.setCustomParam("invlevelid", pkId);
        billShowParameter.setFormId("invp_smartcalccfg");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FormUtil.addF7Listener(this, "planner"
                , "dimension"
                , "bd_materialgroupstandard"
                , "bd_materialgroup"
                , "bd_material"
                , "bos_org");
    }

    /**
     * For each row with both organization and standard, caches org id to standard id only if the
     * org is not yet cached, so the first row wins. Example: rows (org 100, std 7) then (org 100,
     * std 9) leave "100" mapped to "7". propertyChanged later uses this map to prefill the
     * standard.
     */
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
                if (this.getPageCache().get(bosOrgId) == null) {
                    this.getPageCache().put(bosOrgId, materialStandardId);
                }
            }
        }
        // Dimension columns are set up before the plan type columns; the latter call excludes the
        // dimension fields, so it does not undo their visibility.
        showDimensionFields();
        String mainplantype = (String) model.getValue("mainplantype");
        showLevelFactorFields(mainplantype);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String appID = this.getView().getFormShowParameter().getAppId();
        if ("mrp".equals(appID)) {
            this.getModel().setValue("type", 'A');
        } else {
            this.getModel().setValue("type", 'B');
        }
    }

    /**
     * 按所选维度显示对应的维度字段
     */
    private void showDimensionFields() {

        // All dimension columns are hidden first, so switching dimensions leaves no column of the
        // previous dimension visible.
        InvpLevelFactorHelper.hideFields(this.getView(), Arrays.asList(DIMENSION_FIELDS), Collections.emptyList(), Collections.emptyList());

        DynamicObject value = (DynamicObject) this.getModel().getValue("dimension");
        List<MrpMaterialGroupStandardHelper.InvpInvDimensionEntry> entryList = MrpMaterialGroupStandardHelper.getInventoryDimension(value);

        // The flag is reset once per dimension, so it tells whether any entry shown is the
        // material group. It is read by beforeF7Select to narrow materials by group.
        this.getPageCache().put(CACHE_HASMATERIALGROUP, "false");
        for (MrpMaterialGroupStandardHelper.InvpInvDimensionEntry entry : entryList) {
            String entityNumber = entry.getAssociationobject();
            String fieldName = entry.getDimensionname();
            // The control key is taken to equal the association entity number. A dimension entity
            // without a matching control on this form only raises a tip and is skipped.
            BasedataEdit basedataEdit = (BasedataEdit) this.getControl(entityNumber);
            if (basedataEdit == null) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("库存水位信息不支持%s的维度，请重新设置", "InventoryLevelBasePlugin_4", "scmc-invp-form")
                        , fieldName));
            } else {
                if (!"bd_material".equals(entityNumber)) {
                    basedataEdit.setCaption(new LocaleString(fieldName));
                } else {
                    // For the material column the caption is the dimension name formatted into the
                    // "%s编码" resource string, since this column holds the code.
                    basedataEdit.setCaption(new LocaleString(String.format(ResManager.loadKDString("%s编码", "InventoryLevelBasePlugin_5", "scmc-invp-form"), fieldName)));
                }

                // Every shown dimension column becomes mandatory, while the hidden ones keep
                // whatever setting they had.
                basedataEdit.setMustInput(true);
                if ("bd_materialgroup".equals(entityNumber)) {
                    this.getPageCache().put(CACHE_HASMATERIALGROUP, "true");
                }

                if ("bd_material".equals(entityNumber)) {
                    // materialname belongs to DIMENSION_FIELDS and was hidden above, so it is
                    // shown again alongside the material column.
                    this.getView().setVisible(Boolean.TRUE, new String[]{"materialname"});
                }

                this.getView().setVisible(Boolean.TRUE, new String[]{entityNumber});
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Confirming a dimension switch clears every entry row before the new dimension columns
        // are shown, since rows built for the old dimension no longer fit.
        if (CONFIRM_DIMENSION.equals(callBackId) && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            this.getModel().deleteEntryData("entryentity");
            this.showDimensionFields();
        } else if (CONFIRM_DIMENSION.equals(callBackId) && MessageBoxResult.Cancel == messageBoxClosedEvent.getResult()) {
            // On Cancel, the previous dimension id cached by propertyChanged is restored between
            // beginInit and endInit, so the restore is not handled as a fresh dimension change
            // that would prompt again.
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
     * customValue is the JSON map sent with the confirm, holding "propName" plus old and new
     * primary keys; a blank value ends here. Yes sets the new value and clears all rows inside
     * init, then refreshes the whole view. Any other answer writes the old value back.
     */
    private void confirmOrg(MessageBoxResult result, String customValue) {
        if (StringUtils.isBlank(customValue)) {
            return;
        }

        IDataModel model = this.getModel();
        Map<Object,Object> confirmInfo =  SerializationUtils.fromJsonString(customValue, Map.class);
        String propName = MapUtils.getString(confirmInfo, "propName");
        if (MessageBoxResult.Yes.equals(result)) {

            Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);

            model.beginInit();
            model.setValue(propName, newValue);
            model.deleteEntryData("entryentity");
            model.endInit();

            this.getView().updateView();

        } else {

            Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
            model.setValue(propName, oldValue);

        }
    }

    /**
     * Same flow as confirmOrg, but after Yes the plan type columns are redrawn for the new value.
     * When the new type was empty, no new value was stored, so null is set and passed on.
     */
    private void confirmPlanType(MessageBoxResult result, String customValue) {
        if (StringUtils.isBlank(customValue)) {
            return;
        }

        IDataModel model = this.getModel();
        Map<Object,Object> confirmInfo =  SerializationUtils.fromJsonString(customValue, Map.class);
        String propName = MapUtils.getString(confirmInfo, "propName");
        if (MessageBoxResult.Yes.equals(result)) {

            Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);

            model.beginInit();
            model.setValue(propName, newValue);
            model.deleteEntryData("entryentity");
            model.endInit();

            this.getView().updateView();
            this.showLevelFactorFields((String)newValue);

        } else {

            Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
            model.setValue(propName, oldValue);

        }
    }

    /**
     * Only the first entry of the change set is used for value and row index.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        String propName = e.getProperty().getName();
        IDataModel model = this.getModel();
        int rowIndex = changeSet[0].getRowIndex();
        String appID = this.getView().getFormShowParameter().getAppId();

        switch(propName) {
            case "dimension":
                // A dimension set from empty is shown directly without clearing rows. Replacing an
                // existing one caches the old id for the Cancel path and asks the user first.
                if (oldValue != null) {
                    DynamicObject oldDimension = (DynamicObject)oldValue;
                    this.getPageCache().put("oldValue", String.valueOf(oldDimension.getLong("id")));
                    this.getView().showConfirm(ResManager.loadKDString("库存水位维度切换，将清除水位信息，是否确认切换？", "InvpInvLevelBasePlugin_2", "scmc-invp-form"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_DIMENSION));
                } else {
                    this.showDimensionFields();
                }
                break;
            case "safeinv":
            case "leadtime":
            case "dailyconsume":
                // The reorder point is computed only outside the "mrp" app and when plantype is
                // not "C". The changed field's new value replaces the one read from the model, and
                // all three must be non-null. Example: dailyconsume 5, leadtime 3, safeinv 10
                // gives 5 × 3 + 10 = 25.
                Object planType = this.getModel().getValue("plantype");
                if (!"mrp".equals(appID) && !"C".equals(planType)) {
                    BigDecimal safeInv = (BigDecimal)model.getValue("safeinv");
                    Integer leadTime = (Integer)model.getValue("leadtime");
                    BigDecimal dailyConsume = (BigDecimal)model.getValue("dailyconsume");
                    Object val = e.getChangeSet()[0].getNewValue();
                    if (propName.equals("safeinv")) {
                        safeInv = (BigDecimal)val;
                    } else if (propName.equals("leadtime")) {
                        leadTime = (Integer)val;
                    } else {
                        dailyConsume = (BigDecimal)val;
                    }

                    if (safeInv != null && leadTime != null && dailyConsume != null) {
                        BigDecimal reorderPoint = dailyConsume.multiply(new BigDecimal(leadTime)).add(safeInv);
                        model.setValue("reorder", reorderPoint);
                    }
                }
                break;
            case "bos_org":
                // Changing the organization clears the row's standard, then refills it from the
                // org id cache when that org has an entry. Example: with "100" mapped to "7",
                // picking org 100 sets standard 7.
                model.setValue("bd_materialgroupstandard", null, rowIndex);
                DynamicObject org = (DynamicObject)this.getModel().getValue("bos_org", rowIndex);
                if (org != null) {
                    String org_id = String.valueOf(org.getLong("id"));
                    if (this.getPageCache().get(org_id) != null) {
                        String standardId = this.getPageCache().get(org_id);
                        this.getModel().setValue("bd_materialgroupstandard", Long.valueOf(standardId), rowIndex);
                    }
                }
                break;
            case "bd_materialgroupstandard":
                // Each level clears the next one down: org clears standard, standard clears group,
                // and group clears material.
                model.setValue("bd_materialgroup", null, rowIndex);
                DynamicObject bos_org = (DynamicObject)this.getModel().getValue("bos_org", rowIndex);
                DynamicObject material_standard = (DynamicObject)this.getModel().getValue("bd_materialgroupstandard");
                if (bos_org != null && material_standard != null) {
                    Long orgId = bos_org.getLong("id");
                    Long standard_id = material_standard.getLong("id");
                    // Unlike afterBindData, this overwrites the cache, so the standard picked last
                    // for an org becomes its default for later rows.
                    this.getPageCache().put(String.valueOf(orgId), String.valueOf(standard_id));
                }
                break;
            case "bd_materialgroup":
                model.setValue("bd_material", null, rowIndex);
                break;
            case "mainplantype":
                this.mainPlanTypeChange(propName, newValue, oldValue);
                break;
            case "planner":
                this.plannerChange(newValue, oldValue);
        }

    }

    /**
     * The row's plan group follows the planner: a chosen planner sets plangroup to its
     * "operatorgrpid", and an empty planner clears it. Then that cell is redrawn.
     */
    private void plannerChange(Object newValue, Object oldValue) {
        IDataModel model = this.getModel();
        int rowIdx = model.getEntryCurrentRowIndex("entryentity");
        if (null == newValue) {
            model.setValue("plangroup", null, rowIdx);
        } else {
            DynamicObject planner = (DynamicObject)newValue;
            Long operatorgrpid = planner.getLong("operatorgrpid");
            model.setItemValueByID("plangroup", operatorgrpid, rowIdx);
        }
        this.getView().updateView("plangroup", rowIdx);
    }

    /**
     * A confirm is needed if any row's plantype differs from the new main type, or the new type is
     * empty while rows exist. Example: rows "A","A" with new "B" prompts; new "A" does not. With
     * no rows, the columns are redrawn directly.
     */
    private void mainPlanTypeChange(String propName, Object newValue, Object oldValue) {
        boolean hasChanged = false;
        DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");

        for (DynamicObject dynamicObject : collection) {
            if (newValue == null || !newValue.equals(dynamicObject.getString("plantype"))) {
                hasChanged = true;
                break;
            }
        }

        if (hasChanged) {
            Map<Object,Object> confirmInfo = new HashMap(16);
            // Primary keys are stored instead of objects so the map can be sent as JSON. The
            // callback id is propName, which confirmCallBack routes to confirmPlanType.
            confirmInfo.put(CommonConst.OLD_VALUE, this.getPkVal(oldValue));
            confirmInfo.put("propName", propName);
            if (newValue != null) {
                confirmInfo.put(CommonConst.NEW_VALUE, this.getPkVal(newValue));
            }

            String msg = ResManager.loadKDString("计划类型切换，将清除水位信息，是否确认切换？", "InvpInvLevelBasePlugin_3", "scmc-invp-form");
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(propName, this);
            this.getView().showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener, null, SerializationUtils.toJsonString(confirmInfo));
        } else {
            this.showLevelFactorFields((String)newValue);
        }

    }

    /**
     * Takes every field of the invp_invlevel entry from metadata. InvpLevelFactorHelper then
     * decides, from the plan type, which to show, leaving EXCLUDE_FIELDS untouched.
     */
    private void showLevelFactorFields(String mainplantype) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_invlevel");
        EntityType entryType = mainEntityType.getAllEntities().get("entryentity");
        Set<String> entryFields = entryType.getFields().keySet();
        Set<String> showFields = InvpLevelFactorHelper.showFields(this.getView(), mainplantype);
        InvpLevelFactorHelper.hideFields(this.getView(), entryFields, EXCLUDE_FIELDS, showFields);
    }

    /**
     * Reduces a data object to its primary key and returns any other value, including null,
     * unchanged.
     */
    private Object getPkVal(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject)value).getPkValue() : value;
    }

    /**
     * New rows take the header's main plan type as their plantype, keeping them in line with the
     * comparison mainPlanTypeChange makes.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        IDataModel model = this.getModel();
        String mainplantype = (String)model.getValue("mainplantype");
        RowDataEntity[] rows = e.getRowDataEntities();

        for (RowDataEntity row : rows) {
            model.setValue("plantype", mainplantype, row.getRowIndex());
        }

    }

}
