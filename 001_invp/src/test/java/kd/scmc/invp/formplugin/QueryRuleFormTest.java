package kd.scmc.invp.formplugin;

import static kd.scmc.invp.TestData.dimension;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

/** J15: the query rule form. */
class QueryRuleFormTest {

    @Test
    void levelDimensionFieldIsPickedFromTheDimensionTreeAndAChangeRebuildsTheRules() {
        FormView view = Host.openForm("invp_queryrule");
        view.click("srcfield");
        assertEquals(List.of("tip: 请先输入来源实体。"), view.getNotifications());

        view.setValue("leveldimension", dimension("bos_org", "组织", "bd_material", "物料").getPkValue());
        int row = view.addRow("matchentry");
        view.setValue("matchtype", "A", row);
        view.click("ldmatchfield");
        view.child().returnDataToParent("bd_material");
        view.child().close();
        assertEquals("物料", view.getModel().getValue("ldmatchfield", row));
        assertEquals("bd_material", view.getModel().getValue("ldmatchfieldkey", row));

        view.setValue("leveldimension", dimension("bos_org", "组织").getPkValue());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, view.getModel().getEntryRowCount("matchentry"));
        assertNull(view.getModel().getValue("ldmatchfieldkey", 0));
    }
}
