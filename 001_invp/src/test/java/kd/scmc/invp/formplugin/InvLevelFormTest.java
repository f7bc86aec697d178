/*
 * Drives the inventory level and inventory level data forms through Host. The dimension record
 * chosen on a form decides which entry columns are shown and required. The tests check the derived
 * reorder point, pickers narrowed by other fields of the same row, values carried to new rows, and
 * confirmations before rows are dropped. ids() reduces picked records to their primary keys.
 */
package kd.scmc.invp.formplugin;

import static kd.scmc.invp.TestData.dimension;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

/** Inventory level, inventory level data. */
class InvLevelFormTest {

    @Test
    void levelShowsTheDimensionColumnsAndDerivesTheReorderPoint() {
        FormView view = Host.openForm("invp_invlevel");
        assertEquals("B", view.getModel().getValue("type"));
        // Only the dimension's columns become visible: material is shown, warehouse is not, and
        // material takes a caption and is required.
        view.setValue("dimension", dimension("bos_org", "组织", "bd_material", "物料").getPkValue());
        assertFalse(view.isVisible("bd_warehouse"));
        assertTrue(view.isVisible("bd_material"));
        BasedataEdit material = view.getControl("bd_material");
        assertEquals("物料编码", material.getCaption().getLocaleValue());
        assertTrue(material.isMustInput());

        int row = view.addRow("entryentity");
        assertEquals("A", view.getModel().getValue("plantype", row));
        view.setValue("dailyconsume", 5, row);
        view.setValue("leadtime", 3, row);
        view.setValue("safeinv", 10, row);
        // The reorder point is daily consumption × lead time + safety stock: 5 × 3 + 10 = 25.
        assertEquals(0, new BigDecimal(25).compareTo((BigDecimal) view.getModel().getValue("reorder", row)));
        assertNull(view.pick("planner", row));
        assertEquals(List.of("tip: 请先选择创建组织"), view.getNotifications());

        view.setValue("dimension", dimension("bos_org", "组织").getPkValue());
        // Changing the dimension asks first. Yes drops every row and hides the column the new
        // dimension lacks.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
        assertFalse(view.isVisible("bd_material"));
    }

    @Test
    void materialsAreNarrowedByTheRowsGroupWhenTheGroupIsAnyDimension() {
        long standard = save("bd_materialgroupstandard", "number", "LVF-S");
        long group = save("bd_materialgroup", "number", "LVF-G", "standard", standard);
        long inGroup = save("bd_material", "number", "LVF-M1");
        save("bd_material", "number", "LVF-M2");
        save("bd_materialgroupdetail", "material", inGroup, "group", group);
        // The same check runs on both forms.
        for (String form : new String[] {"invp_invlevel", "invp_invleveldata"}) {
            FormView view = Host.openForm(form);
            view.setValue("dimension", dimension("bd_materialgroupstandard", "分组标准", "bd_materialgroup", "物料分组",
                    "bd_material", "物料").getPkValue());
            int row = view.addRow("entryentity");
            // With a group dimension, the material picker offers nothing until the row's group is
            // set, then only that group's members.
            assertEquals(List.of(), view.pick("bd_material", row));
            view.setValue("bd_materialgroup", group, row);
            assertEquals(List.of(inGroup), ids(view.pick("bd_material", row)));
        }
    }

    @Test
    void levelDataOffersTheStandardsOfTheRowsOrgAndItsSuperiorsAndKeepsThemPerOrg() {
        long superior = save("bos_org", "number", "LDF-P", "name", "LDF-P", "enable", "1");
        long org = save("bos_org", "number", "LDF-O", "name", "LDF-O", "enable", "1");
        long orgView = save("bos_org_viewtype", "number", "LDF-V");
        // The view controls materials, and the structure's long number places the org under the
        // superior in that view.
        save("bd_basedataview", "basedata", "bd_material", "ctrlview", orgView);
        save("bos_org_structure", "view", orgView, "org", org, "longnumber", "LDF-P!LDF-O");
        long standard = save("bd_materialgroupstandard", "number", "LDF-S1", "createorg", superior, "enable", "1");
        save("bd_materialgroupstandard", "number", "LDF-S2", "createorg", save("bos_org", "number", "LDF-X"), "enable", "1");

        FormView view = Host.openForm("invp_invleveldata");
        view.setValue("dimension", dimension("bos_org", "组织", "bd_materialgroupstandard", "分组标准").getPkValue());
        int row = view.addRow("entryentity");
        // No standard is offered until the row has an org.
        assertEquals(List.of(), view.pick("bd_materialgroupstandard", row));
        view.setValue("bos_org", org, row);
        // Only the standard created by the superior is offered. The one from an unrelated org is
        // not.
        assertEquals(List.of(standard), ids(view.pick("bd_materialgroupstandard", row)));
        view.setValue("bd_materialgroupstandard", standard, row);
        int next = view.addRow("entryentity");
        // A new row with the same org takes the standard chosen on an earlier row of that org.
        view.setValue("bos_org", org, next);
        assertEquals(standard, ((DynamicObject) view.getModel().getValue("bd_materialgroupstandard", next)).getPkValue());

        // Clearing the plan type asks before the rows go; cancel keeps it.
        view.setValue("mainplantype", null);
        view.answerConfirm(MessageBoxResult.Cancel);
        // Cancel leaves the plan type at A and both rows in place.
        assertEquals("A", view.getModel().getValue("mainplantype"));
        assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void plannersComeFromTheEnabledGroupsOfTheCreateOrgAndBringTheirGroup() {
        long org = save("bos_org", "number", "LVP-O", "name", "LVP-O", "enable", "1");
        long group = save("bd_operatorgroup", "number", "LVP-G1", "enable", true, "createorg", org);
        long otherOrgGroup = save("bd_operatorgroup", "number", "LVP-G2", "enable", true, "createorg", save("bos_org", "number", "LVP-X"));
        long planner = save("bd_operator", "number", "LVP-P1", "operatorgrpid", group);
        save("bd_operator", "number", "LVP-P2", "operatorgrpid", group, "invalid", true);
        save("bd_operator", "number", "LVP-P3", "operatorgrpid", otherOrgGroup);

        FormView view = Host.openForm("invp_invlevel");
        view.setValue("dimension", dimension("bos_org", "组织", "bd_supplier", "供应商").getPkValue());
        // A supplier dimension is refused with a tip.
        assertEquals(List.of("tip: 库存水位信息不支持供应商的维度，请重新设置"), view.getNotifications());
        view.setValue("createorg", org);
        int row = view.addRow("entryentity");
        // Of the three operators, only the valid one in an enabled group of the create org is
        // offered.
        assertEquals(List.of(planner), ids(view.pick("planner", row)));
        view.setValue("planner", planner, row);
        // Choosing a planner fills the row's plan group with that planner's group.
        assertEquals(group, ((DynamicObject) view.getModel().getValue("plangroup", row)).getPkValue());
    }

    private static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
