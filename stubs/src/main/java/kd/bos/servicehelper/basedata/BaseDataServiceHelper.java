package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/** Stand-in for the platform type of this name: base-data control: which orgs may use which records, as the base-data views say. */
public class BaseDataServiceHelper {
    /**
     * The records an org may use: those it created, those shared globally (strategy 5), and those
     * its superiors in the entity's control view created and share within their control scope
     * (strategy 6). Without a per-record strategy, those of the org and its superiors.
     */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type.findProperty("createorg") == null) {
            return new QFilter("1", "=", 1);
        }
        DynamicObject ctrlview = getCtrlview(entityNumber);
        List<Long> superiors = ctrlview == null ? new ArrayList<>()
                : OrgUnitServiceHelper.getAllSuperiorOrgs(ctrlview.getString("number"), orgId);
        if (type.findProperty("ctrlstrategy") == null) {
            superiors.add(orgId);
            return new QFilter("createorg", "in", superiors);
        }
        return new QFilter("createorg", "=", orgId).or(new QFilter("ctrlstrategy", "=", "5"))
                .or(new QFilter("ctrlstrategy", "=", "6").and(new QFilter("createorg", "in", superiors)));
    }

    /** The control strategy set for the entity's base data in its base-data view, or null. */
    public static String getBdCtrlStrgy(String entityNumber, String orgId) {
        DynamicObject view = view(entityNumber);
        return view == null ? null : view.getString("ctrlstrategy");
    }

    /** The org view that controls the entity's base data, or null. */
    public static DynamicObject getCtrlview(String entityNumber) {
        DynamicObject view = view(entityNumber);
        return view == null ? null : view.getDynamicObject("ctrlview");
    }

    private static DynamicObject view(String entityNumber) {
        return BusinessDataServiceHelper.loadSingleFromCache("bd_basedataview", new QFilter[] {new QFilter("basedata", "=", entityNumber)});
    }

    /** The conversion row (numerator, denominator) from one unit to another, kept on the source unit, or null. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        DynamicObject srcUnit = BusinessDataServiceHelper.loadSingleFromCache(srcUnitId, "bd_measureunits");
        if (srcUnit != null) {
            for (DynamicObject row : srcUnit.getDynamicObjectCollection("convertentry")) {
                if (row.getLong("desunit_id") == desUnitId) {
                    return row;
                }
            }
        }
        return null;
    }
}
