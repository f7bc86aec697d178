/*
 * Formula function that resolves an organization id from three ids: owner, inventory organization
 * and requesting organization. call parses the arguments to longs, and getValue returns the owner
 * if it is non-zero. Otherwise getValue looks up delegation relations of the inventory org and
 * resolves an org through calStrategyOrgId. calStrategyOrgId returns the org itself when it passes
 * the function check, or its nearest superior. getInstance builds a new instance per expression
 * context, and the constructor does not use the context.
 */
package kd.scmc.invp.business.func;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 查找根据实物所属组织查找业务组织
 * GetRelationOrg(<根据此字段找业务组织/物料所属组织>,<库存组织>,<收货组织>)
 */
public class GetRelationOrg implements BOSUDFunction {

    public GetRelationOrg() {
    }

    public GetRelationOrg(ExpressionContext expContext) {

    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext expContext) {
        return new GetRelationOrg(expContext);
    }

    @Override
    public String getName() {
        return "GetRelationOrg";
    }

    @Override
    public Object call(Object... objects) {
        // Each argument goes through toString and then parseLong, so numbers and numeric strings
        // both work; all three arguments must be present and non-null.
        Long owner = Long.parseLong(objects[0].toString());
        Long recorg = Long.parseLong(objects[1].toString());
        Long reqorg = Long.parseLong(objects[2].toString());
        return getValue(owner, recorg, reqorg);
    }

    /**
     * @param realOwner   所有者ID
     * @param realRecorgId 入库组织ID
     * @param realReqorgId 需求组织ID
     */
    private Long getValue(long realOwner, long realRecorgId, long realReqorgId) {

        // A non-zero owner is returned as is, with no lookup.
        if (realOwner != 0) {
            return realOwner;
        }

        // Trace with owner 0 and recorg 100. If the relation lookup for 100 returns no data or an
        // empty list, the result is calStrategyOrgId(100). If it lists delegation orgs, the
        // requesting org is resolved instead.
        if (realRecorgId != 0) {
            // 获取当前库存组织的委托单元组织
            Map<String, Object> relationMap = getDelegationOrgList(realRecorgId);
            if (relationMap == null || relationMap.isEmpty() || relationMap.get("data") == null) {
                return calStrategyOrgId(realRecorgId);
            } else if (relationMap.get("data") != null) {
                List<HashMap<String, Object>> orgList = (ArrayList<HashMap<String, Object>>) relationMap.get("data");
                if (orgList.isEmpty()) {
                    return calStrategyOrgId(realRecorgId);
                } else {
                    return calStrategyOrgId(realReqorgId);
                }
            }
        }
        // Reached only when both owner and inventory org are zero, because each branch above
        // returns.
        return 0L;
    }


    /**
     * 获取库存组织的委托单元组织
     * @param orgId 库存组织
     * @return 委托组织信息
     */
    private static Map<String, Object> getDelegationOrgList(Long orgId) {
        // Asks for relations from the given org in one view type to orgs of another, in the toorg
        // direction; the list sits under the data key of the result.
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(orgId);
        // 库存组织
        param.setFromViewType("05");
        // 委托单元组织可视
        param.setToViewType("10");
        param.setDirectViewType("toorg");
        return OrgUnitServiceHelper.getOrgRelation(param);
    }

    /**
     * Takes either a literal id or a field name. "123" and "0" are parsed directly; anything else
     * is read from the row, and a missing, null or zero value gives 0.
     */
    private static Long getRealId(String field, Row data) {
        long realId = 0;
        field = field.trim();
        if (field != null && (field.matches("[1-9]+[0-9]*") || "0".equals(field))) {
            return Long.parseLong(field);
        }
        if (field != null && data != null && data.get(field) != null) {
            realId = data.getLong(field);
            if (realId != 0) {
                return realId;
            }
        }
        return 0L;
    }

    /**
     * 计算业务组织
     */
    public Long calStrategyOrgId(long orgId) {
        // 若orgid组织本身有账簿核算权限
        boolean hasAccountBiz = OrgUnitServiceHelper.checkOrgFunction(orgId, "10");
        // An org that passes the check is its own result. Otherwise the nearest superior under the
        // same view type is used, or 0 when none is found.
        if (hasAccountBiz) {
            return orgId;
        }
        // 查找最近的上级组织
        Map<Long, Long> orgParentMap = OrgUnitServiceHelper.getDirectSuperiorOrg("10", Collections.singletonList(orgId));
        if (orgParentMap == null || orgParentMap.isEmpty()) {
            // 没找到上级组织
            return 0L;
        }
        // orgParentMap的entry为<orgId,最近父组织Id>
        return orgParentMap.entrySet().stream().findFirst().get().getValue();
    }

}
