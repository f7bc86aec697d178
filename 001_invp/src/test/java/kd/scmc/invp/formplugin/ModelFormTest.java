package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

/** J06 model register, J07 field mapping and J08 match mapping config forms. */
class ModelFormTest {

    /** A stored app of that number; returns its id. */
    private static String app(String number) {
        TestData.saved(TestData.record("bos_devp_bizapplist", "id", "ID-" + number, "number", number));
        return "ID-" + number;
    }

    private static FormView openInApp(String formId, String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        return Host.show(parameter);
    }

    private static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void modelRegisterListsTheEntityFieldsAndNarrowsItsPickersByTypeEntityAndApp() {
        String appNumber = "J06-" + System.nanoTime();
        String appKey = app(appNumber);
        long mapping = TestData.save("sbs_billfieldmapping", "number", appNumber, "isenable", true,
                "sourcebill", "pur_requisition", "targetobj", "invp_demand_model", "bizapp", appKey);
        TestData.save("sbs_billfieldmapping", "number", appNumber + "-other", "isenable", true,
                "sourcebill", "pur_requisition", "targetobj", "invp_demand_model", "bizapp", app(appNumber + "-other"));
        FormView view = openInApp("invp_model_register", appNumber);

        assertEquals(appKey, ((DynamicObject) view.getModel().getValue("apptype")).getPkValue());
        assertNull(view.pick("businessentity", -1));
        assertEquals("tip: 请先录入模型类型。", view.getNotifications().get(0));
        view.setValue("modeltype", "2");
        assertEquals(List.of("invp_demand_model"), ids(view.pick("businessentity", -1)));
        view.setValue("businessentity", "invp_demand_model");
        assertEquals(List.of("invp_plan_advice"), ids(view.pick("outputtype", -1)));
        assertEquals(15, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("qty", view.getModel().getValue("signid", 12));
        assertEquals("需求基本数量", view.getModel().getValue("signname", 12).toString());
        assertEquals("数量", view.getModel().getValue("datatype", 12));
        int row = view.addRow("entryentityds");
        assertEquals(List.of(mapping), ids(view.pick("billfieldmap", row)));
        view.setValue("billfieldmap", mapping, row);
        assertEquals("pur_requisition", ((DynamicObject) view.getModel().getValue("srcbillds", row)).getPkValue());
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
    void modelRegisterConditionNeedsTheRowsFieldMapping() {
        FormView view = Host.openForm("invp_model_register");
        view.addRow("entryentityds");

        view.cellClick("entryentityds", "filterdescds", 0);

        assertEquals(List.of("tip: 请先选择实体字段映射编码。"), view.getNotifications());
        assertNull(view.child());
    }

    @Test
    void newFieldMappingBelongsToTheAppItWasCreatedIn() {
        String appNumber = "J07-" + System.nanoTime();
        String appKey = app(appNumber);

        FormView view = openInApp("sbs_billfieldmapping", appNumber);

        assertEquals(appKey, ((DynamicObject) view.getModel().getValue("bizapp")).getPkValue());
    }

    @Test
    void groupMatchPairsAMaterialFieldWithAGroupFieldOfTheOtherEntity() {
        long group = TestData.save("bos_datagrouprelation", "number", "GR-J08-" + System.nanoTime(),
                "dataobj", "bd_material", "groupobj", "bd_materialgroup");
        FormView view = Host.openForm("invp_matchmapping_config");
        view.setValue("tgtentity", "invp_demand_model");
        view.setValue("srcentity", "invp_invlevel");
        view.addRow("matchentry");
        view.setValue("matchtype", "B", 0);
        view.click("tgtmatchfield");
        assertEquals(List.of("tip: 请先选择分组关系。"), view.getNotifications());
        view.setValue("matchgroup", group, 0);

        view.click("tgtmatchfield");
        assertEquals(List.of("materiel"), leaves(view.child()));
        pickInTree(view.child(), "materiel");
        view.click("srcmatchfield");
        assertEquals(List.of("entryentity.bd_materialgroup"), leaves(view.child()));
        pickInTree(view.child(), "entryentity.bd_materialgroup");

        assertEquals("物料", view.getModel().getValue("tgtmatchfield", 0));
        assertEquals("entryentity.bd_materialgroup", view.getModel().getValue("srcmatchfieldkey", 0));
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

    private static List<String> leaves(FormView picker) {
        List<String> ids = new java.util.ArrayList<>();
        TreeView tree = picker.getControl("tree");
        tree.getNodes().forEach(node -> collectLeaves(node, ids));
        return ids;
    }

    private static void collectLeaves(TreeNode node, List<String> ids) {
        if (node.getChildren() == null || node.getChildren().isEmpty()) {
            ids.add(node.getId());
        } else {
            node.getChildren().forEach(child -> collectLeaves(child, ids));
        }
    }

    private static void pickInTree(FormView picker, String nodeId) {
        TreeView tree = picker.getControl("tree");
        tree.treeNodeClick("0", nodeId);
        picker.click("btnok");
    }
}
