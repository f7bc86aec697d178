/*
 * Drives the query rule form, whose match rows link fields of a level dimension to fields of a
 * source entity. A dimension record built by TestData.dimension feeds the level side tree. The
 * source entity feeds the source side tree and the filter dialog. Pickers are checked through
 * their "treenodes" custom parameter, and choices are handed back with returnDataToParent followed
 * by close.
 */
package kd.scmc.invp.formplugin;

import static kd.scmc.invp.TestData.dimension;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

/** The query rule form. */
class QueryRuleFormTest {

    @Test
    void levelDimensionFieldIsPickedFromTheDimensionTreeAndAChangeRebuildsTheRules() {
        FormView view = Host.openForm("invp_queryrule");
        // With no source entity, the source field click only leaves a tip asking for one.
        view.click("srcfield");
        assertEquals(List.of("tip: 请先输入来源实体。"), view.getNotifications());

        view.setValue("leveldimension", dimension("bos_org", "组织", "bd_material", "物料").getPkValue());
        int row = view.addRow("matchentry");
        view.setValue("matchtype", "A", row);
        view.click("ldmatchfield");
        // Returning bd_material from the level tree fills the row's caption with 物料 and its key
        // with bd_material.
        view.child().returnDataToParent("bd_material");
        view.child().close();
        assertEquals("物料", view.getModel().getValue("ldmatchfield", row));
        assertEquals("bd_material", view.getModel().getValue("ldmatchfieldkey", row));

        // A dimension without material needs a confirmation. After Yes the match rows are rebuilt
        // into one row with no key.
        view.setValue("leveldimension", dimension("bos_org", "组织").getPkValue());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, view.getModel().getEntryRowCount("matchentry"));
        assertNull(view.getModel().getValue("ldmatchfieldkey", 0));
    }

    @Test
    void groupedMatchRowNeedsAGroupAndOffersOnlyTheDimensionsOfItsDataObject() {
        FormView view = Host.openForm("invp_queryrule");
        view.setValue("leveldimension", dimension("bos_org", "组织", "bd_material", "物料").getPkValue());
        int row = view.addRow("matchentry");
        view.setValue("matchtype", "B", row);
        // A type B row with no matchgroup only leaves a tip asking for the group.
        view.click("ldmatchfield");
        assertEquals(List.of("tip: 请先选择匹配分组。"), view.getNotifications());

        view.setValue("matchgroup", save("bos_datagrouprelation", "number", "QR-G", "dataobj", "bd_material",
                "groupobj", "bd_materialgroup"), row);
        view.click("ldmatchfield");
        // With a group whose data object is bd_material, the level tree lists bd_material and
        // leaves out bos_org, though the dimension has both.
        TreeNode tree = SerializationUtils.fromJsonString((String) view.child().getFormShowParameter().getCustomParam("treenodes"), TreeNode.class);
        assertEquals(List.of("bd_material"), tree.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
    }

    @Test
    void sourceMatchTreeOffersTheSourceFieldsOfTheDimensionsBaseEntityWhateverTheirKind() {
        FormView view = Host.openForm("invp_queryrule");
        // im_consumebill is the source, and bd_material is chosen on the level side.
        view.setValue("srcentity", "im_consumebill");
        view.setValue("leveldimension", dimension("bos_org", "组织", "bd_material", "物料").getPkValue());
        int row = view.addRow("matchentry");
        view.setValue("matchtype", "A", row);
        view.click("ldmatchfield");
        view.child().returnDataToParent("bd_material");
        view.child().close();
        view.click("srcmatchfield");
        String tree = (String) view.child().getFormShowParameter().getCustomParam("treenodes");
        // Checked by searching the JSON text for id entries: material must be there, and
        // materialgroup and org must not.
        assertTrue(tree.contains("\"id\":\"material\""), tree);
        assertFalse(tree.contains("\"id\":\"materialgroup\"") || tree.contains("\"id\":\"org\""), tree);
    }

    @Test
    void sourceFilterFromTheDialogJoinsTheAdvancedExpression() {
        FormView view = Host.openForm("invp_queryrule");
        view.setValue("srcentity", "bd_material");
        view.click("srcfiltercondition");
        FormView dialog = view.child();
        // The dialog's tree is built from the fields of the source entity, here bd_material with
        // its number field.
        assertTrue(((String) dialog.getFormShowParameter().getCustomParam("treenodes")).contains("\"id\":\"number\""));
        CRCondition condition = new CRCondition();
        condition.setFilterCondition(DialogFormTest.condition("number", "like", "M%"));
        condition.setExpression("enable = '1'");
        condition.setExprTran("编码 like M%");
        // The returned CRCondition carries a filter, an extra expression and a display text. The
        // form shows the display text. It stores the filter's text joined with the expression by
        // "and", the expression wrapped in parentheses.
        dialog.returnDataToParent(SerializationUtils.toJsonString(condition));
        dialog.close();
        assertEquals("编码 like M%", view.getModel().getValue("srcfiltercondition"));
        assertEquals("number like 'M%' and (enable = '1')", view.getModel().getValue("srcfilterformula_tag"));
    }
}
