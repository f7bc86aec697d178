/*
 * Sets up a smart calculation configuration bound to one inventory level and filters its pickers
 * by that level. On a new record, the level id comes from the form's custom parameter invlevelid
 * and is loaded into the invlevel field. The calculation rule picker is narrowed by that level's
 * plan organisation and main plan type. The query schema picker is also narrowed by the level's
 * dimension. Both pickers expect invlevel to be filled before they open.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.invp.common.helper.FormUtil;
import kd.scmc.invp.common.helper.ModelFilterHelper;

/**
 * 智能计算配置编辑界面
 */
public class InvpSmartCalcCfgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The keys registered here must match the cases in beforeF7Select.
        FormUtil.addF7Listener(this, "calcrulecfg", "queryschema");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        switch (fieldKey) {
            case "calcrulecfg":
                beforeF7WithCalcRule(evt, "invp_calrulecfg");
                break;
            case "queryschema":
                beforeF7WithQuerySchema(evt, "invp_queryschema");
                break;
        }
    }


    private void beforeF7WithCalcRule(BeforeF7SelectEvent evt, String entityType) {
        // The level object holds createorg and mainplantype, which are the two fields loaded in
        // createNewData and the only ones read here.
        DynamicObject invlevel = (DynamicObject)this.getModel().getValue("invlevel");
        DynamicObject planOrgDy = invlevel.getDynamicObject("createorg");
        String plantype = invlevel.getString("mainplantype");
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter(entityType, (Long)planOrgDy.getPkValue());
        filter.and("plantype", "=", plantype);
        // Only rules for the level's organisation scope and main plan type are offered.
        evt.addCustomQFilter(filter);

    }

    private void beforeF7WithQuerySchema(BeforeF7SelectEvent evt, String entityType) {
        DynamicObject invlevel = (DynamicObject)this.getModel().getValue("invlevel");
        // The dimension is not among the fields loaded in createNewData, so the full level object
        // is loaded before it is read.
        invlevel = ModelFilterHelper.loadFullDym(invlevel);
        DynamicObject planOrgDy = invlevel.getDynamicObject("createorg");
        String plantype = invlevel.getString("mainplantype");
        DynamicObject levelDimension = invlevel.getDynamicObject("dimension");
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter(entityType, (Long)planOrgDy.getPkValue());
        filter.and("plantype", "=", plantype);
        // Query schemas must belong to the same level dimension as the inventory level.
        filter.and("leveldimension", "=", levelDimension.getPkValue());
        evt.addCustomQFilter(filter);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // Only add-new opens build data here; edit and view keep the stored record.
        if (OperationStatus.ADDNEW.equals(showParameter.getStatus())) {
            DynamicObject dataEntity = new DynamicObject(this.getModel().getDataEntityType());
            // The opening form must pass invlevelid as a Long.
            Long invlevelid = (Long)this.getView().getFormShowParameter().getCustomParam("invlevelid");
            DynamicObject invlevelDym =
                BusinessDataServiceHelper.loadSingle(invlevelid, "invp_invlevel", "createorg,mainplantype");
            dataEntity.set("invlevel", invlevelDym);
            // Replaces the default new data entity with the one that carries the inventory level.
            e.setDataEntity(dataEntity);
        }
    }

}
