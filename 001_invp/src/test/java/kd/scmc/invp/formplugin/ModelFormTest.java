/*
 * Exercises the model register, bill field mapping and match mapping config forms through the form
 * host. A form opened with an app id takes that app as its owner, and this narrows the register's
 * field mapping picker to mappings of the same app. Several tests follow one pattern: change a
 * field that others depend on, answer the confirmation with Cancel and see the old value and rows
 * kept, then answer Yes and see the dependent fields cleared. The private helpers at the end read
 * the tree control of a picker and click a node before OK.
 */
package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.scmc.invp.TestData;
import org.junit.jupiter.api.Test;

/** Model register, field mapping and match mapping config forms. */
class ModelFormTest {

    /** A stored app of that number; returns its id. */
    private static String app(String number) {
        // The stored id is "ID-" plus the number. Callers hand the number to the form host and
        // compare the form's app field with this id.
        TestData.saved(TestData.record("bos_devp_bizapplist", "id", "ID-" + number, "number", number));
        return "ID-" + number;
    }

    private static FormView openInApp(String formId, String appId) {
        // Unlike Host.openForm, this sets the app id on the show parameter, so the form opens
        // inside that app.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        return Host.show(parameter);
    }

    private static List<Object> ids(List<DynamicObject> records) {
        // Keeps the order of the records, so picker results can be compared with List.of.
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void modelRegisterListsTheEntityFieldsAndNarrowsItsPickersByTypeEntityAndApp() {
        String appNumber = "APP-" + System.nanoTime();
        String appKey = app(appNumber);
        // Two enabled mappings of the same source bill and target model, one in this app and one
        // in another. Only the first may show in the picker of a register opened in this app.
        long mapping = TestData.save("sbs_billfieldmapping", "number", appNumber, "isenable", true,
                "sourcebill", "pur_requisition", "targetobj", "invp_demand_model", "bizapp", appKey);
        TestData.save("sbs_billfieldmapping", "number", appNumber + "-other", "isenable", true,
                "sourcebill", "pur_requisition", "targetobj", "invp_demand_model", "bizapp", app(appNumber + "-other"));
        FormView view = openInApp("invp_model_register", appNumber);

        assertEquals(appKey, ((DynamicObject) view.getModel().getValue("apptype")).getPkValue());
        // Here -1 is passed for header fields and a row index for grid fields. With no model type
        // set, the entity picker returns null and leaves a tip to enter the model type first.
        assertNull(view.pick("businessentity", -1));
        assertEquals("tip: 请先录入模型类型。", view.getNotifications().get(0));
        // Model type 2 narrows the entity picker to the demand model, and that entity narrows
        // output types to the plan advice. Choosing the entity also fills the detail grid with 15
        // fields, where row 12 is qty of data type quantity.
        view.setValue("modeltype", "2");
        assertEquals(List.of("invp_demand_model"), ids(view.pick("businessentity", -1)));
        view.setValue("businessentity", "invp_demand_model");
        assertEquals(List.of("invp_plan_advice"), ids(view.pick("outputtype", -1)));
        assertEquals(15, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("qty", view.getModel().getValue("signid", 12));
        assertEquals("需求基本数量", view.getModel().getValue("signname", 12).toString());
        assertEquals("数量", view.getModel().getValue("datatype", 12));
        // The picker on a data source row lists only this app's mapping. Choosing it copies the
        // mapping's source bill into srcbillds.
        int row = view.addRow("entryentityds");
        assertEquals(List.of(mapping), ids(view.pick("billfieldmap", row)));
        view.setValue("billfieldmap", mapping, row);
        assertEquals("pur_requisition", ((DynamicObject) view.getModel().getValue("srcbillds", row)).getPkValue());
        // Clicking the filter cell opens a condition dialog, and DialogFormTest.condition builds
        // the filter set on its grid. On OK the row gets a readable description that uses the
        // field's caption rather than its key, with a trailing space.
        view.cellClick("entryentityds", "filterdescds", row);
        FormView dialog = view.child();
        ((FilterGrid) dialog.getControl("filtergridap")).SetValue(DialogFormTest.condition("billentry.applyqty", ">", "10"));
        dialog.click("btnok");
        assertEquals("申请数量 > 10 ", view.getModel().getValue("filterdescds", row));
    }

    @Test
    void modelRegisterAsksBeforeAnotherEntityReplacesTheFieldList() {
        FormView view = Host.openForm("invp_model_register");
        view.setValue("modeltype", "1");
        // Supply model has 19 detail fields. Picking the demand model asks first: Cancel keeps
        // supply and its 19 rows, and Yes loads the 15 demand rows, starting with org.
        view.setValue("businessentity", "invp_supply_model");
        view.setValue("businessentity", "invp_demand_model");
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("invp_supply_model", ((DynamicObject) view.getModel().getValue("businessentity")).getPkValue());
        assertEquals(19, view.getModel().getEntryRowCount("entryentity"));

        view.setValue("businessentity", "invp_demand_model");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(15, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("org", view.getModel().getValue("signid", 0));
    }

    @Test
    void modelRegisterClearsTheEntityAndItsFieldsWhenAnotherModelTypeIsConfirmed() {
        FormView view = Host.openForm("invp_model_register");
        view.setValue("modeltype", "2");
        view.setValue("businessentity", "invp_demand_model");
        // Switching the model type from 2 to 1 first shows a confirmation that names what will be
        // cleared. After Yes the entity is null and the detail grid is empty; nothing refills it,
        // unlike an entity change.
        view.setValue("modeltype", "1");

        assertEquals("confirm: 请注意，切换模型类型将清空：所属实体、输出类型、输出结果映射、详细信息的分录信息。", view.getNotifications().get(0));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("1", view.getModel().getValue("modeltype"));
        assertNull(view.getModel().getValue("businessentity"));
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void modelRegisterConditionNeedsTheRowsFieldMapping() {
        FormView view = Host.openForm("invp_model_register");
        // A new data source row has no field mapping, so the filter cell leaves a tip and no
        // dialog opens.
        view.addRow("entryentityds");

        view.cellClick("entryentityds", "filterdescds", 0);

        assertEquals(List.of("tip: 请先选择实体字段映射编码。"), view.getNotifications());
        assertNull(view.child());
    }

    @Test
    void newFieldMappingBelongsToTheAppItWasCreatedIn() {
        String appNumber = "APP-" + System.nanoTime();
        String appKey = app(appNumber);

        // A new mapping takes the app it is opened in as its bizapp, matched against the id that
        // app stored.
        FormView view = openInApp("sbs_billfieldmapping", appNumber);

        assertEquals(appKey, ((DynamicObject) view.getModel().getValue("bizapp")).getPkValue());
    }

    @Test
    void groupMatchPairsADataFieldWithAGroupFieldOfTheOtherEntity() {
        // The group relation pairs bd_material data with bd_materialgroup groups. Match type B
        // needs it before a field tree can be built.
        long group = TestData.save("bos_datagrouprelation", "number", "GR-" + System.nanoTime(),
                "dataobj", "bd_material", "groupobj", "bd_materialgroup");
        FormView view = Host.openForm("invp_matchmapping_config");
        view.addRow("matchentry");
        view.setValue("matchtype", "B", 0);
        // The first click has no target entity and the second has no group relation, so each
        // leaves its own tip, in that order.
        view.click("tgtmatchfield");
        view.setValue("tgtentity", "invp_invlevel");
        view.setValue("srcentity", "invp_invleveldata");
        view.click("tgtmatchfield");
        assertEquals(List.of("tip: 请先选择目标实体。", "tip: 请先选择分组关系。"), view.getNotifications());
        view.setValue("matchgroup", group, 0);

        view.click("tgtmatchfield");
        // The target tree offers the group field and the data field under the entry. The source
        // tree offers the data field and its masterid child.
        assertEquals(List.of("0", "entryentity", "entryentity.bd_materialgroup", "entryentity.bd_material"), nodeIds(view.child()));
        pickInTree(view.child(), "entryentity.bd_materialgroup");
        view.click("srcmatchfield");
        assertEquals(List.of("0", "entryentity", "entryentity.bd_material", "entryentity.bd_material.masterid"), nodeIds(view.child()));
        pickInTree(view.child(), "entryentity.bd_material");

        // Picking fills the shown field with the entry name and the field name joined by a dot,
        // and fills the key field with the dotted node id.
        assertEquals("库存水位举例明细.物料", view.getModel().getValue("srcmatchfield", 0));
        assertEquals("entryentity.bd_materialgroup", view.getModel().getValue("tgtmatchfieldkey", 0));
        // Going back to type A clears both the key and the caption picked under type B.
        view.setValue("matchtype", "A", 0);
        assertNull(view.getModel().getValue("tgtmatchfieldkey", 0));
        assertNull(view.getModel().getValue("srcmatchfield", 0));
    }

    @Test
    void changingAMatchEntityIsConfirmedBeforeTheMatchRowsGo() {
        FormView view = Host.openForm("invp_matchmapping_config");
        view.setValue("tgtentity", "invp_demand_model");
        view.addRow("matchentry");
        view.setValue("tgtmatchfield", "物料", 0);
        // The target entity follows the same confirm pattern. Cancel keeps the entity and the
        // row's field; Yes swaps the entity and keeps the row but empties its field.
        view.setValue("tgtentity", "invp_supply_model");
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("invp_demand_model", ((DynamicObject) view.getModel().getValue("tgtentity")).getPkValue());
        assertEquals("物料", view.getModel().getValue("tgtmatchfield", 0));

        view.setValue("tgtentity", "invp_supply_model");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("invp_supply_model", ((DynamicObject) view.getModel().getValue("tgtentity")).getPkValue());
        assertEquals(1, view.getModel().getEntryRowCount("matchentry"));
        assertNull(view.getModel().getValue("tgtmatchfield", 0));
    }

    /** The ids of the picker's tree nodes, depth first. */
    private static List<String> nodeIds(FormView picker) {
        List<String> ids = new ArrayList<>();
        TreeView tree = picker.getControl("tree");
        // Parents are added before their children, so the root node "0" comes first.
        tree.getNodes().forEach(node -> collect(node, ids));
        return ids;
    }

    private static void collect(TreeNode node, List<String> ids) {
        ids.add(node.getId());
        // The null check stops the descent at nodes whose child list is null.
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> collect(child, ids));
        }
    }

    private static void pickInTree(FormView picker, String nodeId) {
        TreeView tree = picker.getControl("tree");
        // Clicks the node under root "0", then OK. The assertions that follow rely on this pair of
        // steps returning the node's field to the parent row.
        tree.treeNodeClick("0", nodeId);
        picker.click("btnok");
    }
}
