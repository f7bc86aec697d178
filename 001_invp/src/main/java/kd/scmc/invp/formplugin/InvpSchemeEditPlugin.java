/*
 * Drives the edit form of a scheme that references demand, supply and planning data. On a new
 * record it seeds one demand-priority row. F7 listeners narrow each reference picker by the plan
 * organisation, other rows or linked fields. Clicks on column-name and filter cells open modal
 * selectors whose close-callback action id routes the returned value back to the row. Property
 * changes cascade: they clear dependent fields, or rebuild parameter entries from the chosen
 * model's data-source rows. Some switch fields cannot be posted back until the row has a plan
 * type.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.invp.business.FieldSelectorHelper;
import kd.scmc.invp.common.helper.FilterConditionHelper;

import org.apache.commons.lang3.StringUtils;

public class InvpSchemeEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Resolves the entity metadata named by a base-data field on a given entry row. The referenced
     * object's id is used as the entity number. A KDBizException stops the caller when the field
     * is empty or when no metadata exists for that id.
     */
    public static MainEntityType getMainEntityType(IDataModel model, int index, String fieldName) {
        Object entity = model.getValue(fieldName, index);
        if (entity == null) {
            // The property is looked up only to build a localized "select this first" message from
            // its display name.
            IDataEntityProperty pro = model.getDataEntityType().findProperty(fieldName);
            String proName = pro.getDisplayName().getLocaleValue();
            throw new KDBizException(ResManager.loadKDString("先选择{0}。", "InvpSchemeEditPlugin_5", "scmc-invp-form",
                    new Object[] {proName}));
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(((DynamicObject)entity).getString("id"));
        if (type == null) {
            throw new KDBizException(ResManager.loadKDString("元数据{0}实体不存在。", "InvpSchemeEditPlugin_6", "scmc-invp-form",
                    new Object[] {fieldName}));

        }
        return type;
    }

    /**
     * 为基础资料控件添加启用F7值过滤
     *
     * @param keys
     *            : 基础资料值键
     */
    private void addBaseDataF7Listener(String... keys) {
        // Each key must name a BasedataEdit control, because the cast fails otherwise. This plugin
        // becomes the single F7 listener, and beforeF7Select dispatches by property name.
        for (String key : keys) {
            BasedataEdit basedataEdit = (BasedataEdit)this.getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置初始的可修改状态
        setEntryEnable();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        EntryGrid demPriEntry = this.getView().getControl("demprientry");
        // Creates rows only up to a total of one, so a new record always has a first row to
        // receive the defaults below.
        batchCreateEntryRows(demPriEntry, "demprientry", 1);
        // Row 0 defaults to the demand model entity, with its demand date column as the first
        // priority column.
        this.getModel().setValue("demandentity", "invp_demand_model", 0);
        this.getModel().setValue("demcolsign", "demanddate", 0);
        this.getModel().setValue("demcolname", ResManager.loadKDString("需求日期", "InvpSchemeEditPlugin_8", "scmc-invp-form"), 0);
    }

    /**
     * Static, so any form view can bind it. It replaces the default detail view of a
     * conversion-rule base-data field with a read-only conversion-rule editor. Nothing is bound
     * when the control key is not on the view.
     */
    public static void showConvertRuleEdit(IFormView view, String botpKey) {
        // 转换规则查看绑定事件
        BasedataEdit botpIdEdit = view.getControl(botpKey);
        if (botpIdEdit == null) {
            return;
        }
        botpIdEdit.addBeforeF7ViewDetailListener(new Consumer<BeforeF7ViewDetailEvent>() {
            @Override
            public void accept(BeforeF7ViewDetailEvent evt) {
                // The default detail form is cancelled first, so only the form built below opens.
                evt.setCancel(true);
                Object pkId = evt.getPkId();
                // The rule's source and target entity numbers are read from the cached rule, then
                // passed to the editor and folded into the page id.
                DynamicObject botpObj = BusinessDataServiceHelper.loadSingleFromCache(pkId, "botp_crlist");
                String srcEntity = botpObj.getString("sourceentitynumber.number");
                String tgtEntity = botpObj.getString("targetentitynumber.number");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("botp_convertrule");
                // 全新单据标签页打开
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setCustomParam("SourceBill", srcEntity);
                showParameter.setCustomParam("TargetBill", tgtEntity);
                showParameter.setCustomParam("ruleId", pkId);
                showParameter.getCustomParams().put("checkRightAppId", "bpm");
                // The page id combines rule id, source and target, for example
                // "123_srcBill_tgtBill".
                showParameter.setPageId(pkId + "_" + srcEntity + "_" + tgtEntity);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setAppId("invp");
                // 设置锁插件
                showParameter.addCustPlugin("kd.scmc.invp.formplugin.InvpConvertRuleLockEditPlugin");
                view.showForm(showParameter);
            }
        });
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 获取基础档案数据源表单实例．设置基础资料属性F7事件执行前事件监听
        addBaseDataF7Listener("invlevel", "algorithmplan", "entrydemandorg", "entrysupplypolicy", "demandmodel",
                "supplymodel", "suptodemmapping", "demtolevelmapping", "autoputbotp");
        // 为基础资料添加点击事件
        addClickListeners("demcolname", "unioncolname", "filtercondition");

        // Bound here, after the F7 listeners, so the conversion-rule field gets both the select
        // filter and the custom detail view.
        showConvertRuleEdit(this.getView(), "autoputbotp");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // The demand-priority and output-result column cells share one selector flow and differ
        // only in entry, display, hidden-sign and entity field keys.
        switch (source.getKey()) {
            case "demcolname":
                clickSrcCol("demprientry", "demcolname", "demcolsign", "demandentity");
                break;
            case "unioncolname":
                clickSrcCol("outputresentry", "unioncolname", "uniocolsign", "unionsrcentity");
                break;
            case "filtercondition":
                openConditionSet();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the condition-setup dialog for the current output-parameter row. It needs a demand
     * model whose output type is set, because that type's number tells the dialog which entity the
     * condition is built on.
     */
    private void openConditionSet() {
        int row = this.getModel().getEntryCurrentRowIndex("outputparamentry");
        DynamicObject demModel = (DynamicObject)this.getModel().getValue("demandmodel");
        if (demModel == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先填写需求模型。", "InvpSchemeEditPlugin_7", "scmc-invp-form"));
            return;
        }
        DynamicObject outputType = demModel.getDynamicObject("outputtype");
        if (outputType == null) {
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("编码为%s的需求模型,输出结果类型不能为空，请检查录入的需求模型数据。",
                            "InvpSchemeEditPlugin_9", "scmc-invp-form"), demModel.getString("number")));
            return;
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("invp_conditionsetup");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "invp_conditionsetup"));
        Map<String, Object> params = new HashMap<>(16);
        Object filterDs = getModel().getValue("filtervalue", row);
        String number = outputType.getString("number");
        params.put("number", number);
        params.put("filter", filterDs);
        // The row index travels to the dialog and comes back in the result. The condition is then
        // written to the row that was current when the dialog opened.
        params.put("row", row);
        fsp.setCustomParams(params);
        this.getView().showForm(fsp);
    }

    /**
     * Shows a field-selector tree for the entity chosen on the current row, minus fields already
     * configured in this entry. The close callback's action id is the column name, so
     * closedCallBack can route the pick.
     */
    private void clickSrcCol(String entryKey, String colName, String colSign, String entityKey) {
        IDataModel model = this.getModel();
        int index = model.getEntryCurrentRowIndex(entryKey);
        MainEntityType srcEntityType = getMainEntityType(model, index, entityKey);
        PropTreeBuildOption ops = new PropTreeBuildOption();
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(srcEntityType, ops);
        // 去除已经配置的字段
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryKey);
        Set<String> configed = new HashSet<>(16);
        // Signs are gathered from every row of the entry, and blank or null signs are skipped. For
        // example, rows holding "demanddate", "" and "qty" remove two fields from the tree.
        for (DynamicObject entry : entryEntity) {
            String key = entry.getString(colSign);
            if ((key == null) || key.isEmpty()) {
                continue;
            }
            configed.add(entry.getString(colSign));
        }
        FieldSelectorHelper.removeTreeNode(srcBillNode, configed);
        FormShowParameter showParameter = FieldSelectorHelper.showSelectFieldForm(srcBillNode);
        showParameter.setCloseCallBack(new CloseCallBack(this, colName));
        this.getView().showForm(showParameter);
    }

    /**
     * A null return value means the dialog closed without data, and nothing changes. Otherwise the
     * action id set when the dialog opened picks the handler.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;
        }
        String actionId = e.getActionId();
        switch (actionId) {
            case "demcolname":
                callBackDemCol("demprientry", "demcolname", "demcolsign", "demandentity", (String)returnData);
                break;
            case "unioncolname":
                callBackDemCol("outputresentry", "unioncolname", "uniocolsign", "unionsrcentity", (String)returnData);
                break;
            case "invp_conditionsetup":
                callConditionSetup(returnData);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a map with "filter", "number" and "row". The raw filter string goes to the hidden
     * filtervalue field, and its readable translation goes to filtercondition on the same row.
     */
    private void callConditionSetup(Object returnData) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>)returnData;
        if (data != null) {
            String filter = (String)data.get("filter");
            String number = (String)data.get("number");
            // Unboxing requires "row" to be present in the returned map.
            int row = (Integer)data.get("row");
            String filterDesc = FilterConditionHelper.translateJsonString(filter, number);
            this.getModel().setValue("filtervalue", filter, row);
            this.getModel().setValue("filtercondition", filterDesc, row);
        }
    }

    /**
     * Writes the selected field into the current row: the full column path goes to the hidden sign
     * field, and the display name goes to the visible column field, both resolved against the
     * row's entity metadata.
     */
    private void callBackDemCol(String entryKey, String colName, String colSign, String entityKey, String returnCol) {
        if (StringUtils.isBlank(returnCol)) {
            return;
        }
        IDataModel model = this.getModel();
        int row = model.getEntryCurrentRowIndex(entryKey);
        // The row's entity reference must be set here. clickSrcCol already refused to open the
        // selector without it.
        DynamicObject entity = (DynamicObject)model.getValue(entityKey, row);
        String source = entity.getString("id");
        // When the returned key equals the entity id itself or "billhead", neither field is
        // written.
        if (!returnCol.equals(source) && !returnCol.equals("billhead")) {
            MainEntityType sourceType = EntityMetadataCache.getDataEntityType(source);
            model.setValue(colSign, FieldSelectorHelper.getFullCol(sourceType, returnCol), row);
            model.setValue(colName, FieldSelectorHelper.getColName(sourceType, returnCol), row);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String name = e.getEntryProp().getName();
        switch (name) {
            case "demprientry":
                addDemandModelRefRow(e, "demandentity", "invp_demand_model");
                break;
            case "outputresentry":
                addDemandModelRefRow(e, "unionsrcentity", "invp_plan_advice");
                break;
            default:
                break;
        }
    }

    private void addDemandModelRefRow(AfterAddRowEventArgs e, String entity, String entityType) {
        // A batch add reports several rows, and each one is set by its own index.
        RowDataEntity[] rows = e.getRowDataEntities();
        for (RowDataEntity row : rows) {
            this.getModel().setValue(entity, entityType, row.getRowIndex());
        }
    }

    private void setEntryEnable() {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        // Only the first item of the change set is read, so the row index and new value come from
        // the first changed row.
        String propName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        int rowIndex = changeSet[0].getRowIndex();

        switch (propName) {
            case "entrydemandorg":
                // Supply-policy choices are filtered by the row's demand organisation, so a new
                // organisation clears the old policy.
                changeDemandOrg(rowIndex);
                break;
            case "supplymodel":
                changeDemandModel(newValue, "supparamentry", "supplydatasrc", propName);
                break;
            case "demandmodel":
                changeDemandModel(newValue, "demandparamentry", "demandsrc", propName);
                break;
            case "demcolname":
                changedEntryColName(rowIndex, "demcolname", "demcolsign");
                break;
            case "unioncolname":
                changedEntryColName(rowIndex, "unioncolname", "uniocolsign");
                break;
            case "filtercondition":
                changedEntryColName(rowIndex, "filtercondition", "filtervalue");
                break;
            case "targetputbill":
                // The conversion-rule picker filters on the target bill, so changing that bill
                // clears the chosen rule.
                changeTarPutBill(rowIndex);
                break;
            default:
                break;
        }
    }

    private void changeTarPutBill(int rowIndex) {
        this.getModel().setValue("autoputbotp", null, rowIndex);
    }

    /**
     * When a visible name cell is blanked, its hidden counterpart is cleared too. This stops a
     * sign or filter JSON from surviving without its label.
     */
    private void changedEntryColName(int rowIndex, String colName, String colSign) {
        String val = (String)this.getModel().getValue(colName, rowIndex);
        if (kd.bos.dataentity.utils.StringUtils.isBlank(val)) {
            this.getModel().setValue(colSign, null, rowIndex);
        }
    }

    /**
     * Rebuilds a parameter entry from the newly chosen model. The target entry is always emptied
     * first. For supply models, supadjustentry is emptied as well. Demand models also copy their
     * output result into planadvicemap, or clear it when the model is removed.
     */
    private void changeDemandModel(Object newValue, String targetEntryKey, String propKey, String propName) {
        EntryGrid dataSrcEntity = this.getView().getControl(targetEntryKey);
        dataSrcEntity.getModel().deleteEntryData(targetEntryKey);
        if ("supplymodel".equals(propName)) {
            dataSrcEntity.getModel().deleteEntryData("supadjustentry");
        }
        if (newValue == null) {
            if ("demandmodel".equals(propName)) {
                this.getModel().setValue("planadvicemap", null);
            }
            return;
        }
        DynamicObject newModel = (DynamicObject)newValue;
        if ("demandmodel".equals(propName)) {
            Object outputRes = newModel.get("outputresult");
            this.getModel().setValue("planadvicemap", outputRes);
        }
        DynamicObjectCollection dataSrcCfg = newModel.getDynamicObjectCollection("entryentityds");
        // A model without data-source rows leaves the emptied entries as they are.
        if (dataSrcCfg.isEmpty()) {
            return;
        }
        // The entry was just emptied, so this creates exactly one row per config row. For example,
        // three data-source rows give three rows, each holding its source bill in propKey.
        batchCreateEntryRows(dataSrcEntity, targetEntryKey, dataSrcCfg.getRowCount());
        setEntryValue(dataSrcEntity, dataSrcCfg, propKey);
        if ("supplymodel".equals(propName)) {
            // Supply models mirror the same source bills into the entitytype field, with one
            // supadjustentry row per config row.
            batchCreateEntryRows(dataSrcEntity, "supadjustentry", dataSrcCfg.getRowCount());
            setEntryValue(dataSrcEntity, dataSrcCfg, "entitytype");
        }
    }

    /**
     * Only tops up the row count and never deletes. With 1 existing row and a target of 3, it adds
     * 2. With 4 existing rows and a target of 3, it adds none.
     */
    private void batchCreateEntryRows(EntryGrid dataSrcEntity, String targetEntryKey, int rowCount) {
        int dataSrcEntityCount = this.getModel().getEntryRowCount(targetEntryKey);
        if (dataSrcEntityCount < rowCount) {
            dataSrcEntity.getModel().batchCreateNewEntryRow(targetEntryKey, rowCount - dataSrcEntityCount);
        }
    }

    /**
     * Copies each config row's srcbillds into propKey at the same index, starting at 0. Rows must
     * already exist, which batchCreateEntryRows ensures.
     */
    private void setEntryValue(EntryGrid dataSrcEntity, DynamicObjectCollection dataSrcCfg, String propKey) {
        int row = 0;
        for (DynamicObject dataSrc : dataSrcCfg) {
            DynamicObject srcBill = dataSrc.getDynamicObject("srcbillds");
            dataSrcEntity.getModel().setValue(propKey, srcBill, row++);
        }

    }

    private void changeDemandOrg(int rowIndex) {
        this.getModel().setValue("entrysupplypolicy", null, rowIndex);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Dispatches on the property being picked. Each handler either narrows the list through
        // its ListShowParameter filter or cancels the picker with a tip.
        String key = e.getProperty().getName();
        switch (key) {
            case "invlevel":
                beforeInvLevelSelect(e);
                break;
            case "algorithmplan":
                beforeAlgorithmPlanSelect(e);
                break;
            case "entrydemandorg":
                beforeDemandOrgSelect(e);
                break;
            case "entrysupplypolicy":
                beforeSupplyPolicySelect(e);
                break;
            case "demandmodel":
                beforeDemSupModelSelect(e, "invp_demand_model");
                break;
            case "supplymodel":
                beforeDemSupModelSelect(e, "invp_supply_model");
                break;
            case "suptodemmapping":
                beforeMappingSelect(e, "invp_supply_model", "invp_demand_model");
                break;
            case "demtolevelmapping":
                beforeMappingSelect(e, "invp_invlevel", "invp_demand_model");
                break;
            case "autoputbotp":
                beforeAutoPutBotpSelect(e);
                break;
            default:
                break;
        }
    }

    /**
     * Limits conversion rules to enabled ones whose source is the demand model's output type and
     * whose target is the current row's target bill. The picker is cancelled when any of these
     * inputs is missing.
     */
    private void beforeAutoPutBotpSelect(BeforeF7SelectEvent e) {
        // 源单据：根据需求模型的输出结果类型获取，目标单据：当前行选择的投放生成目标单
        DynamicObject demModel = (DynamicObject)this.getModel().getValue("demandmodel");
        if (demModel == null) {
            this.getView().showTipNotification(

                    ResManager.loadKDString("请先填写需求模型。", "InvpSchemeEditPlugin_7", "scmc-invp-form"));
            e.setCancel(true);
            return;
        }
        DynamicObject outputType = demModel.getDynamicObject("outputtype");
        if (outputType == null) {
            this.getView()
                    .showTipNotification(String.format(

                            ResManager.loadKDString("编码为%s的需求模型,输出结果类型不能为空，请检查录入的需求模型数据。",
                                    "InvpSchemeEditPlugin_9", "scmc-invp-form"),
                            demModel.getString("number")));
            e.setCancel(true);
            return;
        }
        Object targetBill = getModel().getValue("targetputbill", e.getRow());
        if (targetBill == null) {
            this.getView()
                    .showTipNotification(String.format(

                            ResManager.loadKDString("请先选择投放生成目标单。", "InvpSchemeEditPlugin_10", "scmc-invp-form"),
                            demModel.getString("number")));
            e.setCancel(true);
            return;
        }
        DynamicObject targetBillDy = (DynamicObject)targetBill;
        // Both sides are matched on primary keys of the referenced entity objects.
        QFilter qFilter = new QFilter("sourceentitynumber", "=", outputType.getPkValue());
        qFilter.and("targetentitynumber", "=", targetBillDy.getPkValue());
        qFilter.and("enabled", "=", "1");

        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Accepts mappings in either direction between the two entities. For suptodemmapping, that is
     * supply-to-demand or demand-to-supply.
     */
    private void beforeMappingSelect(BeforeF7SelectEvent e, String entityOne, String entityTwo) {
        QFilter tgtOneFilter = new QFilter("tgtentity", "=", entityOne);
        QFilter srcTwoFilter = new QFilter("srcentity", "=", entityTwo);
        QFilter twoToOneFilter = tgtOneFilter.and(srcTwoFilter);

        QFilter tgtTwoFilter = new QFilter("tgtentity", "=", entityTwo);
        QFilter srcOneFilter = new QFilter("srcentity", "=", entityOne);
        QFilter oneToTwoFilter = tgtTwoFilter.and(srcOneFilter);

        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(twoToOneFilter.or(oneToTwoFilter));
    }

    /**
     * Models are limited to those registered for the given business entity and visible to the plan
     * organisation. A missing organisation cancels the picker before any filter is built.
     */
    private void beforeDemSupModelSelect(BeforeF7SelectEvent e, String modelType) {
        Object planOrg = this.getModel().getValue("createorg");
        if (planOrg == null) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请先录入计划组织。", "InvpSchemeEditPlugin_0", "scmc-invp-form"));
            e.setCancel(true);
            return;
        }

        QFilter filter = new QFilter("businessentity", "=", modelType);
        // The helper adds "enable = 1" and the organisation's base-data scope for the model
        // register.
        QFilter baseDataFilter = getPlanOrgBaseDataFilter(e, "invp_model_register");
        if (baseDataFilter != null) {
            filter.and(baseDataFilter);
        } else {
            filter.and("enable", "=", "1");
        }

        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(filter);
    }

    /**
     * Policies must belong to the demand organisation of the same row and be enabled. The tip
     * shows the row one-based, so row index 0 appears as row 1.
     */
    private void beforeSupplyPolicySelect(BeforeF7SelectEvent e) {
        int row = e.getRow();
        Object demOrg = this.getModel().getValue("entrydemandorg", row);
        if (demOrg == null) {
            this.getView()
                    .showTipNotification(String.format(

                            ResManager.loadKDString("组织信息第%s行，请先填写需求组织。", "InvpSchemeEditPlugin_4",
                                    "scmc-invp-form"),
                            row + 1));
            e.setCancel(true);
            return;
        }
        DynamicObject demandOrg = (DynamicObject)demOrg;
        QFilter qFilter = new QFilter("demandorgunit.id", "=", demandOrg.getPkValue());
        qFilter.and("enable", "=", "1");

        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Hides organisations already picked on other rows of orgparamentry, so each demand
     * organisation appears at most once. The current row is left out, so its own value stays
     * selectable.
     */
    private void beforeDemandOrgSelect(BeforeF7SelectEvent e) {

        DynamicObject entity = this.getModel().getDataEntity(true);
        if ((entity == null) || (entity.getDynamicObjectCollection("orgparamentry") == null)) {
            return;
        }
        DynamicObjectCollection orgEntries = entity.getDynamicObjectCollection("orgparamentry");
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("orgparamentry");
        // 排除其他行已选择的需求组织
        Set<Object> orgIds = new HashSet<>(orgEntries.size());
        for (int i = 0; i < orgEntries.size(); i++) {
            DynamicObject orgEntry = orgEntries.get(i);
            DynamicObject invOrg = orgEntry.getDynamicObject("entrydemandorg");
            // For example, with rows A, B and empty and row 1 current, only A is excluded, and the
            // filter becomes id not in {A}.
            if ((invOrg != null) && (invOrg.getPkValue() != null) && (currentRowIndex != i)) {
                orgIds.add(invOrg.getPkValue());
            }
        }
        // With nothing to exclude, no filter is set and the full list shows.
        if (orgIds.isEmpty()) {
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "not in", orgIds));

    }

    /**
     * Algorithm plans must have status "C", be enabled and fall within the plan organisation's
     * base-data scope.
     */
    private void beforeAlgorithmPlanSelect(BeforeF7SelectEvent e) {
        QFilter qFilter = new QFilter("status", "=", "C");
        QFilter filter = getPlanOrgBaseDataFilter(e, "invp_algoconfig");
        if (filter == null) {
            return;
        }
        qFilter.and(filter);

        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Inventory levels use the same organisation scope plus status "C".
     */
    private void beforeInvLevelSelect(BeforeF7SelectEvent e) {
        QFilter filter = getPlanOrgBaseDataFilter(e, "invp_invlevel");
        if (filter == null) {
            return;
        }
        filter.and("status", "=", "C");

        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(filter);
    }

    /**
     * Builds "enable = 1", plus the platform's base-data visibility filter for formId under the
     * plan organisation, when one exists. Without a plan organisation it shows a tip, cancels the
     * F7 event and returns null, and callers then return without setting a filter.
     */
    private QFilter getPlanOrgBaseDataFilter(BeforeF7SelectEvent e, String formId) {
        Object planOrg = this.getModel().getValue("createorg");
        if (planOrg != null) {
            DynamicObject planOrgDy = (DynamicObject)planOrg;
            QFilter qFilter = new QFilter("enable", "=", "1");
            // The organisation's primary key must be a Long for this cast.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(formId, (Long)planOrgDy.getPkValue());
            if (baseDataFilter != null) {
                qFilter.and(baseDataFilter);
            }
            return qFilter;
        }
        this.getView().showTipNotification(ResManager.loadKDString("请先录入计划组织。", "InvpSchemeEditPlugin_0", "scmc-invp-form"));
        e.setCancel(true);
        return null;
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        String key = e.getKey();
        // These three fields share one rule: their change is not posted back unless the same row
        // already has a plan type.
        switch (key) {
            case "autoupdateinvlevel":
            case "calrule":
            case "genfactorscheme":
                checkPlanTypeMustInput(e);
                break;
            default:
                break;
        }
    }

    /**
     * The check uses the event's row index, so it applies to entry-row fields, and a cancelled
     * postback leaves the edited value unsent.
     */
    private void checkPlanTypeMustInput(BeforeFieldPostBackEvent e) {
        int rowIndex = e.getRowIndex();
        Object value = this.getModel().getValue("plantype", rowIndex);
        if (value == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先录入”计划类型“。", "InvpSchemeEditPlugin_2", "scmc-invp-form"));
            e.setCancel(true);
        }
    }
}
