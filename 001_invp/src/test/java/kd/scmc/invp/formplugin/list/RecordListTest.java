/*
 * Opens record lists of the invp app through Host with a chosen login org and checks two
 * behaviours: the org filter defaults to the login org, which hides records of other plan orgs,
 * and the link on a row opens that record's scheme in view status. assertSchemeOpens runs this
 * shared scenario for each list with its own org, scheme and link fields. The last test sets the
 * invp.perm.orgs system property, and allOrgs clears it after every test.
 */
package kd.scmc.invp.formplugin.list;

import static kd.scmc.invp.TestData.planOrg;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;

/** Record lists default their org filter to the login org and open the scheme of a row from its link. */
class RecordListTest {

    /**
     * Runs after each test so that a permitted-org list set by one test does not change the org
     * filter of the next.
     */
    @AfterEach
    void allOrgs() {
        System.clearProperty("invp.perm.orgs");
    }

    @Test
    void dacRecordsOfTheLoginOrgOpenTheirDacScheme() {
        // The nanoTime suffix keeps this scheme number apart from other schemes made in the same
        // run.
        long scheme = save("invp_dailyavgcomsumption", "number", "DAC-" + System.nanoTime());
        assertSchemeOpens("invp_dac_record", "bizorg", "schema", "schema_name", "invp_dailyavgcomsumption", scheme);
    }

    @Test
    void safeStockRecordsOfTheLoginOrgOpenTheirSafeStockScheme() {
        long scheme = save("invp_safestock_scheme", "number", "SS-" + System.nanoTime());
        assertSchemeOpens("invp_safestock_record", "bizorg", "scheme", "scheme_number", "invp_safestock_scheme", scheme);
    }

    @Test
    void matchDetailsOfTheLoginOrgOpenTheirPlanScheme() {
        long scheme = save("invp_scheme", "number", "PS-" + System.nanoTime());
        assertSchemeOpens("invp_match_detail", "planorg", "planscheme", "planscheme_number", "invp_scheme", scheme);
    }

    @Test
    void withoutTheLoginOrgTheFirstPermittedPlanOrgIsTheDefault() {
        long first = planOrg("REC-FIRST");
        long second = planOrg("REC-SECOND");
        long login = planOrg("REC-LOGIN");
        // The login org is left out of the permitted orgs, so the default has to fall back to the
        // first entry in the property's order.
        System.setProperty("invp.perm.orgs", first + "," + second);
        Host.setOrg(login);

        ListView list = Host.openList("invp_dac_record", "invp");

        // Filter items come back as id strings, in the order the property lists them.
        assertEquals(List.of(String.valueOf(first), String.valueOf(second)), list.getFilterItems("bizorg"));
        assertEquals(List.of(String.valueOf(first)), list.getFilterValues("bizorg"));
    }

    /** Records of the login org and of another plan org: the list shows the login org's, whose link opens the scheme read-only. */
    private static void assertSchemeOpens(String list, String org, String schemeField, String link, String schemeForm, long scheme) {
        long login = planOrg(list + "-LOGIN");
        long other = planOrg(list + "-OTHER");
        // Both records point at the same scheme and differ only in their org, so the row check
        // below tests the org filter alone.
        long shown = save(list, org, login, schemeField, scheme);
        save(list, org, other, schemeField, scheme);
        Host.setOrg(login);

        ListView view = Host.openList(list, "invp");
        view.clickLink(link, shown);

        // A single row, the login org's, shows that the filter defaulted to the login org and
        // dropped the other org's record.
        assertEquals(List.of(shown), ids(view.getRows()));
        FormView form = view.child();
        assertEquals(schemeForm, form.getEntityId());
        assertEquals(scheme, form.getModel().getDataEntity().getPkValue());
        // VIEW status is what makes the opened scheme read-only.
        assertEquals(OperationStatus.VIEW, form.getFormShowParameter().getStatus());
    }

    /**
     * Shared with ScheduleSchemeListTest; row order is kept, so the assertions compare ordered id
     * lists.
     */
    static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
