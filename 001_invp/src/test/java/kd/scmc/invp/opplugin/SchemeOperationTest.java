/*
 * Builds invp_scheme records tied to registered demand and supply models, field mappings and a
 * match config, runs save or submit on them, and compares the messages of refused operations. The
 * helpers nest. mapping saves a sbs_billfieldmapping whose columns copy each named field onto
 * itself, and model registers an entity with data-source rows pointing at such mappings. scheme
 * links two models with a saved match config on the material and adds demand-priority rows.
 * consistentScheme adds the org and one calculating parameter row on each side, so save and submit
 * succeed. Each failing test then removes or alters one part of that setup.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Save and submit of a plan scheme, checked by InvpSchemeSaveValidator. */
class SchemeOperationTest {
    /**
     * Source entity of the demand model and of the scheme's priority and demand-parameter rows.
     */
    private static final String DEMAND_BILL = "pur_requisition";
    /**
     * Source entity registered for the supply model and used by the supply-parameter row.
     */
    private static final String SUPPLY_BILL = "im_inv_realbalance";

    @Test
    void saveStoresAConsistentScheme() {
        // The priority comes as a pair of field sign and display name, here the demand date.
        DynamicObject scheme = consistentScheme("demanddate", "需求日期");

        OperationResult result = operate("save", scheme);

        assertTrue(result.isSuccess(), errors(result));
        // One priority pair yields one demprientry row.
        assertEquals(1, load("invp_scheme", scheme.getPkValue()).getDynamicObjectCollection("demprientry").size());
    }

    @Test
    void submitMarksAConsistentSchemeSubmitted() {
        DynamicObject scheme = saved(consistentScheme("demanddate", "需求日期"));

        OperationResult result = operate("submit", scheme);

        assertTrue(result.isSuccess(), errors(result));
        // A successful submit stores status B on the scheme.
        assertEquals("B", load("invp_scheme", scheme.getPkValue()).getString("status"));
    }

    @Test
    void saveRefusesASchemeWithoutDemandDatePriority() {
        // Without priority pairs no demprientry row exists, which the validator reports as a
        // missing demand date.
        DynamicObject scheme = consistentScheme();

        OperationResult result = operate("save", scheme);

        assertFalse(result.isSuccess());
        assertEquals("需求优先级分录，需求日期为必须配置的字段。\n", errors(result));
        assertNull(load("invp_scheme", scheme.getPkValue()));
    }

    @Test
    void calculationAndOutputRowsMustBeComplete() {
        DynamicObject scheme = consistentScheme("demanddate", "需求日期");
        // The one demand row stops taking part in the calculation, and clearing the supply rows
        // leaves that side with none.
        scheme.getDynamicObjectCollection("demandparamentry").get(0).set("indemcal", false);
        scheme.getDynamicObjectCollection("supparamentry").clear();
        // With autoput false this output row needs nothing, so the messages name only the output
        // rows numbered 2 and 3.
        row(scheme, "outputparamentry", "autoput", false);
        row(scheme, "outputparamentry", "autoput", true);
        // This row has a target bill but still no BOTP rule, so only the rule is reported for it.
        row(scheme, "outputparamentry", "autoput", true, "targetputbill", "pur_requisition");

        // Messages come in the order demand parameters, supply parameters, then output rows by row
        // number.
        assertEquals("需求参数分录，必须有一行的 “参与运算”为是。\n"
                + "供应参数分录，必须有一行的 “参与运算”为是。\n"
                + "投放参数第2行，自动投放为是时，“投放生成目标单”、“BOTP规则”为必填。\n"
                + "投放参数第3行，自动投放为是时，“BOTP规则”为必填。\n", errors(operate("save", scheme)));
    }

    @Test
    void modelsMustMapThePriorityAndMatchFields() {
        // Level sources of the demand model need no mapping; the supply model's first source has
        // none and its second maps no column.
        DynamicObject unmapped = scheme(
                model("DM-A", "invp_demand_model", "invp_invlevel", mapping(), DEMAND_BILL, mapping("demanddate", "material")),
                model("SM-A", "invp_supply_model", SUPPLY_BILL, null, DEMAND_BILL, mapping()),
                "demanddate", "需求日期", "bizdate", "业务日期");
        // SM-B is registered with no data-source rows, while every other part of this scheme is
        // mapped.
        DynamicObject noSources = scheme(
                model("DM-B", "invp_demand_model", DEMAND_BILL, mapping("demanddate", "material")),
                model("SM-B", "invp_supply_model"),
                "demanddate", "需求日期");

        // DM-A's mapping fills only demanddate and material, so the priority field bizdate is
        // unmapped. SM-A's first source has a null mapping, and its second mapping has no columns,
        // so material is missing for the match.
        assertEquals("需求优先级分录的字段“业务日期”，在编码为“DM-A”的资源注册模型实体字段映射中为必须映射的字段。\n"
                + "编码为“SM-A”的资源注册模型，“数据源配置”第1行“实体字段映射编码”为必录。\n"
                + "需求参数的供需匹配维度，来源实体“库存计划供应模型”的字段“物料”在编码为“SM-A”的资源注册字段映射中为必须映射的字段。\n",
                errors(operate("save", unmapped)));
        // Apart from the scheme without data sources, nothing else is reported for noSources.
        assertEquals("编码为“SM-B”的资源注册模型，“数据源配置”为必录。\n", errors(operate("save", noSources)));
    }

    /** A scheme of a plan org whose models map the demand date and the material, matched on the material. */
    private static DynamicObject consistentScheme(String... priorities) {
        // The demand model maps both the priority field and the match field; the supply model maps
        // only the match field, material.
        DynamicObject scheme = scheme(model("DM", "invp_demand_model", DEMAND_BILL, mapping("demanddate", "material")),
                model("SM", "invp_supply_model", SUPPLY_BILL, mapping("material")), priorities);
        // Only consistentScheme sets createorg, to a new org numbered PLAN-ORG.
        scheme.set("createorg", save("bos_org", "number", "PLAN-ORG", "name", "计划组织"));
        // Each side needs at least one row flagged to take part in the calculation, as the
        // complete-rows test shows by breaking them.
        row(scheme, "demandparamentry", "demandsrc", DEMAND_BILL, "indemcal", true);
        row(scheme, "supparamentry", "supplydatasrc", SUPPLY_BILL, "insupcal", true);
        return scheme;
    }

    /** A scheme matching supply to demand on the material, with priority rows (sign, name, ...). */
    private static DynamicObject scheme(long demandModel, long supplyModel, String... priorities) {
        // Stored disabled, so that it does not stand in the way of enabling other configs of this
        // pair; the validator does not read the state.
        DynamicObject match = record("invp_matchmapping_config", "number", "MC-" + System.nanoTime(),
                "tgtentity", "invp_demand_model", "srcentity", "invp_supply_model", "enable", "0");
        // A type A row matching the demand model's material to the supply model's material.
        row(match, "matchentry", "tgtmatchfieldkey", "material", "tgtmatchfield", "物料",
                "srcmatchfieldkey", "material", "srcmatchfield", "物料", "matchtype", "A");
        DynamicObject scheme = record("invp_scheme", "number", "PS-" + System.nanoTime(), "demandmodel", demandModel,
                "supplymodel", supplyModel, "suptodemmapping", saved(match));
        // priorities is read in pairs, sign at i and name at i + 1, so it must have an even
        // length.
        for (int i = 0; i < priorities.length; i += 2) {
            row(scheme, "demprientry", "demandentity", DEMAND_BILL, "demcolsign", priorities[i], "demcolname", priorities[i + 1]);
        }
        return scheme;
    }

    /** A registered model with data sources (source entity, field mapping id or null, ...). */
    private static long model(String number, String entity, Object... sources) {
        DynamicObject model = record("invp_model_register", "number", number, "businessentity", entity);
        // sources is read in pairs of source entity and mapping id; a null id leaves the row
        // without a field mapping, as in SM-A's first source.
        for (int i = 0; i < sources.length; i += 2) {
            row(model, "entryentityds", "srcbillds", sources[i], "billfieldmap", sources[i + 1]);
        }
        // The cast expects the saved primary key to be a Long.
        return (Long) saved(model).getPkValue();
    }

    /** A field mapping filling the given model fields. */
    private static long mapping(String... modelFields) {
        DynamicObject mapping = record("sbs_billfieldmapping", "number", "FM-" + System.nanoTime());
        for (String field : modelFields) {
            // Each row uses selectvalue 0 and the same field name as both source and target
            // column.
            row(mapping, "colsmap", "selectvalue", "0", "sourcebillcol", field, "targetobjcol", field);
        }
        return (Long) saved(mapping).getPkValue();
    }
}
