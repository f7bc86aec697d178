package kd.bos.servicehelper.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform type of this name: data entities from JSON. A record is an object of
 * property names to values; a base-data field holds the key of the record it refers to (or an
 * object with its {@code id}); an entry holds an array of row objects. The JSON is one record or
 * an array of them.
 */
public class DynamicObjectSerializeUtil {
    public static Object[] deserialize(String json, IDataEntityType dataEntityType) {
        Object parsed = JSON.parse(json, Feature.OrderedField);
        JSONArray records = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
        if (parsed instanceof JSONObject) {
            records.add(parsed);
        }
        Object[] result = new Object[records.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = toObject(records.getJSONObject(i), (DynamicObjectType) dataEntityType);
        }
        return result;
    }

    private static DynamicObject toObject(JSONObject json, DynamicObjectType type) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            DynamicProperty property = type.getProperty(entry.getKey());
            if (property == null) {
                throw new KDBizException("No property " + entry.getKey() + " on " + type.getName());
            }
            Object value = entry.getValue();
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(property.getName());
                JSONArray items = (JSONArray) value;
                for (int i = 0; i < items.size(); i++) {
                    rows.add(toObject(items.getJSONObject(i), ((EntryProp) property).getItemType()));
                }
            } else {
                record.set(property, value instanceof JSONObject ? ((JSONObject) value).get("id") : value);
            }
        }
        return record;
    }
}
