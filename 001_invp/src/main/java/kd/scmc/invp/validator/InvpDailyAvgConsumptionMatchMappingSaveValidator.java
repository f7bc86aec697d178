/*
 * Checks, when a daily-average-consumption record is saved, that its match-dimension mapping lines
 * up with the dimensions of its inventory-level record. validate first collects the keys that
 * every entity references and loads the inventory levels, mappings and level dimensions from cache
 * into three maps, one batch per type. The per-entity check then reads only those maps.
 * checkBaseData decides whether comparing is possible, getDimensions turns the dimension rows into
 * a key-to-name map, and checkMatchCfg requires each mapping row to use up one of those keys and
 * every key to be used.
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
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvpDailyAvgConsumptionMatchMappingSaveValidator extends AbstractValidator {

    private static Log logger = LogFactory.getLog(InvpDailyAvgConsumptionMatchMappingSaveValidator.class);

    /**
     * 库存水位
     */
    private Map<Object, DynamicObject> invLevelDymMap = new HashMap<>(16);
    /**
     * 匹配维度映射
     */
    private Map<Object, DynamicObject> matchCfgDymMap = new HashMap<>(16);
    /**
     * 库存水位维度
     */
    private Map<Object, DynamicObject> dimensionDymMap = new HashMap<>(16);

    /**
     * cacheData must run before the loop, because the per-entity checks look records up in the
     * maps it fills. Missing fields only add errors to their own entity, but a reference that is
     * missing from the cache throws and stops the loop for all entities.
     */
    @Override public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;

        // 缓存基础资料
        cacheData();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 校验单据体维度匹配维度映射是否匹配库存水位维度匹配
            checkLevelToMatchCfgMapping(dataEntity);
        }
    }

    /**
     * 缓存基础资料
     */
    private void cacheData() {
        // The sets drop repeated keys when several entities share a record, and their capacity is
        // sized to the entity count.
        Set<Object> invLevelPks = new HashSet<>(dataEntities.length);
        Set<Object> matchCfgPks = new HashSet<>(dataEntities.length);
        Set<Object> dimensionPks = new HashSet<>(dataEntities.length);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();

            DynamicObject invLevel = bill.getDynamicObject("invlevel");
            DynamicObject matchCfg = bill.getDynamicObject("matchdimension");
            if (matchCfg != null) {
                matchCfgPks.add(matchCfg.getPkValue());
            }
            // The dimension key is read from the inventory level as it is carried on the bill, so
            // it is known before the level itself is loaded. A null level or dimension adds no key
            // and is reported later by checkBaseData.
            if (invLevel != null) {
                invLevelPks.add(invLevel.getPkValue());
                DynamicObject dimension = invLevel.getDynamicObject("dimension");
                if (dimension != null) {
                    dimensionPks.add(dimension.getPkValue());
                }
            }
        }
        // 需要缓存的基础资料
        // 库存水位
        invLevelDymMap = BusinessDataServiceHelper.loadFromCache(invLevelPks.toArray(), "invp_invlevel");
        // 匹配维度映射
        matchCfgDymMap = BusinessDataServiceHelper.loadFromCache(matchCfgPks.toArray(), "invp_matchmapping_config");
        // 库存水位维度
        dimensionDymMap = BusinessDataServiceHelper.loadFromCache(dimensionPks.toArray(), "msplan_plan_dimension");
    }

    /**
     * 校验匹配维度映射是否与库存水位维度对应
     *
     * @param dataEntity
     */
    private void checkLevelToMatchCfgMapping(ExtendedDataEntity dataEntity) {
        DynamicObject bill = dataEntity.getDataEntity();
        DynamicObject invLevel = bill.getDynamicObject("invlevel");
        DynamicObject matchCfg = bill.getDynamicObject("matchdimension");

        // 校验基础资料是否录入以及是否存在
        if (!checkBaseData(dataEntity, invLevel, matchCfg)) {
            return;
        }

        // 匹配维度映射
        matchCfg = matchCfgDymMap.get(matchCfg.getPkValue());

        // 库存水位维度
        DynamicObject dimension = invLevel.getDynamicObject("dimension");
        // By this point checkBaseData has confirmed that the mapping and the dimension are both in
        // the cache. This lookup and the mapping lookup above replace the bill's references with
        // the cached full records, whose entries are read next.
        dimension = dimensionDymMap.get(dimension.getPkValue());

        // 库存水位维度的维度
        // <关联对象编码，维度名称>
        Map<String, String> dimensionMap = getDimensions(dimension, dataEntity);

        // 校验匹配维度映射与维度对应关系
        checkMatchCfg(dataEntity, matchCfg, dimensionMap);
    }

    /**
     * 基础数据校验
     *
     * @param dataEntity
     * @param invLevel
     * @param matchCfg
     * @return true:需要继续校验维度对应关系，false:不需要继续校验
     */
    private boolean checkBaseData(ExtendedDataEntity dataEntity, DynamicObject invLevel, DynamicObject matchCfg) {
        // Both required references are checked before returning, so a bill missing both gets two
        // messages rather than one.
        boolean missing = false;
        if (invLevel == null) {
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("请录入库存水位信息。",
                            "InvpSafeStockSaveValidator_0",
                            "scmc-invp-form",
                            new Object[0]));
            missing = true;
        }
        if (matchCfg == null) {
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("请录入匹配维度映射。",
                            "InvpSafeStockSaveValidator_1",
                            "scmc-invp-form",
                            new Object[0]));
            missing = true;
        }
        if (missing) {
            return false;
        }
        // 校验基础资料是否存在
        if (invLevelDymMap.get(invLevel.getPkValue()) == null) {
            // Unlike an empty field, a reference that cannot be loaded is treated as a data fault.
            // The exception ends validation for every entity, not just this one.
            throw new KDBizException(
                    ResManager.loadKDString("数据异常，没有查寻到对应的库存水位信息。",
                            "InvpSafeStockSaveValidator_2",
                            "scmc-invp-form",
                            new Object[0]));
        }
        if (matchCfgDymMap.get(matchCfg.getPkValue()) == null) {
            throw new KDBizException(
                    ResManager.loadKDString("数据异常，没有查寻到对应的匹配维度映射。",
                            "InvpSafeStockSaveValidator_3",
                            "scmc-invp-form",
                            new Object[0]));
        }
        // 库存水位维度
        DynamicObject dimension = invLevel.getDynamicObject("dimension");
        // The dimension is checked only after both references exist. A level without a dimension
        // is reported for its own entity and skips the mapping comparison.
        if (dimension == null) {
            addErrorMessage(dataEntity,
                    String.format(
                            ResManager.loadKDString("编码为“%s”的库存水位信息的库存水位维度不能为空，请检查后重新录入。",
                                    "InvpSafeStockSaveValidator_4",
                                    "scmc-invp-form",
                                    new Object[0]),
                            invLevel.getLocaleString("number")));
            return false;
        }
        // 校验维度是否存在
        if (dimensionDymMap.get(dimension.getPkValue()) == null) {
            throw new KDBizException(
                    ResManager.loadKDString("数据异常，没有查寻到对应的库存水位维度。",
                            "InvpSafeStockSaveValidator_5",
                            "scmc-invp-form",
                            new Object[0]));
        }
        // This returns true only when both references and the level's dimension are set and all
        // three were found in the cache.
        return true;
    }

    /**
     * 校验匹配维度映射与维度对应关系
     *
     * @param dataEntity
     * @param matchCfg
     * @param dimensionMap 关联对象编码，维度名称
     */
    private void checkMatchCfg(ExtendedDataEntity dataEntity, DynamicObject matchCfg, Map<String, String> dimensionMap) {

        DynamicObject targetEntity = matchCfg.getDynamicObject("tgtentity");
        // 匹配实体字段
        String fieldKey = "";
        // 匹配实体字段名称
        String fieldKeyName = "";
        // The mapping's target entity decides which side of each row names the inventory-level
        // field. When the target is invp_invlevel, the target field key is used; otherwise the
        // source field key is used. The matching label goes into the messages.
        if ("invp_invlevel".equals(targetEntity.get("number"))) {
            fieldKey = "tgtmatchfieldkey";
            fieldKeyName = ResManager.loadKDString("目标实体字段",
                    "InvpSafeStockSaveValidator_6",
                    "scmc-invp-form",
                    new Object[0]);
        } else {
            fieldKey = "srcmatchfieldkey";
            fieldKeyName = ResManager.loadKDString("来源实体字段",
                    "InvpSafeStockSaveValidator_7",
                    "scmc-invp-form",
                    new Object[0]);
        }

        // 尚未匹配的维度
        Set<String> dimensions = new HashSet<>(dimensionMap.keySet());
        // 匹配维度映射中已配置的实体字段
        Set<String> levelFields = new HashSet<>(16);
        // dimensions starts as all dimension keys and shrinks as rows match; whatever remains
        // after the loop is unmapped.
        DynamicObjectCollection matchEntry = matchCfg.getDynamicObjectCollection("matchentry");
        // Rows are numbered from 1 in the messages. Duplicates are caught on the raw field key
        // before any prefix is stripped, so entryentity.x and x are not seen as the same key here.
        // The later of the two then fails the removal below and gets the not-a-dimension message
        // instead.
        for (int i = 0; i < matchEntry.size(); i++) {
            DynamicObject entry = matchEntry.get(i);
            // 匹配实体字段
            String matchEntryKey = entry.getString(fieldKey);
            // 防止实体字段重复配置
            if (!levelFields.add(matchEntryKey)) {
                addErrorMessage(dataEntity,
                        String.format(
                                ResManager.loadKDString("匹配维度映射分录第%1$s行，%2$s不能重复，请检查后重新录入。",
                                        "InvpSafeStockSaveValidator_11",
                                        "scmc-invp-form",
                                        new Object[0]),
                                (i + 1), fieldKeyName));
            } else {
                // A key containing entryentity has everything up to its first dot dropped, so
                // entryentity.abc becomes abc and can be compared with association-object numbers.
                // If there is no dot, the key stays unchanged.
                if (matchEntryKey.contains("entryentity")) {
                    matchEntryKey = matchEntryKey.substring(matchEntryKey.indexOf(".") + 1);
                }
                // The removal fails both for a field that is not a dimension and for one that an
                // earlier row already matched under a different raw key.
                if (!dimensions.remove(matchEntryKey)) {
                    addErrorMessage(dataEntity,
                            String.format(
                                    ResManager.loadKDString("匹配维度映射分录第%1$s行，%2$s必须为库存水位信息中的水位维度字段，请检查后重新录入。",
                                            "InvpSafeStockSaveValidator_8",
                                            "scmc-invp-form",
                                            new Object[0]),
                                    (i + 1), fieldKeyName));
                }
            }
        }

        // Each dimension left over gets its own message, named by its dimension name. For example,
        // with keys {A, B, C} and rows entryentity.A and B, both A and B are removed, C remains,
        // and one message names C.
        for (String dimension : dimensions) {
            String dimensionName = dimensionMap.get(dimension);
            addErrorMessage(dataEntity,
                    String.format(
                            ResManager.loadKDString("库存水位信息的水位维度“%1$s”必须在匹配维度映射中配置，请检查后重新录入。",
                                    "InvpSafeStockSaveValidator_9",
                                    "scmc-invp-form",
                                    new Object[0]),
                            dimensionName));
        }

    }

    /**
     * 获取库存水位维度的维度
     *
     * @param dimension
     * @param dataEntity
     * @return key是分录关联对象编码，value是分录维度名称
     */
    private Map<String, String> getDimensions(DynamicObject dimension, ExtendedDataEntity dataEntity) {
        DynamicObjectCollection dimensions = dimension.getDynamicObjectCollection("entryentity");
        // 维度的值集合
        Map<String, String> signToNameMap = new HashMap<>();
        // Rows with no association object are reported with their 1-based row number and left out
        // of the map, so they are neither required nor matchable in checkMatchCfg.
        for (int i = 0; i < dimensions.size(); i++) {
            DynamicObject row = dimensions.get(i);
            DynamicObject associationObject = row.getDynamicObject("associationobject");
            if (associationObject == null) {
                addErrorMessage(dataEntity,
                        String.format(ResManager.loadKDString(
                                "编码为“%1$s”的库存水位维度,分录第%2$s行关联对象不能为空，请检查后重新录入。",
                                "InvpSafeStockSaveValidator_10",
                                "scmc-invp-form",
                                new Object[0]),
                                dimension.getLocaleString("number"),
                                (i + 1)));
            } else {
                // The association object's number is the key that mapping rows are compared
                // against. Rows for bd_materialgroupstandard are skipped, so that dimension need
                // not appear in the mapping.
                String entityKey = associationObject.getString("number");
                // 跳过物料分类标准维度
                if (!"bd_materialgroupstandard".equals(entityKey)) {
                    String dimensionName = row.getString("dimensionname");
                    // If two rows share an association object, the later row's name replaces the
                    // earlier one, and the key is required only once.
                    signToNameMap.put(entityKey, dimensionName);
                }
            }
        }
        return signToNameMap;
    }
}
