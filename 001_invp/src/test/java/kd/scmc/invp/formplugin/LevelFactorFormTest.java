/*
 * Drives the level factor form and the calculation rule config form through the form host and
 * checks how their plug-ins respond. Plan type flags on a factor change the rows of its entity
 * grid. The field picker opened from a row is fed a serialized entity tree, and the node picked
 * there fills that row. The rule tests first save factors through TestData, so the rule form's
 * factor picker can be checked against records whose plan type and enable state are known. Each
 * test opens its own form.
 */
package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.scmc.invp.TestData;
import org.junit.jupiter.api.Test;

/** Level factor and calculation rules with their expression dialog. */
class LevelFactorFormTest {

    @Test
    void planTypeFlagsAddAndRemoveTheirEntityRowsAndTheFieldPickFillsTheRow() {
        FormView view = Host.openForm("invp_levelfactor");
        // Setting two flags and then clearing the first must leave two entity rows: row 0 of plan
        // type B, and row 1 linked to the inventory level data entity that the field picker is
        // opened over.
        view.setValue("isreorderpoint", true);
        view.setValue("ismaxandmin", true);
        view.setValue("isreorderpoint", false);

        assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("B", view.getModel().getValue("plantype", 0));
        assertEquals("invp_invleveldata", ((DynamicObject) view.getModel().getValue("relentity", 1)).getPkValue());
        // The field click works on the current row, so row 1 is made current first.
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.click("relfield");
        FormView picker = view.child();
        // The picker gets its tree as a JSON string in the custom param "treenodes". Deserializing
        // it lets the test check that the root is the row's related entity and that safeinv hangs
        // under entryentity.
        TreeNode tree = SerializationUtils.fromJsonString((String) picker.getFormShowParameter().getCustomParams().get("treenodes"), TreeNode.class);
        assertEquals("invp_invleveldata", tree.getId());
        assertEquals("entryentity", tree.getTreeNode("safeinv", 3).getParentid());
        // Returning the key and closing the picker fills relfieldkey on row 1. Clearing the shown
        // field with an empty string must clear that key too, so the two never disagree.
        picker.returnDataToParent("safeinv");
        picker.close();
        assertEquals("safeinv", view.getModel().getValue("relfieldkey", 1));
        view.setValue("relfield", "", 1);
        assertNull(view.getModel().getValue("relfieldkey", 1));

        // The new row has no related entity, so clicking its field only leaves a tip asking for
        // the entity first.
        view.getModel().setEntryCurrentRowIndex("entryentity", view.addRow("entryentity"));
        view.click("relfield");
        assertEquals(List.of("tip: 请先选择关联实体。"), view.getNotifications());
    }

    @Test
    void calcRuleIsTypedInTheExpressionDialogOverTheFactorsOfThePlanType() {
        // Each of the other two factors differs from the one the picker must offer in a single
        // way: the max and min flag instead of reorder point, or enable "0". The nanoTime suffix
        // keeps numbers unique across runs.
        long factor = TestData.save("invp_levelfactor", "number", "LF-" + System.nanoTime(), "name", "再订货量", "enable", "1", "isreorderpoint", true);
        long otherType = TestData.save("invp_levelfactor", "number", "LF-B-" + System.nanoTime(), "enable", "1", "ismaxandmin", true);
        long disabled = TestData.save("invp_levelfactor", "number", "LF-C-" + System.nanoTime(), "enable", "0", "isreorderpoint", true);
        FormView view = Host.openForm("invp_calrulecfg");
        int row = view.addRow("calcruleentry");
        // Before any plan type is chosen, picking a factor throws a KDBizException that asks for
        // the plan type first.
        KDBizException noType = assertThrows(KDBizException.class, () -> view.pick("levelfactor", row));
        assertEquals("请先选择计划类型。", noType.getMessage());
        view.setValue("plantype", "A");
        // With type A chosen, the reorder point factor that is enabled is listed, and the other
        // two are not.
        List<Object> listed = view.pick("levelfactor", row).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        assertTrue(listed.contains(factor) && !listed.contains(otherType) && !listed.contains(disabled), listed.toString());
        view.setValue("levelfactor", factor, row);

        view.click("calcrule");
        FormView dialog = view.child();
        // The dialog parses the expression on OK. Unparsable text keeps the dialog open and adds
        // one error notification.
        dialog.setValue("fexpression", "root + 1");
        dialog.click("btnok");
        assertFalse(dialog.isClosed());
        assertEquals(List.of("error: 表达式解析失败，请检查表达式内容是否正确。"), dialog.getNotifications());
        // A factor is written as its id with an "a" on each side. On OK, the grid shows the text
        // with the factor's name put in (a<id>a * 2 becomes 再订货量 * 2), and calcrulejson_tag keeps
        // the raw expression.
        dialog.setValue("fexpression", "a" + factor + "a * 2");
        dialog.click("btnok");

        assertTrue(dialog.isClosed());
        assertEquals("再订货量 * 2", view.getModel().getValue("calcrule", row));
        assertTrue(((String) view.getModel().getValue("calcrulejson_tag", row)).contains("a" + factor + "a * 2"));
        // Moving the row to a factor of the other plan type clears both the stored expression and
        // its shown text.
        view.setValue("levelfactor", otherType, row);
        assertNull(view.getModel().getValue("calcrulejson_tag", row));
        assertNull(view.getModel().getValue("calcrule", row));
    }

    @Test
    void changingThePlanTypeIsConfirmedBeforeTheRulesAreCleared() {
        FormView view = Host.openForm("invp_calrulecfg");
        view.setValue("plantype", "A");
        view.addRow("calcruleentry");
        view.setValue("calcrule", "1 + 1", 0);
        view.addRow("calcruleentry");
        // Changing the plan type asks first. Cancel keeps A and both rows. Yes applies B and
        // leaves one empty rule row rather than none.
        view.setValue("plantype", "B");
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("A", view.getModel().getValue("plantype"));
        assertEquals(2, view.getModel().getEntryRowCount("calcruleentry"));

        view.setValue("plantype", "B");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("B", view.getModel().getValue("plantype"));
        assertEquals(1, view.getModel().getEntryRowCount("calcruleentry"));
        assertNull(view.getModel().getValue("calcrule", 0));
    }
}
