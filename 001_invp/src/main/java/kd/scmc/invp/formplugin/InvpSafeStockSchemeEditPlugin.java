/*
 * Drives the safe stock scheme edit form and keeps linked fields in step. Before-F7 handlers
 * narrow the demand mapping, inventory level and consumption model pickers. Clicks on the service
 * level and level column fields open pickers. Their choices come back through closedCallBack,
 * keyed by the action id given to each CloseCallBack. propertyChanged clears the paired
 * coefficient or column sign when the visible field is blanked. The manual calculate button is
 * disabled for new and copied data and enabled only after a successful save.
 */
package kd.scmc.invp.formplugin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.invp.business.FieldSelectorHelper;
import kd.scmc.invp.common.consts.InvpBaseConstants;

/**
 * 安全库存参数方案编辑界面
 */
public class InvpSafeStockSchemeEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * 根据实体名称获取主实体类型，实体不存在时抛出异常
     */
    public static MainEntityType getMainEntityType(String name) {
        // When no metadata exists for the name, a business exception carrying the name is thrown,
        // so callers can use the returned type without a null check.
        MainEntityType type = MetadataServiceHelper.getDataEntityType(name);
        if (type == null) {
            throw new KDBizException(ResManager.loadKDString("元数据{0}实体不存在。", "InvpSchemeEditPlugin_6",
                    "scmc-invp-form", new Object[] {name}));
        }
        return type;
    }

    private void addBaseDataF7Listener(String... keys) {
        // Each key must name a basedata control on this form, since getControl's result is used
        // directly as a BasedataEdit.
        for (String key : keys) {
            BasedataEdit basedataEdit = this.getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the case labels in beforeF7Select and click; a key registered here
        // but missing there is silently ignored.
        addBaseDataF7Listener("demmapping", "invlevel","consumptionmodel");
        addClickListeners("servicelevel", "invlevelcol");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String colName = e.getProperty().getName();
        // Only the first change in the set is read, and its new value is used only by the service
        // level branch.
        final ChangeData changeData = e.getChangeSet()[0];
        final Object newValue = changeData.getNewValue();
        switch (colName) {
            case "servicelevel":
                changeServiceLevel(newValue);
                break;
            case "invlevelcol":
                // The level column branch ignores the event's value and re-reads the field from
                // the model instead.
                changeColName("invlevelcol", "invlevelcolsign");
                break;
        }

    }

    private void changeServiceLevel(Object newValue) {
        // Blanking the service level also clears its coefficient so the pair never disagree; a
        // non-blank value leaves the coefficient alone because closedCallBack sets both together.
        if (StringUtils.isBlank(newValue)) {
            this.getModel().setValue("coefficient", null);
        }
    }

    private void changeColName(String colName, String colSign) {
        String val = (String)this.getModel().getValue(colName);
        // Only a blank value clears the stored column sign; other typed text is left as entered
        // and not checked against the field tree.
        if (StringUtils.isBlank(val)) {
            this.getModel().setValue(colSign, null);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        switch (source.getKey()) {
            case "servicelevel":
                clickServiceLevel();
                break;
            case "invlevelcol":
                clickSrcCol("invlevelcol");
                break;
        }
    }

    // 选择库存级次字段
    private void clickSrcCol(String colName) {
        // The field picker is built from the invp_invlevel metadata, so the chosen column always
        // refers to an inventory level property.
        MainEntityType srcEntityType = getMainEntityType("invp_invlevel");
        PropTreeBuildOption ops = new PropTreeBuildOption();
        // Only decimal and integer properties are matched, so the picker offers numeric fields
        // only.
        ops.addMatchedClassTypes(DecimalProp.class);
        ops.addMatchedClassTypes(IntegerProp.class);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(srcEntityType, ops);
        removeTreeNode(srcBillNode);
        FormShowParameter showParameter = FieldSelectorHelper.showSelectFieldForm(srcBillNode);
        // The action id is the column key itself, which is what the invlevelcol case in
        // closedCallBack listens for.
        showParameter.setCloseCallBack(new CloseCallBack(this, colName));
        this.getView().showForm(showParameter);
    }

    // 过滤不要的字段
    private void removeTreeNode(TreeNode node) {
        // Prunes the tree in place through the iterator, so removals do not break the loop.
        List<TreeNode> children = node.getChildren();
        Iterator<TreeNode> iterator = children.iterator();
        // Ids listed here are hidden from the picker at every depth, together with the billhead
        // node.
        List<String> removeFields = Arrays.asList("bos_org", "bd_warehouse", "bd_materialgroupstandard",
                "bd_materialgroupstandard", "bd_material", "materialname", "value", "plantype", "planner",
                "plangroup", "datestart", "dateend", "reorder", "ecobatch", "tgtinvdays", "dailyconsume",
                "safeinv", "max", "min", "materialattr", "operator", "reservedtype", "yield", "wastagerate",
                "wastagerateformula", "urgentinvdays", "supplytype", "supplyday", "inspectionleadtime",
                "preprocessingtime", "leadtime", "deliverytime", "postprocessingtime", "plantag");
        while (iterator.hasNext()) {
            TreeNode child = iterator.next();
            if ("billhead".equals(child.getId())) {
                iterator.remove();
            }
            if (removeFields.contains(child.getId())) { iterator.remove(); }
            // Descends into every child that has children, so matching ids nested under groups are
            // pruned too.
            if (child.getChildren() != null && !child.getChildren().isEmpty()) {
                removeTreeNode(child);
            }
        }
    }

    private void clickServiceLevel() {
        // 点击服务水平
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("invp_cus_servicelevel", false);
        // This action id must equal the case label in closedCallBack exactly, or the chosen
        // service level is dropped.
        showParameter.setCloseCallBack(new CloseCallBack(this, "chose_sevicelevel"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object data = event.getReturnData();
        // A null return value means the dialog closed without a choice, so nothing is changed.
        if (data == null) { return; }
        switch (actionId) {
            case "invlevelcol":
                // For the field picker, the return data is the id of the selected tree node,
                // passed on as text.
                callBackInvLevelCol("invlevelcol", "invlevelcolsign", data.toString());
                break;
            case "chose_sevicelevel":
                ListSelectedRowCollection rows = (ListSelectedRowCollection)data;
                // Only the first selected row is used.
                ListSelectedRow row = rows.get(0);
                Object pkValue = row.getPrimaryKeyValue();
                DynamicObject serviceLevel =
                        BusinessDataServiceHelper.loadSingleFromCache(pkValue, "invp_cus_servicelevel");
                BigDecimal level = serviceLevel.getBigDecimal("servicelevel");
                BigDecimal coefficient = serviceLevel.getBigDecimal("coefficient");
                String levelString = level.toString();
                int idx = levelString.indexOf(".");
                // Cuts the level to two decimals without rounding: for 95.4567 the dot is at index
                // 2, so substring(0, 5) gives "95.45".
                levelString = levelString.substring(0, idx + 3);
                // The value stored is non-blank text, so the propertyChanged handler leaves alone
                // the coefficient set on the next line.
                this.getModel().setValue("servicelevel", levelString);
                this.getModel().setValue("coefficient", coefficient);
                break;
        }
    }

    // 级次回调
    private void callBackInvLevelCol(String colName, String colSign, String returnCol) {
        if (org.apache.commons.lang3.StringUtils.isBlank(returnCol)) { return; }
        // The entry node, the entity root and billhead are ignored below, so only an actual field
        // pick changes the model.
        if ("entryentity".equals(returnCol)) { return; }
        IDataModel model = this.getModel();
        if (!returnCol.equals("invp_invlevel") && !returnCol.equals("billhead")) {
            MainEntityType sourceType = EntityMetadataCache.getDataEntityType("invp_invlevel");
            // The sign is set before the name. Setting the non-blank name fires changeColName,
            // which keeps the sign because it only clears on blank.
            model.setValue(colSign, FieldSelectorHelper.getFullCol(sourceType, returnCol));
            model.setValue(colName, FieldSelectorHelper.getColName(sourceType, returnCol));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "demmapping":
                beforeDemMappingSelect(e);
                break;
            case "invlevel":
                beforeInvLevelSelect(e);
                break;
            case "consumptionmodel":
                beforeSafeStockModelSelect(e);
                break;
        }
    }
    /*
    消耗模型控制
     */
    private void beforeSafeStockModelSelect(BeforeF7SelectEvent e) {
        // The plan organisation comes from createorg, and without it the picker is cancelled with
        // a tip.
        Object planOrg = this.getModel().getValue("createorg");
        if(planOrg==null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先录入计划组织。","InvpSafeStockSchemeEditPlugin_0",
                    "scmc-invp-form",new Object[0]));
            e.setCancel(true);
            return;
        }
        DynamicObject planOrgDy=(DynamicObject)planOrg;
        // Limits the list to consumption models registered for the safe stock model entity that
        // are enabled and visible to the plan organisation.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("invp_model_register",(Long)planOrgDy.getPkValue());
        QFilter qFilter = new QFilter("businessentity", "=", "invp_safestock_model");
        qFilter.and("enable", "=", InvpBaseConstants.ON);
        qFilter.and(baseDataFilter);
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    // 过滤数据对照
    private void beforeDemMappingSelect(BeforeF7SelectEvent e) {
        // 目标实体=安全库存模型 和原始实体=库存级次定义 或者 目标实体=库存级次定义 和原始实体=安全库存模型
        QFilter modelTargetFilter = new QFilter("tgtentity", "=", "invp_safestock_model");
        QFilter levelSourceFilter = new QFilter("srcentity", "=", "invp_invlevel");
        // The final filter reads: (target is the safe stock model AND source is inventory level)
        // OR (target is inventory level AND source is the safe stock model), AND enabled.
        QFilter modelToLevelFilter = modelTargetFilter.and(levelSourceFilter);
        QFilter levelTargetFilter = new QFilter("tgtentity", "=", "invp_invlevel");
        QFilter modelSourceFilter = new QFilter("srcentity", "=", "invp_safestock_model");
        QFilter levelToModelFilter = levelTargetFilter.and(modelSourceFilter);
        QFilter eitherDirectionFilter = modelToLevelFilter.or(levelToModelFilter);
        QFilter enableFilter = new QFilter("enable", "=", InvpBaseConstants.ON);
        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        // The list filter is built only from entity direction and enable status, with no
        // organisation condition.
        listShowParameter.getListFilterParameter().setFilter(eitherDirectionFilter.and(enableFilter));
    }

    // 过滤库存级次
    private void beforeInvLevelSelect(BeforeF7SelectEvent e) {
        // Uses the same plan organisation guard as the consumption model picker.
        Object planOrg = this.getModel().getValue("createorg");
        if (planOrg == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先录入计划组织。",
                        "InvpSafeStockSchemeEditPlugin_0", "scmc-invp-form", new Object[0]));
            e.setCancel(true);
            return;
        }
        DynamicObject planOrgDy = (DynamicObject)planOrg;
        // Only inventory levels shared with the plan organisation and enabled are listed.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("invp_invlevel", (Long)planOrgDy.getPkValue());
        filter.and("enable", "=", InvpBaseConstants.ON);
        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        listShowParameter.getListFilterParameter().setFilter(filter);
    }

    /**
     * 新增数据时，“计算”变灰色
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Calculation stays disabled until the record has been saved.
        this.getView().setEnable(false, "manualcalculate");
    }

    /**
     * 工具点击保存时，“计算”恢复颜色
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        if ("save".equals(operateKey) && e.getOperationResult().isSuccess()) {
            // A successful save turns calculation back on. Other operations leave it as it is.
            this.getView().setEnable(true, "manualcalculate");
        }
    }

    /**
     * 复制数据，“计算”变灰色
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // Copied data is not yet saved, so it is treated like new data.
        this.getView().setEnable(false, "manualcalculate");
    }
}
