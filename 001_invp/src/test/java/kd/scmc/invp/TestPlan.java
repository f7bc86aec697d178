package kd.scmc.invp;

import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;

/** A plan org with its calendar, models, level and scheme, stored under a tag of its own; the calculation run from its form. */
public final class TestPlan {
    /** The steps of a full run: class name under step.impl, algorithm type. */
    public static final String[][] STEPS = {
            {"InvPlanPrepare", "1"}, {"InvPlanInitCalendar", "1"}, {"InvPlanClearHistoryData", "1"},
            {"InvPlanUpdateInvLevel", "1"}, {"InvPlanGetMatRange", "1"}, {"InvPlanGetDemandData", "2"},
            {"InvPlanGetSupplyData", "2"}, {"InvPlanCalcPurDemand", "2"}, {"InvPlanStorePlanAdvise", "3"},
            {"InvPlanSaveProcessData", "3"}, {"InvPlanAutoOutPut", "3"}};
    /** Monday; the calendar rests on weekends and on the holiday of Tuesday 2030-01-15. */
    public static final LocalDate PLAN_DATE = LocalDate.of(2030, 1, 7);

    /**
     * A tag from the nano clock keeps every number this plan stores apart from other plans in the
     * same store; queries then filter by this plan's scheme.
     */
    public final String tag = "P" + System.nanoTime();
    public final long org = save("bos_org", "number", tag, "name", "计划组织" + tag);
    private final DynamicObject levelRecord;
    public final String level;
    public final long scheme;
    /**
     * Unit and supply policy belong to this plan alone, so stockSupply can change the policy
     * without touching other plans.
     */
    private final long unit = save("bd_measureunits", "number", "U" + tag);
    private final long policy = save("bd_supplypolicy", "number", "SP" + tag);
    /** The plan date the calculation is started for. */
    public LocalDate planDate = PLAN_DATE;

    /** A plan on the algorithm config the org's init makes. */
    public TestPlan(String planType) {
        // No steps means the config comes from the org's init (initConfig) instead of one built
        // here.
        this(planType, false, null);
    }

    /** A plan on a config of its own with the given steps; none: the org's init config. */
    public TestPlan(String planType, boolean batch, String[][] steps) {
        // The org is made a control unit of this view, which start() needs for the form to take
        // the login org as its default.
        save("bos_org_structure", "view", 914427355726916608L, "org", org, "isctrlunit", true);
        // Level lines are keyed by org and material, the same keys demtolevelmapping matches
        // demands on (entryentity.bos_org, entryentity.bd_material).
        DynamicObject dimension = TestData.dimension("bos_org", "组织", "bd_material", "物料");
        level = "LV-" + tag;
        // The level record is kept in the field so material() can add lines and save it again; it
        // is saved below before the scheme refers to its id.
        levelRecord = record("invp_invlevel", "number", level, "status", "C", "enable", "1", "dimension",
                dimension.getPkValue(), "mainplantype", planType, "createorg", org);
        // Mappings take (target, source) pairs: demands come from sales_order lines and supplies
        // from pur_requisition lines, with srcbill set by a constant formula.
        DynamicObject schemeRecord = record("invp_scheme", "number", "PS-" + tag, "status", "C", "enable", "1",
                "createorg", org, "invlevel", saved(levelRecord).getPkValue(),
                "algorithmplan", steps == null ? initConfig() : algoConfig(batch, steps),
                "demandmodel", model("invp_demand_model", "sales_order", mapping("sales_order", "invp_demand_model",
                        "org", "org", "materiel", "billentry.material", "qty", "billentry.qty", "baseunit",
                        "billentry.baseunit", "demanddate", "billentry.deliverydate", "billno", "billno", "billid", "id",
                        "billentryid", "billentry.id", "linenum", "billentry.seq", "srcbill", "='sales_order'"),
                        "outputresult", mapping("invp_demand_model", "invp_plan_advice", "entryentity.material",
                                "materiel", "entryentity.baseunit", "baseunit")),
                "supplymodel", model("invp_supply_model", "pur_requisition", mapping("pur_requisition", "invp_supply_model",
                        "supplyorg", "org", "materiel", "billentry.material", "baseqty", "billentry.baseqty", "baseunit",
                        "billentry.baseunit", "supplydate", "billentry.reqdate", "billno", "billno", "billid", "id",
                        "billentryid", "billentry.id", "linenum", "billentry.seq", "srcbill", "='pur_requisition'"),
                        "outputmappingsupply", mapping("invp_plan_advice", "invp_supply_model", "materiel",
                                "entryentity.material", "baseqty", "entryentity.qty", "supplydate", "entryentity.date",
                                "billno", "billno", "baseunit", "entryentity.baseunit", "srcbill", "='invp_plan_advice'")),
                "suptodemmapping", match("invp_supply_model", "invp_demand_model", "materiel", "materiel"),
                "demtolevelmapping", match("invp_demand_model", "invp_invlevel", "org", "entryentity.bos_org",
                        "materiel", "entryentity.bd_material"),
                "planoutlook", 30, "demdelayday", 5, "supdelayday", 5, "allowleadtime", 0, "allowdelaytime", 0,
                "leadtimelackasc", true);
        // All four entries go on the unsaved record, so the single save at the end stores them
        // together.
        row(schemeRecord, "orgparamentry", "entrydemandorg", org, "entrysupplypolicy", policy);
        row(schemeRecord, "demandparamentry", "demandsrc", "sales_order", "indemcal", true);
        row(schemeRecord, "supparamentry", "supplydatasrc", "pur_requisition", "insupcal", true);
        // Demands are prioritised by their demand date, earliest first.
        row(schemeRecord, "demprientry", "demandentity", "sales_order", "demcolsign", "demanddate", "demsorttype", "asc");
        scheme = (Long) saved(schemeRecord).getPkValue();
    }

    /** A material with its level line: reorder point and batch, or min and max, and the lead time. */
    public long material(String reorder, String ecobatch, String min, String max, int leadTime) {
        // The number comes from the nano clock so one plan can hold several materials.
        long material = save("bd_material", "number", "M" + System.nanoTime(), "status", "C", "enable", "1", "baseunit", unit, "createorg", org);
        DynamicObject stored = load("bd_material", material);
        // The id is only known after the first save, so the material is saved a second time with
        // masterid pointing at itself.
        stored.set("masterid", material);
        saved(stored);
        // A validity of 2000 to 2099 covers the fixed plan date as well as the LocalDate.now() the
        // stock tests use.
        row(levelRecord, "entryentity", "bos_org", org, "bd_material", material, "datestart", date(LocalDate.of(2000, 1, 1)),
                "dateend", date(LocalDate.of(2099, 12, 31)), "reorder", num(reorder), "ecobatch", num(ecobatch),
                "min", num(min), "max", num(max), "leadtime", leadTime);
        // Saving on each call makes lines accumulate on the one level record, one line per
        // material.
        saved(levelRecord);
        return material;
    }

    public void demand(long material, String qty, LocalDate day) {
        // Each call makes a new order, but every order carries the billno "SO-" + tag, which is
        // what the match detail shows for a demand.
        DynamicObject order = record("sales_order", "billno", "SO-" + tag, "org", org);
        row(order, "billentry", "material", material, "qty", new BigDecimal(qty), "baseunit", unit, "deliverydate", date(day));
        saved(order);
    }

    public void supply(long material, String qty, LocalDate day) {
        // The billno is the bare tag, which the match detail shows as this requisition's supply
        // bill.
        DynamicObject requisition = record("pur_requisition", "billno", tag, "org", org);
        row(requisition, "billentry", "material", material, "baseqty", new BigDecimal(qty), "baseunit", unit, "reqdate", date(day));
        saved(requisition);
    }

    /**
     * The org's on-hand stock as a supply besides the requisitions, dated the day it is read: the
     * policy's warehouse range (2 the given warehouses, 3 all but them) and its warehouses, consumed
     * by their priority (warehouse, priority, ...).
     * The match detail names a stock row by its warehouse's number.
     */
    public void stockSupply(int warehouseSetup, long... warehousesAndPriorities) {
        // Loaded fresh, so earlier saves of the policy are not overwritten by a stale copy.
        DynamicObject policyRecord = BusinessDataServiceHelper.loadSingle(policy, "bd_supplypolicy");
        policyRecord.set("warehousesetup", warehouseSetup);
        row(policyRecord, "orgentity", "invorg", org, "priority", 1);
        // The varargs are read in (warehouse, priority) pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last warehouse.
        for (int i = 0; i < warehousesAndPriorities.length; i += 2) {
            row(policyRecord, "warehouseentry", "warehouseinvorg", org, "warehouse", warehousesAndPriorities[i],
                    "supplypriority", (int) warehousesAndPriorities[i + 1]);
        }
        saved(policyRecord);
        DynamicObject schemeRecord = BusinessDataServiceHelper.loadSingle(scheme, "invp_scheme");
        // Added as a second supply source, so stock counts alongside the requisitions and does not
        // replace them.
        row(schemeRecord, "supparamentry", "supplydatasrc", "im_inv_realbalance", "insupcal", true);
        saved(schemeRecord);
        DynamicObject model = BusinessDataServiceHelper.loadSingle(schemeRecord.getDynamicObject("supplymodel").getPkValue(), "invp_model_register");
        // The billno is the warehouse number, so match rows name the stock by warehouse. The
        // supply date is TODAY(), so stock only meets demands dated today; the stock tests set
        // planDate to LocalDate.now().
        row(model, "entryentityds", "srcbillds", "im_inv_realbalance", "billfieldmap", mapping("im_inv_realbalance", "invp_supply_model",
                "supplyorg", "org", "invorg", "org", "materiel", "material", "baseqty", "baseqty", "baseunit", "baseunit",
                "supplywarehouse", "warehouse", "billno", "warehouse.number", "billid", "id", "billentryid", "id",
                "supplydate", "=TODAY()", "srcbill", "='im_inv_realbalance'"));
        saved(model);
    }

    public void stock(long material, long warehouse, String qty) {
        save("im_inv_realbalance", "org", org, "material", material, "warehouse", warehouse, "baseunit", unit, "baseqty", new BigDecimal(qty));
    }

    public DynamicObject run() throws InterruptedException {
        return run(true);
    }

    /** Runs the calculation from its form, the org's calendar stored or not, and waits for it; the stored log. */
    public DynamicObject run(boolean withCalendar) throws InterruptedException {
        if (withCalendar) {
            // run(false) leaves the org without a calendar to exercise the calendar step's
            // failure.
            calendar(org);
        }
        // The calculation runs on the thread pool after start returns. awaitIdle waits up to 30000
        // ms, and a run that is still busy then fails the assertion.
        Long logId = start();
        assertTrue(ThreadPools.awaitIdle(30000));
        return load("invp_invplan_log", logId);
    }

    /**
     * Starts the calculation from its form for the plan date: the user's login org, permitted
     * and a control unit of the plan view, is the default; the log opens.
     */
    public Long start() {
        // A new user is made for each start and set on the host along with the org, before the
        // form is opened.
        long user = save("bos_user", "number", "U" + tag);
        Host.setUser(user);
        Host.setOrg(org);
        FormView form = Host.openForm("invp_plancal");
        form.getModel().setValue("planscheme", scheme);
        form.getModel().setValue("plandate", date(planDate));
        form.invokeOperation("startcalculate");
        // Any notification, such as a tip for an empty field, means the run did not start.
        assertEquals(List.of(), form.getNotifications());
        // The operation opens the log form as the child; its entity's id is the log's id.
        return (Long) form.child().getModel().getDataEntity().getPkValue();
    }

    /** Per material the advice row: quantity | due date | plan date. */
    public Map<Long, String> advice() {
        Map<Long, String> advice = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("invp_plan_advice", "entryentity.material material,"
                + "entryentity.qty qty,entryentity.date date,entryentity.plandate plandate", new QFilter("planscheme", "=", scheme).toArray())) {
            // setScale(4) writes every quantity with 4 decimals, e.g. 50 as "50.0000", and throws
            // if more than 4 decimals are set. A second advice row for the same material
            // overwrites the first.
            advice.put(row.getLong("material"), row.getBigDecimal("qty").setScale(4) + "|" + day(row.getDate("date")) + "|" + day(row.getDate("plandate")));
        }
        return advice;
    }

    /** The advice of the material, the supply bill its match rows name. */
    public String advice(long material) {
        // The advice id is returned as a string because match rows name an advice by its id as
        // their supply bill.
        return QueryServiceHelper.queryOne("invp_plan_advice", "id", new QFilter("planscheme", "=", scheme)
                .and("entryentity.material", "=", material).toArray()).getString("id");
    }

    /** The stored match rows of the run's header, in order: demand bill | supply qty | supply bill. */
    public List<String> matchDetail() {
        DynamicObjectCollection rows = QueryServiceHelper.query("invp_match_detail", "entryentity.billno billno,"
                + "entryentity.supplyqty qty,entryentity.supplybillno supplybillno,entryentity.seq seq",
                new QFilter("planscheme", "=", scheme).toArray());
        // Rows are put in order by seq here, so the list order follows seq and not the query's
        // order.
        return rows.stream().sorted((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")))
                .map(row -> row.getString("billno") + "|" + row.getBigDecimal("qty").setScale(4) + "|" + row.getString("supplybillno"))
                .collect(Collectors.toList());
    }

    /** The log's steps, one a line: name:result:message. */
    public static String steps(DynamicObject log) {
        return log.getDynamicObjectCollection("entryentity").stream()
                .map(step -> step.getString("stepname") + ":" + step.getString("stepresult") + ":" + step.getString("detailmsg_tag"))
                .collect(Collectors.joining("\n"));
    }

    private static Date date(LocalDate day) {
        // Start of day in the system zone; day() converts back in the same zone, so a date
        // survives the round trip unchanged.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static BigDecimal num(String value) {
        // Null passes through for the level fields a plan type leaves empty: reorder and batch, or
        // min and max.
        return value == null ? null : new BigDecimal(value);
    }

    /** The org's default calendar for January 2030: weekends rest, the 15th a holiday. */
    public static void calendar(long org) {
        DynamicObject calendar = record("mrp_plancalendar", "number", "CAL" + org, "createorg", org, "status", "C",
                "enable", "1", "isfault", true, "issatrest", true, "issunrest", true);
        // Only January 2030 is covered, the month around PLAN_DATE.
        for (LocalDate day = LocalDate.of(2030, 1, 1); day.getMonthValue() == 1; day = day.plusDays(1)) {
            // The 15th is "3", Saturday and Sunday (day of week 6 and 7) are "4", and every other
            // day is "1".
            String type = day.getDayOfMonth() == 15 ? "3" : day.getDayOfWeek().getValue() > 5 ? "4" : "1";
            row(calendar, "dateentry", "workdate", date(day), "datetype", type);
        }
        saved(calendar);
    }

    /** The org's init from its list, and the algorithm config it made audited. */
    private long initConfig() {
        // The init list works on the host's org, so the org is set before the list opens.
        Host.setOrg(org);
        ListView list = Host.openList("invp_init_model", "invp");
        // Items are generated first, then all rows are selected and executed; exec_init before
        // gen_inititem would find no rows.
        list.invokeOperation("gen_inititem");
        list.select(list.getRows().stream().map(DynamicObject::getPkValue).toArray());
        list.invokeOperation("exec_init");
        // The init leaves one config for the org, which is audited before the scheme uses it.
        Object config = QueryServiceHelper.queryOne("invp_algoconfig", "id", new QFilter("org", "=", org).toArray()).get("id");
        assertTrue(Host.runOperation("audit", "invp_algoconfig", config).isSuccess());
        return (Long) config;
    }

    private long algoConfig(boolean batch, String[][] steps) {
        // batchsize 1 with batchcal puts each level line in a batch of its own: two materials make
        // two batches.
        DynamicObject config = record("invp_algoconfig", "number", "AC-" + tag, "status", "C", "enable", "1",
                "batchcal", batch, "batchsize", 1);
        for (String[] step : steps) {
            // A name holding "$" is a nested test class under kd.scmc.invp.business, e.g.
            // "InvPlanCalculationTest$Range". Any other name is a class under step.impl.
            long register = save("invp_algoregister", "number", step[0] + tag, "name", step[0], "status", "C", "enable", "1",
                    "algotype", step[1], "algoimpletcalss", "kd.scmc.invp.business." + (step[0].contains("$") ? step[0] : "step.impl." + step[0]));
            // Type "2" steps and the names starting "InvPlanS" (StorePlanAdvise, SaveProcessData)
            // run once per batch: five steps for each batch.
            row(config, "entryentity", "algorithm", register, "isbatchcal", "2".equals(step[1]) || step[0].startsWith("InvPlanS"));
        }
        return (Long) saved(config).getPkValue();
    }

    private long model(String entity, String source, long mapping, String outputKey, long output) {
        DynamicObject model = record("invp_model_register", "number", entity + tag, "status", "C", "enable", "1",
                "businessentity", entity, outputKey, output);
        row(model, "entryentityds", "srcbillds", source, "billfieldmap", mapping);
        return (Long) saved(model).getPkValue();
    }

    /** A field mapping (target, source, ...); a source "=..." is a formula. */
    private long mapping(String source, String target, String... columns) {
        DynamicObject mapping = record("sbs_billfieldmapping", "number", "FM" + System.nanoTime(), "isenable", true,
                "sourcebill", source, "targetobj", target);
        for (int i = 0; i < columns.length; i += 2) {
            // A formula's text after "=" goes into the JSON unescaped, so it must hold no double
            // quote or backslash.
            boolean formula = columns[i + 1].startsWith("=");
            row(mapping, "colsmap", "selectvalue", formula ? "1" : "0", "targetobjcol", columns[i],
                    "sourcebillcol", formula ? null : columns[i + 1],
                    "formula_tag", formula ? "{\"expression\":\"" + columns[i + 1].substring(1) + "\"}" : null);
        }
        return (Long) saved(mapping).getPkValue();
    }

    /** An enabled match config, matched directly on (source key, target key, ...). */
    private long match(String source, String target, String... keys) {
        DynamicObject match = record("invp_matchmapping_config", "number", "MC" + System.nanoTime(), "srcentity", source,
                "tgtentity", target, "enable", "1", "status", "C");
        for (int i = 0; i < keys.length; i += 2) {
            // Every key pair is matched with type "A", a direct match on equal values.
            row(match, "matchentry", "srcmatchfieldkey", keys[i], "tgtmatchfieldkey", keys[i + 1], "matchtype", "A");
        }
        return (Long) saved(match).getPkValue();
    }
}
