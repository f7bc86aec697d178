/*
 * Fills default values on converted target bills after field mapping. Each bill of the target main
 * entity is collected and the whole batch goes to the pm PurApplyService batchSetPRDefValue
 * service. A currency is then copied back onto any bill that still lacks one, matched by
 * organization. Finally the same bill list goes to ReqApplyBillHelper. The service must run first
 * because setBillCurrency reads the list it returns, and the helper runs after currency has been
 * filled.
 */
package kd.scmc.invp.formplugin.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.invp.common.helper.ReqApplyBillHelper;

public class calDefaultValue extends AbstractConvertPlugIn {


    /**
     * 计算默认值
     *
     * @param e 字段映射后事件参数
     */
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        String tgtMainType = getTgtMainType().toString();
        // Only data entities of the target main entity are returned; billList holds the objects
        // from getDataEntity, so the service, setBillCurrency and the helper all act on those same
        // objects.
        ExtendedDataEntity[] entities = entitySet.FindByEntityKey(tgtMainType);
        List<DynamicObject> billList = new ArrayList<>(entities.length);
        for (ExtendedDataEntity dataEntity : entities) {
            DynamicObject bill = dataEntity.getDataEntity();
                billList.add(bill);
        }
        //请购单 设置单据默认值
        List<DynamicObject> billWithCurrencyList = (List<DynamicObject>) DispatchServiceHelper.invokeBizService("scmc", "pm", "PurApplyService",
                "batchSetPRDefValue", new Object[]{ billList });
        // The service result is cast to a list of bills; setBillCurrency reads only org and
        // currency from each element, so the returned list must carry both.
        setBillCurrency(entities, billWithCurrencyList);
        e.setTargetExtDataEntitySet(entitySet);
        //重组请购单各字段取值逻辑，计算默认值
        ReqApplyBillHelper.calDefaultReqApplyLogical(billList);
    }

    /**
     * Bills that already have a currency are left alone. For a bill without one, the returned list
     * is scanned and the currency of the first element with the same org primary key is taken. For
     * example, a bill of org 100 against returned orgs 200 then 100 takes the second element's
     * currency. With no org match the currency stays null.
     */
    private void setBillCurrency(ExtendedDataEntity[] entities, List<DynamicObject> billWithCurrencyList) {
        for (ExtendedDataEntity dataEntity : entities) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObject currency = bill.getDynamicObject("currency");
            if (Objects.isNull(currency)) {
                Object botpOrgId = bill.getDynamicObject("org").getPkValue();
                for (DynamicObject billWithCurrency : billWithCurrencyList) {
                    Object billCurrencyOrgId = billWithCurrency.getDynamicObject("org").getPkValue();
                    if (botpOrgId.equals(billCurrencyOrgId)) {
                        bill.set("currency", billWithCurrency.getDynamicObject("currency"));
                        break;
                    }
                }
            }
        }
    }
}
