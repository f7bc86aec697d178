/*
 * Edits a matching configuration that pairs a target entity with a source entity, with rows in
 * "matchentry" that pair up fields of the two. Clicking a match-field cell opens a field picker
 * chosen by the row's match type. The row index is kept in the page cache until closedCallBack
 * brings back the picked field as JSON, whose text and id fill the row's display and key columns.
 * Changing either header entity asks for confirmation, carrying the old and new primary keys in a
 * JSON string to confirmCallBack. Programmatic resets are wrapped in beginInit/endInit, so they
 * are written in init mode rather than as user edits.
 */
package kd.scmc.invp.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.invp.business.IColsSelectStrategy;
import kd.scmc.invp.business.strategy.CompositeStrategy;
import kd.scmc.invp.business.strategy.DefaultSelectStrategy;
import kd.scmc.invp.business.strategy.TypeSelectStategy;
import kd.scmc.invp.common.Lang.InvpLang;
import kd.scmc.invp.common.consts.InvpMatchConfigConst;
import kd.scmc.invp.common.helper.FormShowHelper;

/**
 * 
 * <p>
 * 单据对照配置编辑页面插件
 * </p>
 */
public class InvpMatchConfigEditPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two cells get click handling, and click() sends both to the field picker.
        addClickListeners(new String[] {"tgtmatchfield", "srcmatchfield"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String changeKey = e.getProperty().getName();
        IDataModel model = getModel();
        // The edited field is assumed to sit on the entry's current row, so that row's values are
        // the ones reset.
        int rowIndex = model.getEntryCurrentRowIndex("matchentry");
        // Only the first change in the set is read, for its old and new values.
        ChangeData changeData = e.getChangeSet()[0];
        if ("matchgroup".equals(changeKey) || "matchtype".equals(changeKey)) {
            // 当分组关系或匹配方式变更时，将匹配字段全部清空
            model.beginInit();
            // The shown name and its hidden key are cleared together, so a key never outlives the
            // name it belongs to.
            model.setValue("tgtmatchfield", null, rowIndex);
            model.setValue("srcmatchfield", null, rowIndex);
            model.setValue("tgtmatchfieldkey", null, rowIndex);
            model.setValue("srcmatchfieldkey", null, rowIndex);
            model.endInit();
            getView().updateView("matchentry");
        } else if ("tgtentity".equals(changeKey) || "srcentity".equals(changeKey)) {
            // 当实体变更时，弹出二次确认，选择是否覆盖
            this.entityChanged(changeData.getOldValue(), changeData.getNewValue(), changeKey);
        } else {
            // Changes to any other property need no follow-up here.
            if (!"tgtmatchfield".equals(changeKey) && !"srcmatchfield".equals(changeKey)) {
                return;
            }
            String newValue = (String)changeData.getNewValue();
            // Clearing a field's text also clears its key, so buildSelectedStrategy does not later
            // read a stale key for the opposite side.
            if (newValue.isEmpty()) {
                String key = "tgtmatchfield".equals(changeKey) ? "tgtmatchfieldkey" : "srcmatchfieldkey";
                model.beginInit();
                model.setValue(key, null, rowIndex);
                model.endInit();
                getView().updateView("matchentry");
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String fieldKey = control.getKey();
        if ("tgtmatchfield".equals(fieldKey) || "srcmatchfield".equals(fieldKey)) {
            this.clickSelectedField(fieldKey);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        IDataModel model = getModel();
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        // Null return data means the picker was closed without a choice, so nothing is written.
        if (returnData == null) {
            return;
        }
        String actionId = e.getActionId();
        switch (actionId) {
            case "tgtmatchfield":
                // The header entity's number is passed on so closeCallSetEntryField can tell
                // entity and entry nodes from real fields.
                String tgtEntityNumber = ((DynamicObject)model.getValue("tgtentity")).getString("number");
                this.closeCallSetEntryField((String)returnData, "tgtmatchfield", "tgtmatchfieldkey", tgtEntityNumber);
                break;
            case "srcmatchfield":
                String srcEntityNumber = ((DynamicObject)model.getValue("srcentity")).getString("number");
                this.closeCallSetEntryField((String)returnData, "srcmatchfield", "srcmatchfieldkey", srcEntityNumber);
            default:
                return;
        }
    }

    /**
     * A confirmation is only raised when an entity was already set, and the first choice simply
     * stays. Only primary keys go into the custom string, because it must survive JSON
     * serialization. For example, changing srcentity from A to B sends
     * {"changeValue":"srcentity","oldValue":pkA,"newValue":pkB}; if the entity was cleared,
     * newValue is absent.
     */
    private void entityChanged(Object oldValue, Object newValue, String changeKey) {
        if (oldValue != null) {
            Map<String, Object> confirmParam = new HashMap(4);
            confirmParam.put("changeValue", changeKey);
            confirmParam.put("oldValue", ((DynamicObject)oldValue).getPkValue());
            if (newValue != null) {
                confirmParam.put("newValue", ((DynamicObject)newValue).getPkValue());
            }

            // The changed field's display name is read from the configuration's metadata to build
            // a localized prompt.
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType("invp_matchmapping_config");
            DynamicProperty property = (DynamicProperty)entityType.getProperty(changeKey);
            String msg = InvpLang.changeEntity("scmc-invp-form", property.getDisplayName().getLocaleValue());
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("changeCallBack", this);
            this.getView().showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener, null, SerializationUtils.toJsonString(confirmParam));
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        // The custom value is the JSON string built in entityChanged.
        String param = evt.getCustomVaule();
        if ("changeCallBack".equals(callBackId)) {
            this.updateEntityValue(result, param);
        }

    }

    /**
     * The model already holds the new entity when this runs. On Yes the entry is emptied and one
     * blank row is added, since field keys of the old entity no longer apply, and then the new key
     * is written. Any other result writes the old key back. A missing newValue comes out of the
     * map as null and leaves the field empty.
     */
    private void updateEntityValue(MessageBoxResult result, String param) {
        if (!StringUtils.isBlank(param)) {
            Map paramMap = SerializationUtils.fromJsonString(param, Map.class);
            String changeKey = (String)paramMap.get("changeValue");
            IDataModel model = this.getModel();
            model.beginInit();
            if (MessageBoxResult.Yes.equals(result)) {
                model.deleteEntryData("matchentry");
                model.createNewEntryRow("matchentry");
                model.setValue(changeKey, paramMap.get("newValue"));
            } else {
                model.setValue(changeKey, paramMap.get("oldValue"));
            }

            model.endInit();
            // The whole view is refreshed because both the header and the entry changed.
            this.getView().updateView();
        }
    }

    /**
     * The clicked cell decides which header entity supplies the fields, and propertyKey names that
     * entity in the tip when it is not set yet.
     */
    private void clickSelectedField(String fieldKey) {
        IDataModel model = this.getModel();
        DynamicObject entity = null;
        String propertyKey = "tgtentity";
        if ("tgtmatchfield".equals(fieldKey)) {
            entity = model.getDataEntity().getDynamicObject("tgtentity");
        } else if ("srcmatchfield".equals(fieldKey)) {
            entity = model.getDataEntity().getDynamicObject("srcentity");
            propertyKey = "srcentity";
        }

        if (entity == null) {
            IFormView view = this.getView();
            view.showTipNotification(InvpLang.plsSelectedValue("invp_matchmapping_config", propertyKey));
        } else {
            int rowIndex = model.getEntryCurrentRowIndex("matchentry");
            DynamicObject curRow = model.getEntryRowEntity("matchentry", rowIndex);
            // The row's match type decides which picker showSelectFieldForm opens.
            String matchType = curRow.getString("matchtype");
            String entityNumber = entity.getString("number");
            this.showSelectFieldForm(matchType, entityNumber, rowIndex, fieldKey);
        }
    }

    private void showSelectFieldForm(String matchType, String entityNumber, int rowIndex, String fieldKey) {
        // The row is cached as text because the picker answers later in closedCallBack, by which
        // time the current row may have moved.
        this.getPageCache().put("rowIndex", String.valueOf(rowIndex));
        IDataModel model = this.getModel();
        // Type A opens a plain field tree of the entity. Type B narrows the tree by the row's
        // group relation. Any other type opens nothing.
        if (InvpMatchConfigConst.MATCH_TYPE_A.equals(matchType)) {
            FormShowHelper.showTreeForm(this, entityNumber, Boolean.FALSE, fieldKey);
        } else if (InvpMatchConfigConst.MATCH_TYPE_B.equals(matchType)) {
            DynamicObject curRow = model.getEntryRowEntity("matchentry", rowIndex);
            DynamicObject matchGroup = curRow.getDynamicObject("matchgroup");
            if (matchGroup == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择分组关系。", "InvpMatchConfigEditPlugin_6", "scmc-invp-form", new Object[0]));
                return;
            }

            // The group relation's data object and group object numbers are the base data types
            // that the picker may offer.
            DynamicObject dataObj = matchGroup.getDynamicObject("dataobj");
            String dataObjNumber = dataObj.getString("number");
            DynamicObject groupObj = matchGroup.getDynamicObject("groupobj");
            String groupObjNumber = groupObj.getString("number");
            IColsSelectStrategy selectStrategy = this.buildSelectedStrategy(rowIndex, dataObjNumber, groupObjNumber, fieldKey);
            FormShowHelper.showColsTreeForm(this, entityNumber, selectStrategy, null, Boolean.FALSE, fieldKey);
        }

    }

    /**
     * When the opposite side already holds a field, this side is steered toward the other half of
     * the group relation. For example, with data object bd_material and group object G, a source
     * key that references G limits the target picker to bd_material fields. A source key that
     * references anything else limits it to G fields.
     */
    private IColsSelectStrategy buildSelectedStrategy(int rowIndex, String dataObjNum, String groupObjNum, String fieldKey) {
        IDataModel model = this.getModel();
        // Material base data gets a MaterielProp so that material fields match the type filter.
        BasedataProp dataProp = "bd_material".equals(dataObjNum) ? new MaterielProp() : new BasedataProp();
        dataProp.setBaseEntityId(dataObjNum);
        BasedataProp baseDataPropGroup = new BasedataProp();
        baseDataPropGroup.setBaseEntityId(groupObjNum);
        TypeSelectStategy selectStrategyData = new TypeSelectStategy(dataProp, false);
        TypeSelectStategy selectStrategyGroup = new TypeSelectStategy(baseDataPropGroup, false);
        String srcFieldKey = (String)model.getValue("srcmatchfieldkey", rowIndex);
        String targetFieldKey = (String)model.getValue("tgtmatchfieldkey", rowIndex);
        if ("tgtmatchfield".equals(fieldKey) && StringUtils.isNotEmpty(srcFieldKey)) {
            String srcEntityNumber = ((DynamicObject)model.getValue("srcentity")).getString("number");
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(srcEntityNumber);
            DynamicProperty property = RowDataModel.findProperty(mainEntityType, srcFieldKey);
            if (property != null) {
                // The chosen opposite field is treated as base data, and its referenced entity is
                // compared with the group object.
                String selectedBaseEntityId = ((BasedataProp)property).getBaseEntityId();
                return groupObjNum.equals(selectedBaseEntityId) ? selectStrategyData : selectStrategyGroup;
            }
        } else if ("srcmatchfield".equals(fieldKey) && StringUtils.isNotEmpty(targetFieldKey)) {
            String tarEntityNumber = ((DynamicObject)model.getValue("tgtentity")).getString("number");
            MainEntityType type = MetadataServiceHelper.getDataEntityType(tarEntityNumber);
            DynamicProperty property = RowDataModel.findProperty(type, targetFieldKey);
            if (property != null) {
                String selectedBaseEntityId = ((BasedataProp)property).getBaseEntityId();
                return groupObjNum.equals(selectedBaseEntityId) ? selectStrategyData : selectStrategyGroup;
            }
        }

        // With no usable opposite field, both halves of the relation are offered at once.
        return new CompositeStrategy(Arrays.asList(new DefaultSelectStrategy[] {selectStrategyData, selectStrategyGroup}));
    }

    /**
     * Only the first element of the picker's JSON array is used, and an empty or null array
     * changes nothing. The value is written to the row cached by showSelectFieldForm.
     */
    public void closeCallSetEntryField(String returnData, String field, String fieldKey, String entityNumber) {
        IDataModel model = this.getModel();
        String currentRowIndex = this.getPageCache().get("rowIndex");
        int rowIndex = Integer.parseInt(currentRowIndex);
        JSONArray jsonArr = SerializationUtils.fromJsonString(returnData, JSONArray.class);
        if (jsonArr != null && !jsonArr.isEmpty()) {
            Map<String, EntityType> entryMap = MetadataServiceHelper.getDataEntityType(entityNumber).getAllEntities();
            JSONObject jsonObject = jsonArr.getJSONObject(0);
            IFormView view = this.getView();
            // An id that names one of the entity's entities means a whole entity or entry node was
            // picked, not a field, so the user is asked again.
            if (entryMap.containsKey(jsonObject.get("id"))) {
                view.showTipNotification(ResManager.loadKDString("请选择具体的字段。", "InvpMatchConfigEditPlugin_2", "scmc-invp-form", new Object[0]));
            } else {
                // The text fills the visible column and the id fills the key column that
                // buildSelectedStrategy later resolves through metadata.
                model.setValue(field, jsonObject.get("text"), rowIndex);
                model.setValue(fieldKey, jsonObject.get("id"), rowIndex);
            }
        }

    }
}
