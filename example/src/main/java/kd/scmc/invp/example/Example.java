/*
 * Saves records read from a JSON resource, then drives the host's list and form views one step
 * after another and prints what they report. The map returned by store links each record's local
 * name to its generated id. main reads the user, org and scheme ids from that map. Nothing waits
 * for the calculation except the awaitIdle call, so the log and advice queries come after it. A
 * log status other than B makes main end with an exception, after all output has been printed.
 */
package kd.scmc.invp.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * The host's part, once: stores the records of example-data.json, runs the plan org's init from
 * the init list, audits the algorithm config it made and sets it on the scheme, starts a plan
 * calculation from the invp_plancal form, waits, and prints the log and the plan advice.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // The stand-in starts with the first call (its H2 database in memory); its log stays quiet.
        Logger.getLogger("").setLevel(Level.OFF);
        // store must run before setUser and setOrg, because those ids exist only once the data
        // file is saved; a file without records named user, org and scheme leaves these lookups
        // null.
        Map<String, Object> ids = store("/example-data.json");
        Host.setUser((Long) ids.get("user"));
        Host.setOrg((Long) ids.get("org"));

        ListView init = Host.openList("invp_init_model", "invp");
        init.invokeOperation("gen_inititem");
        // The rows are read only after gen_inititem has run, so exec_init runs with every row the
        // list shows at that point selected.
        init.select(init.getRows().stream().map(DynamicObject::getPkValue).toArray());
        init.invokeOperation("exec_init");
        ListView configs = Host.openList("invp_algoconfig", "invp");
        // Every listed config is selected, so audit is invoked on all of them at once.
        configs.select(configs.getRows().stream().map(DynamicObject::getPkValue).toArray());
        configs.invokeOperation("audit");
        FormView scheme = Host.openForm("invp_scheme", ids.get("scheme"));
        // Takes the first option that pick offers for algorithmplan, so when several plans are
        // offered the order of that list decides which one the scheme uses.
        scheme.setValue("algorithmplan", scheme.pick("algorithmplan", 0).get(0).getPkValue());
        scheme.invokeOperation("save");
        // Prints the notifications of init, then configs, then scheme; each run of whitespace
        // becomes one space, so "a\n  b " prints as "a b".
        Stream.of(init, configs, scheme).flatMap(view -> view.getNotifications().stream())
                .forEach(note -> System.out.println(note.replaceAll("\\s+", " ").trim()));

        FormView calculation = Host.openForm("invp_plancal");
        calculation.setValue("planscheme", ids.get("scheme"));
        // The plan date is midnight of that day in the system's time zone, built by date below.
        calculation.setValue("plandate", date("2030-01-07"));
        calculation.invokeOperation("startcalculate");
        // The log's key is taken from the child form that startcalculate opened, before waiting,
        // and is used after the wait to open that log.
        Object logId = calculation.child().getModel().getDataEntity().getPkValue();
        // The log and advice are read only after awaitIdle returns; 60000 is the limit passed to
        // it.
        ThreadPools.awaitIdle(60000);

        FormView log = Host.openForm("invp_invplan_log", logId);
        System.out.println("log: " + log.getModel().getValue("status") + " " + log.<Label>getControl("processdescription").getText());
        for (int row = 0; row < log.getModel().getEntryRowCount("entryentity"); row++) {
            // A null detail becomes "", and stripTrailing then drops the space left after the
            // result, so such a row prints as "  step: result".
            System.out.println(("  " + log.getModel().getValue("stepname", row) + ": " + log.getModel().getValue("stepresult", row)
                    + " " + Objects.toString(log.getModel().getValue("detailmsg_tag", row), "").replace("\n", " ")).stripTrailing());
        }
        System.out.println("plan advice:");
        for (DynamicObject advice : QueryServiceHelper.query("invp_plan_advice", "entryentity.material.number material,"
                + "entryentity.qty qty,entryentity.date date,entryentity.plandate plandate",
                new QFilter("planscheme", "=", ids.get("scheme")).toArray())) {
            // stripTrailingZeros with toPlainString prints 120.000 as "120"; stripTrailingZeros
            // with toString would give "1.2E+2".
            System.out.println("  " + advice.getString("material") + " qty "
                    + advice.getBigDecimal("qty").stripTrailingZeros().toPlainString() + " due " + day(advice.getDate("date"))
                    + " order on " + day(advice.getDate("plandate")));
        }
        // "B".equals also covers a null status, which throws here like any other value.
        if (!"B".equals(log.getModel().getValue("status"))) {
            throw new IllegalStateException("The plan calculation did not succeed.");
        }
    }

    /**
     * Stores the records of a data file, in order: per record its entity, its local name ("as")
     * and its field values; an entry is a list of rows, "@name" the id of a named record, and
     * "yyyy-mm-dd" a date. Returns the ids by local name.
     */
    private static Map<String, Object> store(String resource) throws IOException {
        Map<String, Object> ids = new HashMap<>();
        // getResourceAsStream gives null for a missing resource, so a wrong path fails with a
        // NullPointerException at readAllBytes.
        try (InputStream in = Example.class.getResourceAsStream(resource)) {
            for (Object item : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                JSONObject record = (JSONObject) item;
                DynamicObject data = BusinessDataServiceHelper.newDynamicObject(record.getString("entity"));
                // The id is generated before saving, so it can go into ids and be referenced as
                // soon as this record is filled.
                data.set("id", ORM.create().genLongId(record.getString("entity")));
                // ids is filled in file order, so "@name" resolves only to this record or an
                // earlier one; a later record's name gives null.
                ids.put(record.getString("as"), data.getPkValue());
                fill(data, record.getJSONObject("fields"), ids);
                // Each record is saved on its own, right after it is filled, so a failing save
                // leaves the records before it saved.
                SaveServiceHelper.save(new DynamicObject[] {data});
            }
        }
        return ids;
    }

    /**
     * Fills fields recursively: each JSON object in an array becomes a new row of the entry named
     * by the key, filled with the same ids map, so rows may hold references and dates too.
     */
    private static void fill(DynamicObject data, JSONObject fields, Map<String, Object> ids) {
        fields.forEach((key, value) -> {
            if (value instanceof JSONArray) {
                ((JSONArray) value).forEach(row -> fill(data.getDynamicObjectCollection(key).addNew(), (JSONObject) row, ids));
            } else if (value instanceof String && ((String) value).startsWith("@")) {
                data.set(key, ids.get(((String) value).substring(1)));
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d\\d-\\d\\d")) {
                data.set(key, date((String) value));
            } else {
                // Numbers, booleans and other strings are stored exactly as the JSON parser
                // returned them.
                data.set(key, value);
            }
        });
    }

    private static Date date(String day) {
        // Midnight at the start of the day in the system default zone; "2030-01-07" gives the
        // instant at which that day begins locally.
        return Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String day(Date date) {
        // Uses the same zone as date, so day(date("2030-01-07")) returns "2030-01-07".
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }
}
