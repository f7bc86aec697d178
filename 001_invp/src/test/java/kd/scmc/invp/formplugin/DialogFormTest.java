/*
 * Opens two dialogs from the forms that use them: the condition dialog of a scheme's output row
 * and the field-tree picker of a match mapping. Each test drives the dialog as a child view,
 * confirms it, and checks what the dialog returns and what the parent row stores. condition()
 * builds a one-row filter and is shared with CalcSchemeFormTest in the same package.
 */
package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.scmc.invp.TestData;
import org.junit.jupiter.api.Test;

/** The condition dialog and the field-tree picker, opened from the forms that use them. */
class DialogFormTest {

    /**
     * The values go in as a list, so a single value like "5" becomes a one-element list.
     */
    static FilterCondition condition(String field, String compare, String... values) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compare);
        row.setValue(List.of(values));
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(List.of(row));
        return condition;
    }

    @Test
    void conditionDialogSetsTheOutputFilterOfASchemeRowAndShowsItAgain() {
        long demandModel = TestData.save("invp_model_register", "number", "MR-" + System.nanoTime(), "modeltype", "2",
                "businessentity", "invp_demand_model", "outputtype", "invp_plan_advice");
        String noOutput = "MR-N-" + System.nanoTime();
        FormView scheme = Host.openForm("invp_scheme");
        // The first demand model has no output type, so the dialog cannot know its entity and
        // refuses to open, with a tip naming the model.
        scheme.setValue("demandmodel", TestData.save("invp_model_register", "number", noOutput, "modeltype", "2",
                "businessentity", "invp_demand_model"));
        scheme.addRow("outputparamentry");
        scheme.click("filtercondition");
        assertEquals(List.of("tip: 编码为" + noOutput + "的需求模型,输出结果类型不能为空，请检查录入的需求模型数据。"), scheme.getNotifications());
        scheme.setValue("demandmodel", demandModel);
        scheme.click("filtercondition");

        FormView dialog = scheme.child();
        FilterGrid grid = dialog.getControl("filtergridap");
        // With an output type set, the grid filters on that entity and lists its entry fields such
        // as entryentity.qty.
        assertEquals("invp_plan_advice", grid.getEntityNumber());
        assertTrue(grid.getFieldColumns().stream().anyMatch(column -> "entryentity.qty".equals(column.get("fieldName"))));
        grid.SetValue(condition("billno", "like", "PA-%"));
        dialog.click("btnok");

        assertTrue(dialog.isClosed());
        // The dialog returns a map whose "row" names the output row it was opened for, here row 0.
        assertEquals(0, ((Map<?, ?>) dialog.getReturnData()).get("row"));
        // The row shows a readable caption text, while filtervalue keeps the condition as JSON,
        // from which the reopened dialog restores the value.
        assertEquals("单据编号 like PA-% ", scheme.getModel().getValue("filtercondition", 0));
        scheme.click("filtercondition");
        FilterGrid again = scheme.child().getControl("filtergridap");
        assertEquals("PA-%", again.getFilterGridState().getFilterCondition().getFilterRow().get(0).getValue().get(0));
        assertEquals(SerializationUtils.toJsonString(again.getFilterGridState().getFilterCondition()), scheme.getModel().getValue("filtervalue", 0));
    }

    @Test
    void fieldPickerStepsThroughSearchMatchesAndReturnsTheFocusedField() {
        FormView config = Host.openForm("invp_matchmapping_config");
        config.setValue("tgtentity", "invp_demand_model");
        config.addRow("matchentry");
        config.setValue("matchtype", "A", 0);
        config.click("tgtmatchfield");

        FormView picker = config.child();
        TreeView tree = picker.getControl("tree");
        // The tree's root is the target entity set on the config.
        assertEquals("invp_demand_model", tree.getNodes().get(0).getId());
        Search search = picker.getControl("search");
        search.enter("没有的字段");
        // A search that finds nothing, then a search for "组织" that focuses org.
        search.enter("组织");
        assertEquals("org", tree.getTreeState().getFocusNodeId());
        // Repeating the same text steps through the matches. The focus ends on supplyorg, whose
        // caption also contains the text, as the return data shows.
        search.enter("组织");
        search.enter("组织");
        assertEquals(List.of("tip: 已完成搜索,没有找到搜索项。", "tip: 已完成搜索。"), picker.getNotifications());
        picker.click("btnok");

        // The picker returns a JSON list of id and text, and the row takes the text as the caption
        // and the id as the key.
        assertEquals("[{\"id\":\"supplyorg\",\"text\":\"供给组织\"}]", picker.getReturnData());
        assertEquals("供给组织", config.getModel().getValue("tgtmatchfield", 0));
        assertEquals("supplyorg", config.getModel().getValue("tgtmatchfieldkey", 0));
    }
}
