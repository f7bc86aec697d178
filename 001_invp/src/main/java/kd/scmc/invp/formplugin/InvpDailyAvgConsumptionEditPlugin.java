/*
 * Drives an edit form for a daily-average-consumption rule that selects inventory levels. It
 * narrows three F7 lookups, two of them by the chosen creating organization. It keeps a filter
 * grid over the invp_invlevel entity in sync with the model. It clears or resets dependent values
 * when certain fields change. Clicks on invlevelfield and prerule open helper forms whose results
 * come back through closedCallBack under the same action keys. The grid condition is restored from
 * selectrulejson_tag in beforeBindData and written back to that field, plus a formula script,
 * before save, so the two steps round-trip the same JSON.
 */
package kd.scmc.invp.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.invp.business.strategy.FilterStrategy;
import kd.scmc.invp.common.consts.InvpBaseConstants;
import kd.scmc.invp.common.consts.InvpDailyAvgConsumptionConst;
import kd.scmc.invp.common.helper.DataModelHelper;
import kd.scmc.invp.common.helper.FormShowHelper;
import kd.scmc.invp.common.helper.FormUtil;

/**
 * 计算规则 Edit 界面.
 */
public class InvpDailyAvgConsumptionEditPlugin extends AbstractFormPlugin
    implements BeforeF7SelectListener {

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);

    // These keys must match the action ids handled in closedCallBack, because the opened picker
    // forms return their selection under them.
    addClickListeners("invlevelfield", "prerule");
    // Registering the three F7 fields here is what routes their lookups into beforeF7Select below.
    FormUtil.addF7Listener(this, "invlevel", "matchdimension", "consumptionmodel");
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent evt) {

    final String fieldKey = evt.getProperty().getName();
    switch (fieldKey) {
      case "invlevel":
        this.beforeF7WithInvLevel(evt);
        break;
      case "matchdimension":
        this.beforeF7WithMatchDimension(evt);
        break;
      case "consumptionmodel":
        this.beforeF7WithModel(evt);
        break;
      default:
        break;
    }
  }

  private void beforeF7WithMatchDimension(BeforeF7SelectEvent evt) {

    // Allows only records that link invp_dac_model and invp_invlevel, in either direction: target
    // model with source level, or target level with source model.
    final QFilter modelTargetFilter = new QFilter("tgtentity", QCP.equals, "invp_dac_model");
    final QFilter levelSourceFilter = new QFilter("srcentity", QCP.equals, "invp_invlevel");
    final QFilter modelToLevelFilter = modelTargetFilter.and(levelSourceFilter);

    final QFilter levelTargetFilter = new QFilter("tgtentity", QCP.equals, "invp_invlevel");
    final QFilter modelSourceFilter = new QFilter("srcentity", QCP.equals, "invp_dac_model");

    final QFilter levelToModelFilter = levelTargetFilter.and(modelSourceFilter);

    evt.addCustomQFilter(modelToLevelFilter.or(levelToModelFilter));
  }

  private void beforeF7WithInvLevel(BeforeF7SelectEvent evt) {

    // The visible base data depends on the creating organization, so the lookup is cancelled with
    // a tip until createorg is filled in.
    final Object planOrg = this.getModel().getValue("createorg");
    if (planOrg == null) {
      this.getView().showTipNotification(ResManager.loadKDString("请先录入创建组织。",
              "InvpDailyAvgConsumptionEditPlugin_0", "scmc-invp-form", new Object[0]));
      evt.setCancel(true);
      return;
    }

    final DynamicObject planOrgDy = (DynamicObject) planOrg;
    // The organization's primary key is cast to Long, so a non-Long key would fail here.
    final QFilter filter =
        BaseDataServiceHelper.getBaseDataFilter("invp_invlevel", (Long) planOrgDy.getPkValue());
    filter.and("enable", QCP.equals, Boolean.TRUE);

    evt.addCustomQFilter(filter);
  }

  private void beforeF7WithModel(BeforeF7SelectEvent evt) {

    final Object planOrg = this.getModel().getValue("createorg");
    if (planOrg == null) {
      this.getView().showTipNotification(ResManager.loadKDString("请先录入创建组织。",
              "InvpDailyAvgConsumptionEditPlugin_0", "scmc-invp-form", new Object[0]));
      evt.setCancel(true);
      return;
    }

    final DynamicObject planOrgDy = (DynamicObject) planOrg;
    // Registered models are limited to those visible to the creating organization, whose business
    // entity is invp_dac_model and which are switched on.
    final QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("invp_model_register",
        (Long) planOrgDy.getPkValue());

    final QFilter qFilter = new QFilter("businessentity", QCP.equals, "invp_dac_model");
    qFilter.and("enable", QCP.equals, InvpBaseConstants.ON);
    qFilter.and(baseDataFilter);

    evt.addCustomQFilter(qFilter);
  }

  @Override
  public void beforeBindData(EventObject e) {

    super.beforeBindData(e);
    this.updateSelectRuleFilter();
  }

  private void updateSelectRuleFilter() {

    // The grid is first cleared and given the filterable columns of invp_invlevel, so a saved
    // condition can be resolved against those fields when it is applied at the end.
    final FilterGrid filterGrid = (FilterGrid) this.getView().getControl("selectrule");
    final EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
    final MainEntityType entityType = EntityMetadataCache.getDataEntityType("invp_invlevel");
    final List<Map<String, Object>> filterColumns =
        entityTypeUtil.getFilterColumns(entityType, true);
    filterGrid.SetValue(new FilterCondition());
    filterGrid.setFieldColumns(filterColumns);
    filterGrid.setEntityNumber(entityType.getName());
    this.getView().updateView("selectrule");
    final String filterJson = this.getModel().getDataEntity().getString("selectrulejson_tag");
    FilterCondition condition;
    // A blank or missing selectrulejson_tag, as on a new record, gives an empty condition instead
    // of a parse error.
    if (StringUtils.isBlank(filterJson)) {
      condition = new FilterCondition();
    } else {
      condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
    }
    filterGrid.SetValue(condition);
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs e) {

    super.beforeDoOperation(e);
    final String key = ((AbstractOperate) e.getSource()).getOperateKey();
    switch (key) {
      case "save":
        this.beforeSave();
        break;
      default:
        break;
    }
  }

  /**
   * Captures the grid's current condition before save: its JSON goes to selectrulejson_tag for
   * reloading in updateSelectRuleFilter, and the first entry of the built script goes to
   * selectruleformula_tag.
   */
  private void beforeSave() {

    final IDataModel model = this.getModel();
    final FilterGrid grid = (FilterGrid) this.getControl("selectrule");
    final FilterCondition condition = grid.getFilterGridState().getFilterCondition();
    final String jsonStr = SerializationUtils.toJsonString(condition);
    final MainEntityType entityType = EntityMetadataCache.getDataEntityType("invp_invlevel");
    final FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
    // buildFilter(false) runs before buildFilterScript is asked for the script text.
    filterBuilder.buildFilter(false);
    final String[] scripts = filterBuilder.buildFilterScript();
    model.setValue("selectrulejson_tag", jsonStr);
    model.setValue("selectruleformula_tag", scripts[0]);
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {

    final String propertyName = e.getProperty().getName();
    final ChangeData[] changeSet = e.getChangeSet();
    // Only the first change in the set is read, so each handler acts on a single new value.
    final Object newValue = changeSet[0].getNewValue();

    switch (propertyName) {
      case "basedatetype":
        this.basedatetypeChange(newValue);
        break;
      case "prerule":
        this.preruleChange(newValue);
        break;
      case "invlevelfield":
        this.invlevelFieldChange(newValue);
        break;
      default:
        break;
    }
  }

  private void invlevelFieldChange(Object newValue) {

    if (ObjectUtils.isEmpty(newValue)) {
      DataModelHelper.clearField(this.getModel(), "invlevelfieldkey");
    }
  }

  private void preruleChange(Object newValue) {

    // prerule sits on the exceptionentry rows, so only the current row is affected; clearing the
    // rule also empties that row's stored JSON and formula, so no rule is left behind without a
    // name.
    final int rowIdx = this.getModel().getEntryCurrentRowIndex("exceptionentry");
    if (ObjectUtils.isEmpty(newValue)) {
      DataModelHelper.clearEntryField(this.getModel(), rowIdx, "prerulejson_tag",
          "preruleformula_tag");
    }
  }

  private void basedatetypeChange(Object newValue) {

    // When the base date type is set to BASEDATETYPE_NOW, dateselector on the current matchentry
    // row is reset to 0; other values leave it as it is.
    final int rowIdx = this.getModel().getEntryCurrentRowIndex("matchentry");
    if (InvpDailyAvgConsumptionConst.BASEDATETYPE_NOW.equals(newValue)) {
      this.getModel().setValue("dateselector", 0, rowIdx);
    }
  }

  @Override
  public void click(EventObject evt) {

    super.click(evt);
    final IDataModel model = this.getModel();

    final Control control = (Control) evt.getSource();
    final String fieldKey = control.getKey();
    switch (fieldKey) {
      case "invlevelfield": {
        this.clickInvLevelField();
        break;
      }
      case "prerule":
        this.clickPreRule(model);
        break;
      default:
        break;
    }
  }

  private void clickPreRule(final IDataModel model) {

    final int currentRowIndex = model.getEntryCurrentRowIndex("exceptionentry");
    FormShowHelper.showEntryFilterForm(this, model, "invp_dac_model", currentRowIndex,
        "prerulejson_tag", "prerule");
  }

  private void clickInvLevelField() {

    // The selectable fields are dailyconsume plus each property of the invp_invlevel entryentity
    // whose name starts with the ISV id followed by an underscore.
    final String isvKey = ISVService.getISVInfo().getId() + "_";
    final List<String> fields = new ArrayList<>(4);

    fields.add("dailyconsume");
    // 获取扩展字段
    final MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_invlevel");
    final EntityType entryType = mainEntityType.getAllEntities().get("entryentity");
    for (final IDataEntityProperty property : entryType.getProperties()) {
      if (property.getName().startsWith(isvKey)) {
        fields.add(property.getName());
      }
    }

    final FilterStrategy filterStrategy = new FilterStrategy(fields);
    // The FilterStrategy built from this list is passed to the column-tree picker, whose result
    // returns under the invlevelfield action.
    FormShowHelper.showColsTreeForm(this, "invp_invlevel", filterStrategy, null, false,
        "invlevelfield");
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent evt) {

    super.closedCallBack(evt);
    final String actionId = evt.getActionId();
    final String returnData = (String) evt.getReturnData();
    final IDataModel dataModel = this.getModel();
    final IPageCache pageCache = this.getPageCache();

    // A picker closed without returned data, or without an action id, leaves the model untouched.
    if (actionId == null || returnData == null) {
      return;
    }

    switch (actionId) {
      case "invlevelfield":
        this.closeCallSetEntryField(returnData, "invlevelfield", "invlevelfieldkey",
            "invp_invlevel");
        break;
      case "prerule":
        FormShowHelper.closeCallSetEntryFilter(dataModel, pageCache, returnData, "prerule",
            "prerulejson_tag", "preruleformula_tag");
        break;
      default:
        break;
    }
  }

  /**
   * Reads only the first element of the returned JSON array. If its id names an entity of
   * entityKey, meaning a node was picked instead of a field, a tip is shown and nothing is set.
   * Otherwise the element's text goes into field and its id into fieldKey. A null or empty array
   * does nothing.
   */
  public void closeCallSetEntryField(String returnData, String field, String fieldKey,
      String entityKey) {

    final IDataModel model = this.getModel();
    final JSONArray jsonArr = SerializationUtils.fromJsonString(returnData, JSONArray.class);
    if (jsonArr != null && !jsonArr.isEmpty()) {

      final Map<String, EntityType> entryMap =
          MetadataServiceHelper.getDataEntityType(entityKey).getAllEntities();
      // 获取Json结构
      final JSONObject jsonObject = jsonArr.getJSONObject(0);
      if (entryMap.containsKey(jsonObject.get("id"))) {
        this.getView().showTipNotification(ResManager.loadKDString("请选择具体的字段。",
            "InvpMatchConfigEditPlugin_2", "scmc-invp-form", new Object[0]));
      } else {
        model.setValue(field, jsonObject.get("text"));
        model.setValue(fieldKey, jsonObject.get("id"));
      }
    }
  }
}
