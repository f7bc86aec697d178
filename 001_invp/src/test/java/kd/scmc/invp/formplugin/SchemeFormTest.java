package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

/** J01: the plan scheme form. */
class SchemeFormTest {

    @Test
    void newSchemeStartsWithDemandDateRowAndPickersNeedThePlanOrg() {
        FormView view = Host.openForm("invp_scheme");

        assertEquals(1, view.getModel().getEntryRowCount("demprientry"));
        assertEquals("demanddate", view.getModel().getValue("demcolsign", 0));
        assertNull(view.pick("invlevel", -1));
        assertTrue(view.getNotifications().get(0).startsWith("tip: "), view.getNotifications().toString());
    }
}
