package kd.scmc.invp.common.helper;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 取数方案
 *
 * The schema's query rule fetches a factor value for a level row: the first value of its field
 * {@code srcfieldkey} on the source entity among the rows that meet its filter and its match rows
 * (the level row's value of {@code ldmatchfieldkey} against {@code srcmatchfieldkey}: type A
 * equal, type B through the match group, as ModelFilterHelper.buildModelDimensionQFilter; rows
 * joined by "and" inside their brackets), in the rule's order; null when no row is found.
 */
public class InvpQuerySchemaHelper {

    /**
     * Returns null when no source row is found.
     */
    public static Object queryByRule(DynamicObject invLevelRow, DynamicObject querySchema) {
        DynamicObject rule = ModelFilterHelper.loadFullDym(querySchema.getDynamicObject("queryrule"));
        String srcEntity = rule.getString("srcentity.number");
        StringBuilder matchText = new StringBuilder();
        for (DynamicObject row : rule.getDynamicObjectCollection("matchentry")) {
            String levelField = row.getString("ldmatchfieldkey");
            String srcField = row.getString("srcmatchfieldkey");
            Object val = invLevelRow.get(levelField);
            // A base data value is matched by its primary key.
            val = val instanceof DynamicObject ? ((DynamicObject) val).getPkValue() : val;
            QFilter qFilter;
            if ("A".equals(row.getString("matchtype"))) {
                qFilter = new QFilter(srcField, "=", val);
            } else {
                DynamicObject matchGroup = ModelFilterHelper.loadFullDym(row.getDynamicObject("matchgroup"));
                // Type B needs the level field to be a base data field. If its base data is the
                // group object, the filter goes from group to data; otherwise from data to group.
                BasedataProp property = (BasedataProp) RowDataModel.findProperty(MetadataServiceHelper.getDataEntityType("invp_invlevel"), levelField);
                qFilter = property.getBaseEntityId().equals(matchGroup.getString("groupobj.number"))
                        ? ModelFilterHelper.buildQFilterWithGroup2Data(matchGroup, srcField, val)
                        : ModelFilterHelper.buildQFilterWithData2Group(matchGroup, srcField, val);
            }
            // Rows are joined by "and" inside their optional brackets. A row whose filter could
            // not be built becomes 1 = 2, which is always false, so the query finds no value
            // instead of a looser match.
            matchText.append(matchText.length() == 0 ? "" : " and ").append(StringUtils.defaultString(row.getString("leftbracket")))
                    .append(' ').append(null == qFilter ? new QFilter("1", "=", 2) : qFilter).append(' ')
                    .append(StringUtils.defaultString(row.getString("rightbracket")));
        }
        // Without match rows, only the source filter applies.
        QFilter filter = ModelFilterHelper.mergeFilter(QFilterHelper.parseQFilter(srcEntity, rule.getString("srcfilterjson_tag")),
                matchText.length() == 0 ? null : QFilter.of(matchText.toString()));
        StringJoiner orderBy = new StringJoiner(",");
        for (DynamicObject row : rule.getDynamicObjectCollection("orderentry")) {
            // Each order row reads as "field direction". Without order rows no order is given, so
            // which row comes first is not fixed.
            orderBy.add(row.getString("orderfieldkey") + " " + row.getString("order"));
        }
        DynamicObjectCollection values = QueryServiceHelper.query(InvpQuerySchemaHelper.class.getName(), srcEntity,
                rule.getString("srcfieldkey") + " as value", null == filter ? null : filter.toArray(), orderBy.toString());
        return values.isEmpty() ? null : values.get(0).get("value");
    }
}
