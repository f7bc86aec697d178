/*
 * Answers load and query calls by reading every stored record of the entity through ORM.load and
 * testing it in memory. The constructor collects the entry levels that the filter, select and
 * order paths reach, then sorts them by nesting depth, so that spread can expand a record level by
 * level into rows that hold one object per level. The filters are tested on each spread row
 * through value, which resolves a path with locate. load keeps a record as soon as one of its rows
 * passes. rows sorts the passing rows with one stable sort per order item, taking the last item
 * first, so the first order item ends up as the main key. The refs map is filled as a side effect
 * of locate, so the constructor has to locate every path before spread or value runs.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;

/**
 * Part of the stand-in: runs entity queries over the stored records. A record is spread into one
 * row per row of each entry that the select list, filters or order name (a record with an empty
 * entry still gives one row); field paths are read in a row through base-data references
 * ({@code material.number}); an entry field may be named with or without its entry key; a header
 * reference followed by an entry of the referenced record ({@code plan.entryentity.step}) spreads
 * over that record's entry rows.
 */
public class EntityQuery {
    private final MainEntityType type;
    private final List<EntityType> levels = new ArrayList<>();
    /** Entry levels of referenced records, with the header reference they are reached through. */
    private final Map<EntityType, String> refs = new HashMap<>();

    private EntityQuery(MainEntityType type, List<String> paths) {
        this.type = type;
        levels.add(type);
        for (String path : paths) {
            for (EntityType level = locate(path).level; level != type && !levels.contains(level);
                 level = refs.containsKey(level) ? type : (EntityType) level.getParent()) {
                levels.add(1, level);
            }
        }
        levels.sort((a, b) -> depth(a) - depth(b));
    }

    private static int depth(IDataEntityType type) {
        return type.getParent() == null ? 0 : 1 + depth(type.getParent());
    }

    /** The records matching the filters, entries and all. */
    public static List<DynamicObject> load(String entityName, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> records = ORM.load(type, null);
        if (filters == null || Arrays.stream(filters).allMatch(f -> f == null)) {
            return records;
        }
        EntityQuery query = new EntityQuery(type, filterPaths(filters));
        List<DynamicObject> matching = new ArrayList<>();
        for (DynamicObject record : records) {
            for (DynamicObject[] row : query.spread(record)) {
                if (query.matches(row, filters)) {
                    matching.add(record);
                    break;
                }
            }
        }
        return matching;
    }

    /** Rows of the selected values ({@code path [[as] alias]}, or a quoted text, number or null as an alias) in order. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String[]> select = parseSelect(selectFields);
        List<Object[]> rows = rows(entityName, select, filters, orderBys);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String[] item : select) {
            rowType.registerProperty(new DynamicProperty(item[1]));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] values : rows) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < values.length; i++) {
                row.set((DynamicProperty) rowType.getProperties().get(i), values[i]);
            }
            row.getDataEntityState().setChanged(false);
            result.add(row);
        }
        return result;
    }

    /** The same rows as {@link #query} as a data set. */
    public static DataSet queryDataSet(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String[]> select = parseSelect(selectFields);
        return new ListDataSet(select.stream().map(item -> item[1]).toArray(String[]::new), rows(entityName, select, filters, orderBys));
    }

    private static List<Object[]> rows(String entityName, List<String[]> select, QFilter[] filters, String orderBys) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> paths = filterPaths(filters);
        select.stream().filter(item -> item[0] != null).forEach(item -> paths.add(item[0]));
        List<String[]> order = new ArrayList<>();
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            for (String part : orderBys.split(",")) {
                String[] words = part.trim().split("\\s+");
                select.stream().filter(item -> item[0] != null && item[1].equals(words[0])).findFirst()
                        .ifPresent(item -> words[0] = item[0]);
                order.add(words);
                paths.add(words[0]);
            }
        }
        EntityQuery query = new EntityQuery(type, paths);
        List<DynamicObject[]> spread = new ArrayList<>();
        for (DynamicObject record : ORM.load(type, null)) {
            for (DynamicObject[] row : query.spread(record)) {
                if (query.matches(row, filters)) {
                    spread.add(row);
                }
            }
        }
        for (int i = order.size() - 1; i >= 0; i--) {
            String[] words = order.get(i);
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            spread.sort((a, b) -> (desc ? -1 : 1) * QFilter.compare(query.value(a, words[0]), query.value(b, words[0])));
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject[] row : spread) {
            Object[] values = new Object[select.size()];
            for (int i = 0; i < values.length; i++) {
                String[] item = select.get(i);
                values[i] = item[0] == null ? literal(item[2]) : query.value(row, item[0]);
            }
            rows.add(values);
        }
        return rows;
    }

    /** Each select item as {path or null, alias, literal text or null}. */
    private static List<String[]> parseSelect(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String part : selectFields.split(",")) {
            String item = part.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] words = item.split("(?i)\\s+as\\s+");
            if (words.length == 1 && !item.startsWith("'")) {
                words = item.split("\\s+");
            }
            String expression = words[0].trim();
            String alias = words.length > 1 ? words[1].trim() : expression;
            boolean literal = expression.startsWith("'") || "null".equalsIgnoreCase(expression) || expression.matches("-?\\d+(\\.\\d+)?");
            items.add(literal ? new String[] {null, alias, expression} : new String[] {expression, alias, null});
        }
        return items;
    }

    private static Object literal(String text) {
        if ("null".equalsIgnoreCase(text)) {
            return null;
        }
        return text.startsWith("'") ? text.substring(1, text.length() - 1).replace("''", "'") : new java.math.BigDecimal(text);
    }

    private static List<String> filterPaths(QFilter[] filters) {
        Set<String> paths = new LinkedHashSet<>();
        if (filters != null) {
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> paths.addAll(f.getProperties()));
        }
        return new ArrayList<>(paths);
    }

    private boolean matches(DynamicObject[] row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> value(row, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One array per combination of the rows of the needed entries: index i holds the row of level i, or null. */
    private List<DynamicObject[]> spread(DynamicObject record) {
        List<DynamicObject[]> rows = new ArrayList<>();
        DynamicObject[] first = new DynamicObject[levels.size()];
        first[0] = record;
        rows.add(first);
        for (int i = 1; i < levels.size(); i++) {
            EntityType level = levels.get(i);
            String ref = refs.get(level);
            int parent = ref != null ? 0 : levels.indexOf((EntityType) level.getParent());
            List<DynamicObject[]> next = new ArrayList<>();
            for (DynamicObject[] row : rows) {
                DynamicObject owner = row[parent] == null || ref == null ? row[parent] : row[parent].getDynamicObject(ref);
                if (ref != null && owner != null) {
                    owner = ORM.load((MainEntityType) level.getParent(), List.of(owner.getPkValue())).get(0);
                }
                DynamicObjectCollection children = owner == null ? null : owner.getDynamicObjectCollection(level.getName());
                if (children == null || children.isEmpty()) {
                    next.add(row);
                    continue;
                }
                for (DynamicObject child : children) {
                    DynamicObject[] copy = row.clone();
                    copy[i] = child;
                    next.add(copy);
                }
            }
            rows = next;
        }
        return rows;
    }

    /** The value of a field path in a spread row: a referenced record's key, a text for a multi-language text. */
    private Object value(DynamicObject[] row, String path) {
        Located located = locate(path);
        DynamicObject object = row[levels.indexOf(located.level)];
        for (int i = 0; object != null; i++) {
            String name = located.names.get(i);
            boolean last = i == located.names.size() - 1;
            if ("id".equals(name)) {
                return last ? object.getPkValue() : null;
            }
            if (last && object.getDataEntityType().getProperty(name + "_id") != null) {
                return object.get(name + "_id");
            }
            Object value = object.get(name);
            if (last) {
                return value instanceof LocaleString ? value.toString() : value;
            }
            object = value instanceof DynamicObject ? (DynamicObject) value : null;
        }
        return null;
    }

    private static final class Located {
        private final EntityType level;
        private final List<String> names;

        Located(EntityType level, List<String> names) {
            this.level = level;
            this.names = names;
        }
    }

    /** The entry level a path starts in and the names to follow from its row. */
    private Located locate(String path) {
        List<String> names = new ArrayList<>(Arrays.asList(path.split("\\.")));
        EntityType level = type;
        while (true) {
            IDataEntityProperty property = level.getProperty(names.get(0));
            if (property instanceof EntryProp && names.size() > 1) {
                level = (EntityType) ((EntryProp) property).getItemType();
                names.remove(0);
                continue;
            }
            if (property instanceof BasedataProp && level == type && names.size() > 2) {
                MainEntityType referenced = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                IDataEntityProperty entry = referenced.getProperty(names.get(1));
                if (entry instanceof EntryProp) {
                    EntityType refLevel = (EntityType) ((EntryProp) entry).getItemType();
                    refs.put(refLevel, names.get(0));
                    return new Located(refLevel, new ArrayList<>(names.subList(2, names.size())));
                }
            }
            if (property != null) {
                return new Located(level, names);
            }
            EntityType owner = findOwner(level, names.get(0));
            if (owner == null) {
                throw new KDBizException("No field " + path + " on " + type.getName());
            }
            return new Located(owner, names);
        }
    }

    private static EntityType findOwner(EntityType level, String name) {
        for (IDataEntityProperty property : level.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType child = (EntityType) ((EntryProp) property).getItemType();
                if (child.getProperty(name) != null) {
                    return child;
                }
                EntityType deeper = findOwner(child, name);
                if (deeper != null) {
                    return deeper;
                }
            }
        }
        return null;
    }
}
