/*
 * Rejects enabling a match-mapping configuration when an enabled configuration outside the current
 * batch already links the same target entity to the same source entity. preparePropertys makes
 * sure the entity references and the enable flag are loaded before validate runs. validate hands
 * off to enableValidate, which collects the batch's entity numbers and ids and queries enabled
 * invp_matchmapping_config rows that match them. It then groups the rows by target and flags each
 * batch record whose exact target/source pair is found.
 */
package kd.scmc.invp.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 匹配映射配置启用校验器
 */ 
public class InvpEnableValidator extends AbstractValidator { 
 
    @Override 
    public Set<String> preparePropertys() { 
        // 设置校验器需要预加载的属性，校验器中可以直接获取DataEntity的值 
        Set<String> set = super.preparePropertys(); 
        // enableValidate reads the number of tgtentity and srcentity from each record, so both
        // must stay in this preload set.
        set.add("tgtentity"); 
        set.add("srcentity"); 
        set.add("enable");
        return set; 
 
    } 
 
    @Override 
    public void validate() { 
            enableValidate();
    } 
 
    /**
     * 目标实体和源实体相同的数据只允许一条启用记录
     */
    private void enableValidate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        int dataEntityLen = dataEntities.length;
        // Target and source numbers go into separate sets, so the query below matches any batch
        // target combined with any batch source, not only the exact pairs; the map built
        // afterwards narrows this down.
        Set<String> srcEntities = new HashSet<>(dataEntityLen);
        Set<String> tgtEntities = new HashSet<>(dataEntityLen);
        Set<Object> pkValues = new HashSet<>(dataEntityLen);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject matchConfig = dataEntity.getDataEntity();
            srcEntities.add(matchConfig.getDynamicObject("srcentity").getString("number"));
            tgtEntities.add(matchConfig.getDynamicObject("tgtentity").getString("number"));
            pkValues.add(dataEntity.getBillPkId());
        }
        QFilter qFilter = new QFilter("enable", "=","1");
        // Excluding the batch's own ids keeps a record that is already enabled from matching
        // itself in the query result.
        qFilter.and(new QFilter("tgtentity", "in", tgtEntities))
                .and(new QFilter("srcentity", "in", srcEntities))
                .and(new QFilter("id","not in",pkValues));
        DynamicObjectCollection enabledConfigs = QueryServiceHelper.query("invp_matchmapping_config",
                "id,tgtentity.number as tgtentity,srcentity.number as srcentity",
                qFilter.toArray());
        // Groups query rows as target number to a set of source numbers, e.g. rows (T1,S1) and
        // (T1,S2) give T1 -> {S1,S2}.
        Map<String,Set<String>> tgtEntity2SrcEntity = new HashMap<>(dataEntities.length);
        for (DynamicObject enabledConfig : enabledConfigs) {
            String queryTgtEntity = enabledConfig.getString("tgtentity");
            String querySrcEntity = enabledConfig.getString("srcentity");
            Set<String> storedSrcEntities = tgtEntity2SrcEntity.getOrDefault(queryTgtEntity, new HashSet<>());
            storedSrcEntities.add(querySrcEntity);
            tgtEntity2SrcEntity.put(queryTgtEntity,storedSrcEntities);

        }
        if (!tgtEntity2SrcEntity.isEmpty()) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                String tgtEntityStr = dataEntity.getDataEntity().getDynamicObject("tgtentity").getString("number");
                String srcEntityStr = dataEntity.getDataEntity().getDynamicObject("srcentity").getString("number");
                Set<String> srcEntitySet = tgtEntity2SrcEntity.get(tgtEntityStr);
                // Only an exact pair counts: with T1 -> {S1,S2} in the map, a record with T1/S3
                // passes and one with T1/S2 gets the error.
                if (srcEntitySet!=null && srcEntitySet.contains(srcEntityStr)) {
                    addErrorMessage(dataEntity,ResManager.loadKDString("存在已启用且目标实体和源实体相同的数据，请先禁用。",
                            "InvpEnableValidator_0", "scmc-invp-form"));
                }
            }
        }

    }

   
}
