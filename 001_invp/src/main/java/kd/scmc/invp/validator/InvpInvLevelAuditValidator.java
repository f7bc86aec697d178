/*
 * During the audit and enable operations, stops a type-A plan strategy (invp_invlevel) from being
 * approved when its creating organization already has one that is audited (status C) and enabled.
 * validate first loads every such existing record into a map of organization id to strategy id. It
 * then walks the batch: a type-A record whose organization is already in the map gets an error,
 * otherwise its organization is added. A second type-A record for the same organization in the
 * same batch is therefore also rejected.
 */
package kd.scmc.invp.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计划策略审核时校验：同一创建组织已存在已审核且可用的计划策略数据
 */
public class InvpInvLevelAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        List<ExtendedDataEntity> dataEntityList = new ArrayList<>(Arrays.asList(this.dataEntities));
        String operateKey = this.getOperateKey();
        // An empty batch returns before any query is made.
        if (dataEntityList.size() == 0) {
            return;
        }

        // 当前只校验A类计划策略
        if ("audit".equals(operateKey) || "enable".equals(operateKey)) {
            // Other operation keys skip the check entirely; these filters select type-A rows with
            // status C and enable set.
            QFilter[] qFilters = new QFilter[3];
            qFilters[0] = new QFilter("type", "=", "A");
            qFilters[1] = new QFilter("status", "=", "C");
            qFilters[2] = new QFilter("enable", "=", '1');

            // 某个组织已在列表存在审核数据，后续不让再审核该组织数据。
            Map<Long, Long> orgToLevelId = new HashMap<>(16);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("InvpInvLevelSaveValidator",
                    "invp_invlevel", "id,number,createorg,createorg.name,type,status,enable,ctrlstrategy",
                    qFilters, null)) {
                Long createorg;
                Long id;
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    // A row with no createorg is stored under 0, so all such rows share one key.
                    createorg = 0L;
                    if (row.get("createorg") != null) {
                        createorg = row.getLong("createorg");
                    }
                    // Only the first id seen for an organization is kept; later rows for it are
                    // skipped.
                    if (orgToLevelId.get(createorg) != null) {
                        continue;
                    }
                    id = 0L;
                    if (row.get("id") != null) {
                        id = row.getLong("id");
                    }
                    orgToLevelId.put(createorg, id);
                }
            }

            for (ExtendedDataEntity extendedDataEntity : dataEntityList) {
                StringBuilder errorMessage = new StringBuilder();
                DynamicObject invLevel = extendedDataEntity.getDataEntity();
                // Each record is checked by its own type; only type A is.
                if (!"A".equals(invLevel.getString("type"))) {
                    continue;
                }
                DynamicObject createOrg = (DynamicObject) invLevel.get("createorg");
                Long createOrgId = 0L;
                if (createOrg != null) {
                    createOrgId = createOrg.getLong("id");
                }
                // Without a createorg, createOrgId stays 0 and the null guard prevents an error,
                // so the else branch records the record under key 0 instead.
                if (createOrg != null && orgToLevelId.get(createOrgId) != null) {
                    errorMessage.append(ResManager.loadKDString("创建组织：【", "InvpInvLevelSaveValidator_20", "scmc-invp-form"))
                    .append(createOrg.getString("name"))
                    .append(ResManager.loadKDString("】已存在数据状态为[已审核]，使用状态为[可用]的数据。", "InvpInvLevelSaveValidator_23", "scmc-invp-form"));
                    this.addErrorMessage(extendedDataEntity, errorMessage.toString());
                } else {
                    // Registering the record makes a later batch record with the same organization
                    // fail, e.g. two new type-A records for org 100: the first passes and is put,
                    // the second gets the error.
                    orgToLevelId.put(createOrgId, invLevel.getLong("id"));
                }
            }
        }
    }
}
