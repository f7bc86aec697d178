package kd.scmc.invp.formplugin;

import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

/** J47 safe-stock scheme, J50 daily-average-consumption scheme, J63 schedule scheme. */
class CalcSchemeFormTest {

    @Test
    void safeStockSchemePickersNeedThePlanOrgAndTheServiceLevelIsCutToTwoDecimals() {
        FormView view = Host.openForm("invp_safestock_scheme");
        assertFalse(view.isEnabled("manualcalculate"));
        assertNull(view.pick("invlevel", -1));
        assertEquals(List.of("tip: 请先录入计划组织。"), view.getNotifications());

        long org = save("bos_org", "number", "SS-O", "enable", "1");
        long level = save("invp_invlevel", "number", "SS-L1", "createorg", org);
        long disabled = save("invp_invlevel", "number", "SS-L2", "createorg", org, "enable", "0");
        long model = save("invp_model_register", "number", "SS-M1", "createorg", org, "businessentity", "invp_safestock_model");
        long dacModel = save("invp_model_register", "number", "SS-M2", "createorg", org, "businessentity", "invp_dac_model");
        long mapping = save("invp_matchmapping_config", "number", "SS-P1", "srcentity", "invp_invlevel", "tgtentity", "invp_safestock_model");
        long dacMapping = save("invp_matchmapping_config", "number", "SS-P2", "srcentity", "invp_dac_model", "tgtentity", "invp_invlevel");
        view.setValue("createorg", org);
        List<Object> levels = ids(view.pick("invlevel", -1));
        assertTrue(levels.contains(level) && !levels.contains(disabled), levels.toString());
        List<Object> models = ids(view.pick("consumptionmodel", -1));
        assertTrue(models.contains(model) && !models.contains(dacModel), models.toString());
        List<Object> mappings = ids(view.pick("demmapping", -1));
        assertTrue(mappings.contains(mapping) && !mappings.contains(dacMapping), mappings.toString());

        long serviceLevel = save("invp_cus_servicelevel", "number", "SS-V", "servicelevel", new BigDecimal("0.9567"),
                "coefficient", new BigDecimal("1.71"));
        view.click("servicelevel");
        ListView list = (ListView) view.child();
        list.select(serviceLevel);
        list.returnDataToParent(list.getSelectedRows());
        list.close();
        assertEquals("0.95", view.getModel().getValue("servicelevel"));
        assertEquals(0, new BigDecimal("1.71").compareTo((BigDecimal) view.getModel().getValue("coefficient")));
        view.setValue("servicelevel", "");
        assertNull(view.getModel().getValue("coefficient"));
    }

    private static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
