/*
 * Before the enable operation runs, it blocks enabling two or more selected match configurations
 * that share the same target and source entity.
 */
package kd.scmc.invp.formplugin.list;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InvpMatchConfigListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        //校验启用 不支持同时启用 多个源实体中选同一个目标实体的数据
       if ("enable".equals(operateKey)){

            // The selection comes from the operation arguments, so it reflects the rows being
            // enabled.
            ListSelectedRowCollection selectedRowCollection = args.getListSelectedData();
            int len = selectedRowCollection.size();
            // Entity numbers are loaded for the selected ids. Each pair is joined as target/source
            // so that identical pairs collapse to one set entry.
            DynamicObjectCollection selectedDatas = QueryServiceHelper.query("invp_matchmapping_config","id,tgtentity.number as tgtentity, srcentity.number as srcentity", new QFilter("id", QCP.in,selectedRowCollection.getPrimaryKeyValues()).toArray());
            Set<String> tgtAndSrcEntity = new HashSet<>(len);

            for (DynamicObject selectedData : selectedDatas) {
                tgtAndSrcEntity.add(selectedData.getString("tgtentity") + "/" + selectedData.getString("srcentity"));
            }
            //目标实体与源实体都相同的
            if (tgtAndSrcEntity.size() < len){
                 getView().showTipNotification(ResManager.loadKDString("不能同时启用多条目标实体和源实体相同的数据，请重新选择数据。", "InvpMatchConfigListPlugin_0", "scmc-invp-form", new Object[0]));
                 args.setCancel(true);

            }
       }

    }

}
