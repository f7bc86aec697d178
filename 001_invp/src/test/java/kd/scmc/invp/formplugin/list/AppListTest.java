/*
 * Checks lists that are narrowed by the app they are opened in: inventory levels by type, and
 * field mappings and model registers by owning app. Records are saved with nanoTime numbers and
 * compared by primary key through RecordListTest.ids. The app helper reuses a stored app of the
 * same number, so repeated calls for "invp" or "mrp" share one id.
 */
package kd.scmc.invp.formplugin.list;

import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.scmc.invp.formplugin.list.RecordListTest.ids;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Lists that show only the records of the app they are opened in. */
class AppListTest {

    @Test
    void inventoryLevelsOfMrpAreTheSafeStockType() {
        long safeStock = save("invp_invlevel", "number", "LV-A-" + System.nanoTime(), "type", "A");
        long planning = save("invp_invlevel", "number", "LV-B-" + System.nanoTime(), "type", "B");

        // Type A levels appear only in the MRP list, and type B levels only in the invp list.
        List<Object> mrp = ids(Host.openList("invp_invlevel", "MRP").getRows());
        List<Object> invp = ids(Host.openList("invp_invlevel", "invp").getRows());

        assertTrue(mrp.contains(safeStock) && !mrp.contains(planning), mrp.toString());
        assertTrue(invp.contains(planning) && !invp.contains(safeStock), invp.toString());
    }

    @Test
    void fieldMappingsOpenedInInvpAreThoseOfInvp() {
        long own = save("sbs_billfieldmapping", "number", "FM-" + System.nanoTime(), "bizapp", app("invp"));
        long other = save("sbs_billfieldmapping", "number", "FM-" + System.nanoTime(), "bizapp", app("mrp"));

        List<Object> inInvp = ids(Host.openList("sbs_billfieldmapping", "invp").getRows());
        List<Object> inMrp = ids(Host.openList("sbs_billfieldmapping", "mrp").getRows());

        assertTrue(inInvp.contains(own), inInvp.toString());
        assertFalse(inInvp.contains(other));
        // Opened in mrp, the list shows both mappings, so only the invp list drops the other app's
        // record.
        assertTrue(inMrp.containsAll(List.of(own, other)));
    }

    @Test
    void modelRegistersAreThoseOfTheAppTheListIsOpenedIn() {
        String appNumber = "APP-" + System.nanoTime();
        // A fresh app number means the list of that app holds exactly this one register.
        long own = save("invp_model_register", "number", "MR-" + System.nanoTime(), "apptype", app(appNumber));
        long other = save("invp_model_register", "number", "MR-" + System.nanoTime(), "apptype", app("invp"));

        assertEquals(List.of(own), ids(Host.openList("invp_model_register", appNumber).getRows()));
        assertTrue(ids(Host.openList("invp_model_register", "invp").getRows()).contains(other));
    }

    /** The id of the stored app of this number, stored now if there is none. */
    private static String app(String number) {
        // queryOne returns null when no app has the number. Then the app is stored with id "ID-"
        // plus the number, and that key is returned.
        DynamicObject app = QueryServiceHelper.queryOne("bos_devp_bizapplist", "id", new QFilter("number", "=", number).toArray());
        return app != null ? app.getString("id") : (String) saved(record("bos_devp_bizapplist", "id", "ID-" + number, "number", number)).getPkValue();
    }
}
