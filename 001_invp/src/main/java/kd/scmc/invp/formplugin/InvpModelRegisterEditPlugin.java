/*
 * Form plugin for the model registration bill. It narrows the F7 lookups for business entity,
 * output type, output result and the two mapping fields by values already on the form, and fills
 * the field entry from the metadata of the chosen business entity. When model type or business
 * entity is changed away from an existing value, it asks for confirmation before clearing
 * dependent data. The old and new values travel as JSON through the confirm dialog to
 * confirmCallBack, which either applies the change or puts the old value back. Clicking a filter
 * cell in entryentityds opens a modal condition dialog, and its returned filter is written back to
 * that row in closedCallBack.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.common.Lang.InvpLang;
import kd.scmc.invp.common.consts.InvpModelRegisterConst;
import kd.scmc.invp.common.enumeration.InvpEntityFieldTypeEnum;
import kd.scmc.invp.common.helper.FilterConditionHelper;
import kd.scmc.invp.common.helper.QueryInvpAppKey;

/**
 * 描述: 模型登记单据插件
 */
public class InvpModelRegisterEditPlugin extends AbstractFormPlugin
        implements BeforeF7SelectListener, CellClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // addBaseDataF7Listener calls addBeforeF7SelectListener on each control without a null
        // check, so every one of these keys must be a BasedataEdit on the form.
        addBaseDataF7Listener("businessentity", "outputtype", "outputresult", "outputmappingsupply", "billfieldmap");
        // Cell clicks on this grid are routed to cellClick; the null check lets the form load when
        // the grid is absent.
        EntryGrid entryGrid = this.getView().getControl("entryentityds");
        if (entryGrid != null) {
            entryGrid.addCellClickListener(this);
        }
    }

    /**
     * 添加F7监听事件
     */
    private void addBaseDataF7Listener(String... keys) {
        for (String key : keys) {
            BasedataEdit basedataEdit = this.getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 创建新数据时，默认应用类型为当前应用
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The app key comes from the show parameter's app id (see getAppPkValue) and is null
        // without one, in which case apptype keeps its default.
        String appPkValue = this.getAppPkValue();
        if (StringUtils.isNotEmpty(appPkValue)) {
            this.getModel().setValue("apptype", appPkValue);
        }
    }

    /**
     * F7选择前按字段添加过滤条件
     *
     * @param e
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // Property names not listed here open their lookup unfiltered. billfieldmap and
        // outputmappingsupply share one filter method and differ only by the key passed.
        switch (key) {
            case "businessentity": {
                beforeBusinessEntitySelect(e);
                break;
            }
            case "billfieldmap": {
                addOutputMappingF7Filter(e, "billfieldmap");
                break;
            }
            case "outputresult": {
                addOutputResultF7Filter(e);
                break;
            }
            case "outputmappingsupply": {
                addOutputMappingF7Filter(e, "outputmappingsupply");
                break;
            }
            case "outputtype": {
                addOutputTypeF7Filter(e);
                break;
            }
        }
    }

    /**
     * 添加输出结果F7 Filter条件
     */
    private void addOutputResultF7Filter(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        Object businessEntity = model.getValue("businessentity");
        Object outPutType = model.getValue("outputtype");
        // Both fields are required. When both are empty, the tip names outputtype, and cancelling
        // stops the lookup from opening.
        if (businessEntity == null || outPutType == null) {
            this.getView().showTipNotification(
                    InvpLang.plsSelectedValue("invp_model_register", outPutType == null ? "outputtype" : "businessentity"));
            e.setCancel(true);
            return;
        }
        String targetEntityNum = ((DynamicObject) businessEntity).getString("number");
        String outPutTypeNum = ((DynamicObject) outPutType).getString("number");
        String appPkValue = this.getAppPkValue();

        // Output results must have the business entity as source bill and the output type as
        // target object. For example, invp_demand_model with invp_plan_advice gives sourcebill =
        // invp_demand_model and targetobj = invp_plan_advice.
        QFilter qFilter = new QFilter("sourcebill", "=", targetEntityNum)
                .and(new QFilter("isenable", "=", Boolean.TRUE))
                .and(new QFilter("targetobj", "=", outPutTypeNum));

        // The bizapp restriction is added only when an app key was resolved.
        if (StringUtils.isNotEmpty(appPkValue)) {
            qFilter.and(new QFilter("bizapp", "=", appPkValue));
        }

        // The cast assumes the lookup opens as a list; the filter is appended to any filters
        // already on it.
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 添加F7字段映射配置 过滤条件
     *
     * @param e
     * @param fieldKey
     */
    private void addOutputMappingF7Filter(BeforeF7SelectEvent e, String fieldKey) {
        IDataModel model = this.getModel();
        Object businessEntity = model.getValue("businessentity");
        if (businessEntity == null) {
            this.getView().showTipNotification(InvpLang.plsSelectedValue("invp_model_register", "businessentity"));
            e.setCancel(true);
            return;
        }
        String targetEntityNum = ((DynamicObject) businessEntity).getString("number");
        // Here the business entity is matched as the target object, the reverse of the output
        // result filter, where it is the source bill.
        QFilter qFilter = new QFilter("targetobj", "=", targetEntityNum).and(new QFilter("isenable", "=", Boolean.TRUE));
        // Supply mappings are further limited to those whose source bill is invp_plan_advice.
        if ("outputmappingsupply".equals(fieldKey)) {
            qFilter.and(new QFilter("sourcebill", "=", "invp_plan_advice"));
        }
        String appPkValue = this.getAppPkValue();
        if (StringUtils.isNotEmpty(appPkValue)) {
            qFilter.and(new QFilter("bizapp", "=", appPkValue));
        }
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        if ("billfieldmap".equals(fieldKey)) {
            // Only the billfieldmap lookup gets a custom caption.
            showParameter.setCaption(ResManager.loadKDString("字段映射配置列表", "InvpModelRegisterEditPlugin_4", "scmc-invp-form"));
        }
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 输出类型单据参数过滤
     *
     * @param e
     */
    private void addOutputTypeF7Filter(BeforeF7SelectEvent e) {
        //判断目标实体是否有值
        Object businessEntity = this.getModel().getValue("businessentity");
        if (businessEntity == null) {
            this.getView().showTipNotification(InvpLang.plsInputValue("invp_model_register", "businessentity"));
            e.setCancel(true);
            return;
        }
        String entityNumber = ((DynamicObject) businessEntity).getString("number");
        // The always-true 1 = 1 filter gives the switch something to chain onto; an entity number
        // not matched below leaves the output types unnarrowed.
        QFilter qFilter = new QFilter("1", "=", 1);
        // Each water-level or demand model maps to exactly one output bill, e.g.
        // invp_safestock_model allows only invp_safestock_record.
        switch (entityNumber) {
            case "invp_demand_model": {
                qFilter.and(new QFilter("number", "=", "invp_plan_advice"));
                break;
            }
            case "invp_safestock_model": {
                qFilter.and(new QFilter("number", "=", "invp_safestock_record"));
                break;
            }
            case "invp_dac_model": {
                qFilter.and(new QFilter("number", "=", "invp_dac_record"));
                break;
            }
        }
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 目标实体F7选择前按模型类型过滤
     *
     * @param e
     */
    private void beforeBusinessEntitySelect(BeforeF7SelectEvent e) {
        // Model type must be chosen first, because the allowed business entities depend on it.
        Object modelType = this.getModel().getValue("modeltype");
        if (modelType == null) {
            this.getView().showTipNotification(InvpLang.plsInputValue("invp_model_register", "modeltype"));
            e.setCancel(true);
            return;
        }

        QFilter qFilter = new QFilter("1", "=", 1);
        // SUPPLY allows invp_supply_model, DEMAND allows invp_demand_model, and WATER_LEVEL_FACTOR
        // allows either of two models; any other value keeps the 1 = 1 filter.
        switch (modelType.toString()) {
            case InvpModelRegisterConst.SUPPLY: {
                qFilter.and(new QFilter("number", "=", "invp_supply_model"));
                break;
            }
            case InvpModelRegisterConst.DEMAND: {
                qFilter.and(new QFilter("number", "=", "invp_demand_model"));
                break;
            }
            case InvpModelRegisterConst.WATER_LEVEL_FACTOR: {
                qFilter.and(new QFilter("number", "in",
                        new String[]{"invp_safestock_model", "invp_dac_model"}));
                break;
            }
        }
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 属性值更改
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first entry of the change set is read; rowIndex matters only for the entry
        // field billfieldmap.
        ChangeData[] valueSet = e.getChangeSet();
        Object newValue = valueSet[0].getNewValue();
        Object oldValue = valueSet[0].getOldValue();
        int rowIndex = valueSet[0].getRowIndex();
        switch (propName) {
            // 业务实体更改
            case "businessentity": {
                this.businessEntityChanged(oldValue, newValue);
                break;
            }
            case "billfieldmap": {
                this.changeBillFieldMap(newValue, rowIndex);
                break;
            }
            case "modeltype": {
                // By the time this runs the model already holds the new model type; a rejected
                // confirmation restores the old one in confirmCallBack.
                modelTypeChangeConfirm(oldValue, newValue);
                break;
            }
            case "outputtype": {
                // The output result lookup is filtered by output type, so a previously chosen
                // result may no longer match and is cleared.
                this.getModel().setValue("outputresult", null);
                this.getView().updateView("outputresult");
                break;
            }
        }
    }

    /**
     * 提示确认
     *
     * @param oldValue
     * @param newValue
     */
    private void modelTypeChangeConfirm(Object oldValue, Object newValue) {
        // A first selection, where there was no old value, needs no confirmation and clears
        // nothing.
        if (oldValue != null) {
            // Old and new values are serialized into the confirm dialog's custom value so
            // confirmCallBack can revert or apply them.
            Map<String, Object> confirmParam = new HashMap<>(4);
            confirmParam.put("oldValue", oldValue);
            confirmParam.put("newValue", newValue);
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType("invp_model_register");
            StringBuilder msg = new StringBuilder();
            // The message lists display names of the fields that will be cleared, chosen by the
            // old model type, each followed by the separator that precedes the entry wording.
            msg.append(entityType.getProperty("businessentity").getDisplayName()).append("、");
            if (InvpModelRegisterConst.SUPPLY.equals(oldValue)) {
                msg.append(entityType.getProperty("outputmappingsupply").getDisplayName()).append("、");
            } else if (InvpModelRegisterConst.DEMAND.equals(oldValue) || InvpModelRegisterConst.WATER_LEVEL_FACTOR.equals(oldValue)) {
                msg.append(entityType.getProperty("outputtype").getDisplayName()).append("、");
                msg.append(entityType.getProperty("outputresult").getDisplayName()).append("、");
            }
            // The callback id modelTypeCallback selects the branch in confirmCallBack.
            this.getView().showConfirm(String.format(
                    ResManager.loadKDString("请注意，切换模型类型将清空：%s详细信息的分录信息。", "InvpModelRegisterEditPlugin_3", "scmc-invp-form"),
                    msg.toString()), null,
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("modelTypeCallback"),
                    null, SerializationUtils.toJsonString(confirmParam));
        }
    }

    /**
     * 清空相关信息，table和业务实体字段
     */
    private void changeModelType() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // Clearing inside beginInit/endInit suppresses propertyChanged, so emptying businessentity
        // does not start a second confirmation; updateView then refreshes the whole form.
        model.beginInit();
        model.setValue("businessentity", null);
        model.setValue("outputresult", null);
        model.setValue("outputtype", null);
        model.setValue("outputmappingsupply", null);
        // Both the field entry and the data source entry are emptied, since both were built for
        // the previous business entity.
        model.deleteEntryData("entryentity");
        model.deleteEntryData("entryentityds");
        model.endInit();
        view.updateView();
    }

    /**
     * 数据映射，改变单据编码
     *
     * @param newValue
     * @param rowIndex
     */
    private void changeBillFieldMap(Object newValue, int rowIndex) {
        if (newValue == null) {
            // With the mapping cleared, only the row's source bill is reset; its filter values
            // stay as they were.
            this.getModel().setValue("srcbillds", null, rowIndex);
            return;
        }
        DynamicObject billFieldMap = (DynamicObject) newValue;
        // The source bill is copied from the mapping. The old filter and description are cleared
        // because they were built against the previous mapping's source bill.
        DynamicObject srcBill = billFieldMap.getDynamicObject("sourcebill");
        this.getModel().setValue("srcbillds", srcBill, rowIndex);
        this.getModel().setValue("filterdescds", null, rowIndex);
        this.getModel().setValue("filtervalueds", null, rowIndex);
    }

    /**
     * 业务实体F7数据更改二次确认
     *
     * @param oldValue
     * @param newValue
     */
    private void businessEntityChanged(Object oldValue, Object newValue) {
        // The entity number, not the object, is kept, since it is what gets serialized for the
        // confirm callback; null when the field was cleared.
        String value = newValue == null ? null : ((DynamicObject) newValue).getString("number");
        if (oldValue != null) {   // 提示确认
            Map<String, Object> confirmParam = new HashMap<>(4);
            confirmParam.put("oldValue", ((DynamicObject) oldValue).getString("number"));
            confirmParam.put("newValue", value);
            // The message depends on the current model type, which this change does not alter.
            String modelType = (String) this.getModel().getValue("modeltype");
            StringBuilder msg = new StringBuilder();
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType("invp_model_register");
            if (InvpModelRegisterConst.SUPPLY.equals(modelType)) {
                msg.append(entityType.getProperty("outputmappingsupply").getDisplayName()).append("、");
            } else if (InvpModelRegisterConst.DEMAND.equals(modelType) || InvpModelRegisterConst.WATER_LEVEL_FACTOR.equals(modelType)) {
                msg.append(entityType.getProperty("outputtype").getDisplayName()).append("、");
                msg.append(entityType.getProperty("outputresult").getDisplayName()).append("、");
            }
            // The callback id businessEntryCallback selects the branch in confirmCallBack.
            this.getView().showConfirm(String.format(
                    ResManager.loadKDString("切换目标实体将更改：%s详细信息的分录信息，确认是否继续操作？", "InvpModelRegisterEditPlugin_2", "scmc-invp-form"),
                    msg.toString()), null,
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("businessEntryCallback"),
                    null, SerializationUtils.toJsonString(confirmParam));
        } else {  // 直接赋值
            // With no previous entity, the entries are rebuilt at once without asking.
            queryMetaDataInfo(value);
        }

    }

    /**
     * 取得实体信息，通过Name取得实体属性值
     *
     * @param newValue
     */
    private void queryMetaDataInfo(String newValue) {
        IDataModel model = this.getModel();
        // Both entries are emptied first, so an empty newValue simply leaves them empty.
        model.deleteEntryData("entryentityds");
        model.deleteEntryData("entryentity");
        if (StringUtils.isNotEmpty(newValue)) {
            // The metadata is looked up from the model's businessentity value, not from newValue,
            // so the model must already hold the new entity, as it does after the property change.
            MainEntityType dataEntityType = this.getMainEntityType("businessentity");
            if (dataEntityType != null) {
                // 字段列表
                Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
                if (allFields != null && allFields.size() > 0) {
                    // One row is created per field and filled by position in key order; three
                    // fields fill rows 0, 1 and 2.
                    this.getModel().batchCreateNewEntryRow("entryentity", allFields.size());
                    int index = 0;
                    // The per-row setValue calls run in init mode so they raise no change events.
                    this.getModel().beginInit();
                    for (String field : allFields.keySet()) {
                        this.buildRow(dataEntityType, index, field);
                        index++;
                    }
                    this.getModel().endInit();
                }
            }
        }
        this.getView().updateView("entryentityds");
        this.getView().updateView("entryentity");
    }

    /**
     * 构建实体字段分录行
     *
     * @param dataEntityType
     * @param rowIndex
     * @param signid
     */
    private void buildRow(MainEntityType dataEntityType, int rowIndex, String signid) {
        DynamicProperty property = (DynamicProperty) dataEntityType.findProperty(signid);
        this.getModel().setValue("signid", signid, rowIndex);
        // Fields of an entry are stored qualified by the entry name; a field qty under entry
        // billentry becomes billentry.qty, while header fields keep their bare key.
        if (property.getParent() instanceof EntryType) {
            EntryType entry = (EntryType) property.getParent();
            this.getModel().setValue("signid", entry.getName() + '.' + signid, rowIndex);
        } else {
            this.getModel().setValue("signid", signid, rowIndex);
        }

        LocaleString signName = property.getDisplayName();
        this.getModel().setValue("signname", signName, rowIndex);
        // The stored data type is the category InvpEntityFieldTypeEnum derives from the property.
        String dataType = InvpEntityFieldTypeEnum.getMetaDataFieldType(property);
        this.getModel().setValue("datatype", dataType, rowIndex);
    }

    /**
     * 获取实体
     *
     * @param entityName
     * @return MainEntityType
     */
    private MainEntityType getMainEntityType(String entityName) {
        DynamicObject accEntity = (DynamicObject) this.getModel().getValue(entityName);
        if (accEntity != null) {
            // The basedata primary key is used as the entity number for the metadata lookup.
            Object billEntityPkValue = accEntity.getPkValue();
            return MetadataServiceHelper.getDataEntityType(billEntityPkValue.toString());
        }
        // An empty field is reported as a business exception rather than returning null.
        throw new KDBizException(String.format(ResManager.loadKDString("%s不属于实体F7类型的字段。", "InvpModelRegisterEditPlugin_1", "scmc-invp-form"), entityName));
    }

    /**
     * 单元格单击事件
     */
    @Override
    public void cellClick(CellClickEvent e) {
        String fieldKey = e.getFieldKey();
        int row = e.getRow();
        // The form's status is read here so view mode can block editing below.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only clicks on the filter description cell are handled.
        if ("filterdescds".equals(fieldKey)) {
            // 预置数据或查看状态不可设置条件
            boolean isPreset = (Boolean) this.getModel().getValue("ispreset");
            // Preset records and view mode never open the condition dialog.
            if (isPreset || OperationStatus.VIEW.equals(status)) {
                return;
            }
            // The condition dialog needs the row's mapping, because its source bill decides which
            // fields can be filtered.
            DynamicObject billMap = (DynamicObject) this.getModel().getValue("billfieldmap", row);
            if (billMap == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择实体字段映射编码。", "InvpModelRegisterEditPlugin_0", "scmc-invp-form"));
                return;
            }
            this.openConditionSet(row, billMap);
        }
    }

    /**
     * 打开条件设置
     *
     * @param row
     */
    private void openConditionSet(int row, DynamicObject bill) {
        // The dialog is modal, and closing it returns to closedCallBack under the id
        // conditionSetCallback.
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("invp_conditionsetup");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "conditionSetCallback"));
        Map<String, Object> params = new HashMap<>(16);
        // The current filter is passed so the dialog can show it, and the row is passed so the
        // result can be written back to the same row.
        Object filterds = this.getModel().getValue("filtervalueds", row);
        if (bill != null) {
            // number is the source bill number of the mapping, reached through the sourcebill
            // reference.
            String number = bill.getString("sourcebill.number");
            params.put("number", number);
        }
        params.put("filter", filterds);
        params.put("row", row);
        fsp.setCustomParams(params);
        this.getView().showForm(fsp);
    }

    /**
     * 弹框回调更新各值
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Only the condition dialog's callback is handled; null return data, as when the dialog
        // closes without returning, leaves the row unchanged.
        if ("conditionSetCallback".equals(actionId)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) event.getReturnData();
            if (data != null) {
                String filter = (String) data.get("filter");
                String number = (String) data.get("number");
                // The row comes back from the dialog as the Integer put into its custom params.
                int row = (Integer) data.get("row");
                // The JSON filter is turned into readable text against the source bill number; the
                // raw filter and its description are stored side by side.
                String filterDesc = FilterConditionHelper.translateJsonString(filter, number);
                this.getModel().setValue("filtervalueds", filter, row);
                this.getModel().setValue("filterdescds", filterDesc, row);
            }
        }
    }

    /**
     * 确认回调
     *
     * @param event
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackAction = event.getCallBackId();
        // The custom value is the JSON map built by businessEntityChanged or
        // modelTypeChangeConfirm; both put oldValue in it.
        String param = event.getCustomVaule();
        @SuppressWarnings("unchecked")
        Map<String, Object> paramMap = SerializationUtils.fromJsonString(param, Map.class);
        Object oldValue = paramMap.get("oldValue");
        MessageBoxResult result = event.getResult();
        IDataModel model = this.getModel();
        if ("businessEntryCallback".equals(callBackAction)) {
            if (MessageBoxResult.Yes.equals(result)) {
                // On Yes, the output fields are cleared and both entries are rebuilt from the new
                // entity number carried in the map.
                model.setValue("outputresult", null);
                model.setValue("outputtype", null);
                model.setValue("outputmappingsupply", null);
                this.queryMetaDataInfo((String) paramMap.get("newValue"));
            } else if (MessageBoxResult.Cancel.equals(result)) {
                // On Cancel, the old entity is restored in init mode, so no new change event, and
                // no second prompt, is raised.
                model.beginInit();
                model.setValue("businessentity", oldValue);
                model.endInit();
                this.getView().updateView("businessentity");
            }
        } else if ("modelTypeCallback".equals(callBackAction)) {
            // Unlike the business entity branch, any result other than Yes reverts the model type.
            if (MessageBoxResult.Yes.equals(result)) {
                this.changeModelType();
            } else {
                model.beginInit();
                model.setValue("modeltype", oldValue);
                // Visibility is reset for the restored type before the view refresh.
                this.setFieldVisible(oldValue);
                this.getView().updateView();
                model.endInit();
            }
        }
    }

    /**
     * 模型类型更改时控制各控件显示隐藏
     *
     * @param modelType
     */
    private void setFieldVisible(Object modelType) {
        // SUPPLY shows outputmappingsupply and hides outputtype and outputresult; any other value,
        // null included, does the reverse.
        boolean visible = false;
        if (InvpModelRegisterConst.SUPPLY.equals(modelType)) {
            visible = true;
        }
        this.getView().setVisible(visible, new String[]{"outputmappingsupply"});
        this.getView().setVisible(!visible, new String[]{"outputtype", "outputresult"});
    }

    /**
     * 双击事件
     *
     * @param cellClickEvent
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * The app key is used both for the default apptype and for the bizapp filters; it is null when
     * the form has no app id.
     */
    private String getAppPkValue() {
        String appId = this.getView().getFormShowParameter().getAppId();
        if (StringUtils.isNotEmpty(appId)) {
            return QueryInvpAppKey.getInvpAppKey(appId);
        }
        return null;
    }
}
