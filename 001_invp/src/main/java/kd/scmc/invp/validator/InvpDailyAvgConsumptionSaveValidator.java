/*
 * On save, checks that each statistics-period row starts before it ends and that the rows' weight
 * factors add up to exactly one. Problems are added as errors on the entity rather than stopping
 * the operation.
 */
package kd.scmc.invp.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.lang3.math.NumberUtils;

public class InvpDailyAvgConsumptionSaveValidator extends AbstractValidator {

    @Override public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 校验统计周期分录
            checkMatchEntry(dataEntity);
        }
    }

    private void checkMatchEntry(ExtendedDataEntity dataEntity) {
        DynamicObject bill = dataEntity.getDataEntity();
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("matchentry");

        BigDecimal sum = new BigDecimal(0);

        // Every row whose begin day is not below its end day adds its own message, so several bad
        // rows repeat the same text.
        for (DynamicObject row : rows) {
            // 日均耗用 → 统计周期 → 统计周期分录 → 权数 所有的权数之和 必须等于1
            sum = sum.add(row.getBigDecimal("factor"));

            // 周期天数 累计  开始天数需要小于结束天数
            Integer start = row.getInt("begindate");

            Integer end = row.getInt("enddate");

            if (NumberUtils.compare(start, end) >= 0) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("开始天数需小于结束天数。",
                                "InvpDailyAvgConsumptionSaveValidator_1",
                                "scmc-invp-form",
                                new Object[0]));
            }
        }

        // compareTo ignores scale, so 1.00 passes. For example, 0.5 + 0.3 + 0.2 gives 1.0 and
        // passes, while an empty entry leaves the sum at 0 and fails.
        if ((sum.compareTo(BigDecimal.ONE)) != 0) {
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("统计周期权数之和必须等于1。",
                            "InvpDailyAvgConsumptionSaveValidator_0",
                            "scmc-invp-form",
                            new Object[0]));
        }

    }

}
