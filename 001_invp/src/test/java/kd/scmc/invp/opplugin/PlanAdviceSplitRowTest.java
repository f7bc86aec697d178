/*
 * Opens a saved invp_plan_advice bill in a form view and splits its first entry row with the
 * splitrow action. It then checks the resulting qty and confirmqty columns, or the notification
 * that refuses the split. adviceWithRow gives the row a new measure unit of precision 2 as its
 * base unit, which fixes the scale at which split amounts are rounded.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.scmc.invp.TestData;
import org.junit.jupiter.api.Test;

/** A user splits a plan advice row. */
class PlanAdviceSplitRowTest {

    private FormView adviceWithRow(Object qty, Object confirmQty) {
        long unit = TestData.save("bd_measureunits", "number", "U" + System.nanoTime(), "precision", 2);
        DynamicObject advice = TestData.record("invp_plan_advice", "billno", "PA" + System.nanoTime());
        row(advice, "entryentity", "baseunit", unit, "qty", qty, "confirmqty", confirmQty);
        return Host.openForm("invp_plan_advice", TestData.saved(advice).getPkValue());
    }

    private static List<BigDecimal> column(FormView view, String field) {
        // stripTrailingZeros makes the comparison ignore the stored scale, because
        // BigDecimal.equals also compares scale.
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getBigDecimal(field).stripTrailingZeros()).toList();
    }

    @Test
    void splittingTenIntoThreeRoundsDownAtTheUnitPrecisionAndPutsTheRestOnTheLastRow() {
        FormView view = adviceWithRow(new BigDecimal("10"), new BigDecimal("7"));

        // Splitting row 0 with count 2 leaves three rows. 10 / 3 rounds down to 3.33 on the first
        // two rows, and the last row takes 10 − 2 × 3.33 = 3.34. The confirmed 7 gives 2.33, 2.33
        // and 2.34 in the same way.
        view.splitRow("splitrow", "entryentity", 0, 2);

        assertEquals(List.of(new BigDecimal("3.33"), new BigDecimal("3.33"), new BigDecimal("3.34")), column(view, "qty"));
        assertEquals(List.of(new BigDecimal("2.33"), new BigDecimal("2.33"), new BigDecimal("2.34")), column(view, "confirmqty"));
    }

    @Test
    void splittingARowWithoutQuantityIsRefused() {
        FormView view = adviceWithRow(null, new BigDecimal("7"));

        view.splitRow("splitrow", "entryentity", 0, 2);

        assertEquals(List.of("error: 选中的行未填写数量, 拆分行数量字段无法计算。"), view.getNotifications());
        // The refused split leaves the single original row in place.
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
    }
}
