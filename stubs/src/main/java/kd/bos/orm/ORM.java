package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform type of this name: keeps data entities in their tables (made from the
 * metadata: a header table, a table per entry with the parent's key and {@code fseq}), hands out
 * ids and runs entity queries.
 */
public class ORM {
    private static final String ENTITY_OBJECT = "bos_entityobject";
    private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();
    private static volatile boolean allCreated;

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return DB.genGlobalLongId();
    }

    public long[] genLongIds(IDataEntityType dataEntityType, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DB.genGlobalLongId();
        }
        return ids;
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return EntityQuery.query(entityName, selectFields, filters, null);
    }

    /** Makes the tables of every entity that has metadata, once. */
    public static void createTables() {
        if (!allCreated) {
            EntityMetadataCache.allEntityNumbers().forEach(number -> createTables(EntityMetadataCache.getDataEntityType(number)));
            allCreated = true;
        }
    }

    /** Makes the tables of an entity, once. */
    public static void createTables(MainEntityType type) {
        if (type.getTableName() != null && !CREATED.contains(type.getName())) {
            synchronized (CREATED) {
                if (CREATED.add(type.getName())) {
                    createTable(type);
                    if (ENTITY_OBJECT.equals(type.getName())) {
                        fillEntityObjects(type);
                    }
                }
            }
        }
    }

    /** The entity objects are the platform's own metadata: one record per entity, keyed by its number. */
    private static void fillEntityObjects(MainEntityType type) {
        for (String number : EntityMetadataCache.allEntityNumbers()) {
            DynamicObject entity = new DynamicObject(type);
            entity.set("id", number);
            entity.set("number", number);
            entity.set("name", EntityMetadataCache.getDataEntityType(number).getDisplayName());
            write(type, entity, null, -1);
        }
    }

    private static void createTable(EntityType type) {
        List<String> columns = new ArrayList<>();
        columns.add(type.getPrimaryKey().getColumn() + " " + sqlType(type.getPrimaryKey()) + " PRIMARY KEY");
        if (type.getParent() != null) {
            columns.add(parentColumn(type) + " " + sqlType((DynamicProperty) type.getParent().getPrimaryKey()));
        }
        for (DynamicProperty property : storedProperties(type)) {
            columns.add(property.getColumn() + " " + sqlType(property));
        }
        try (Connection connection = DB.open(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + type.getTableName() + " (" + String.join(", ", columns) + ")");
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": table of " + type.getName(), e);
        }
        for (EntityType child : children(type)) {
            createTable(child);
        }
    }

    private static String sqlType(DynamicProperty property) {
        Class<?> type = property.getPropertyType();
        if (property instanceof BasedataProp) {
            return EntityMetadataCache.isStringKeyed(((BasedataProp) property).getBaseEntityId()) ? "VARCHAR" : "BIGINT";
        }
        if (type == Long.class) {
            return "BIGINT";
        }
        if (type == Integer.class || "seq".equals(property.getName())) {
            return "INT";
        }
        if (type == BigDecimal.class) {
            return "DECIMAL(30,10)";
        }
        if (type == Boolean.class) {
            return "BOOLEAN";
        }
        return type == Date.class ? "TIMESTAMP" : "VARCHAR";
    }

    /** Stored properties other than the key: fields, base-data references and the entry sequence. */
    private static List<DynamicProperty> storedProperties(EntityType type) {
        List<DynamicProperty> properties = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty dynamicProperty = (DynamicProperty) property;
            if (dynamicProperty.getColumn() != null && dynamicProperty != type.getPrimaryKey()) {
                properties.add(dynamicProperty);
            }
        }
        return properties;
    }

    private static List<EntityType> children(EntityType type) {
        List<EntityType> children = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntityType) ((EntryProp) property).getItemType()).getTableName() != null) {
                children.add((EntityType) ((EntryProp) property).getItemType());
            }
        }
        return children;
    }

    private static String parentColumn(EntityType type) {
        return ((DynamicProperty) type.getParent().getPrimaryKey()).getColumn();
    }

    /** All stored records of an entity, or those with the given keys, in key order, entries and all. */
    public static List<DynamicObject> load(MainEntityType type, Collection<?> pks) {
        createTables(type);
        String sql = "SELECT * FROM " + type.getTableName();
        if (pks != null) {
            if (pks.isEmpty()) {
                return new ArrayList<>();
            }
            sql += " WHERE " + type.getPrimaryKey().getColumn() + " IN (" + String.join(",", java.util.Collections.nCopies(pks.size(), "?")) + ")";
        }
        List<DynamicObject> records = read(type, sql + " ORDER BY " + type.getPrimaryKey().getColumn(),
                pks == null ? new Object[0] : pks.stream().map(pk -> DynamicObject.convert(pk, type.getPrimaryKey().getPropertyType())).toArray());
        records.forEach(record -> record.getDataEntityState().setChanged(false));
        return records;
    }

    private static List<DynamicObject> read(EntityType type, String sql, Object[] params) {
        List<DynamicObject> records = new ArrayList<>();
        try (PreparedStatement statement = DB.connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    DynamicObject record = new DynamicObject(type);
                    record.set(type.getPrimaryKey(), rs.getObject(type.getPrimaryKey().getColumn()));
                    for (DynamicProperty property : storedProperties(type)) {
                        Object value = rs.getObject(property.getColumn());
                        record.set(property, value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value);
                    }
                    records.add(record);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
        for (EntityType itemType : children(type)) {
            String order = itemType.getProperty("seq") == null ? itemType.getPrimaryKey().getColumn() : "fseq";
            for (DynamicObject record : records) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(itemType.getName());
                rows.addAll(read(itemType, "SELECT * FROM " + itemType.getTableName() + " WHERE " + parentColumn(itemType)
                        + " = ? ORDER BY " + order, new Object[] {record.getPkValue()}));
                rows.forEach(row -> row.getDataEntityState().setChanged(false));
            }
        }
        return records;
    }

    /**
     * Stores a record with its entries, giving it and its new rows ids. An entry row saved on its
     * own is stored with its sub-entries under parent key 0, for the caller to link.
     */
    public static void save(DynamicObject record) {
        if (!(record.getDataEntityType() instanceof MainEntityType)) {
            EntityType rowType = (EntityType) record.getDataEntityType();
            IDataEntityType root = rowType;
            while (root.getParent() != null) {
                root = root.getParent();
            }
            createTables((MainEntityType) root);
            assignId(record);
            Object seq = rowType.getProperty("seq") == null ? null : record.get("seq");
            write(rowType, record, 0L, seq instanceof Number ? ((Number) seq).intValue() : 0);
            saveChildren(rowType, record, false);
            record.getDataEntityState().setChanged(false);
            return;
        }
        MainEntityType type = (MainEntityType) record.getDataEntityType();
        createTables(type);
        assignId(record);
        // Entry rows of a record not stored yet are only added: rows stored under its key
        // elsewhere (an entry row saved on its own, then linked) stay.
        boolean stored = !read(type, "SELECT * FROM " + type.getTableName() + " WHERE " + type.getPrimaryKey().getColumn()
                + " = ?", new Object[] {record.getPkValue()}).isEmpty();
        write(type, record, null, -1);
        saveChildren(type, record, stored);
        record.getDataEntityState().setChanged(false);
    }

    /** Gives a record without a key a new one; a save does so before its plug-ins' transaction events. */
    public static void assignId(DynamicObject record) {
        Object pk = record.getPkValue();
        if (pk == null || (pk instanceof Long && (Long) pk == 0L)) {
            record.set(record.getDataEntityType().getPrimaryKey(), DB.genGlobalLongId());
        }
    }

    private static void saveChildren(EntityType type, DynamicObject owner, boolean replace) {
        for (EntityType itemType : children(type)) {
            if (replace) {
                deleteRows(itemType, owner.getPkValue());
            }
            DynamicObjectCollection rows = owner.getDynamicObjectCollection(itemType.getName());
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                assignId(row);
                write(itemType, row, owner.getPkValue(), i + 1);
                saveChildren(itemType, row, replace);
                row.getDataEntityState().setChanged(false);
            }
        }
    }

    private static void write(EntityType type, DynamicObject record, Object parentPk, int seq) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(type.getPrimaryKey().getColumn());
        values.add(record.getPkValue());
        if (parentPk != null) {
            columns.add(parentColumn(type));
            values.add(parentPk);
        }
        for (DynamicProperty property : storedProperties(type)) {
            Object value = property instanceof BasedataProp ? record.get(((BasedataProp) property).getRefIdProp()) : record.get(property);
            if ("seq".equals(property.getName())) {
                record.set(property, seq);
                value = seq;
            }
            columns.add(property.getColumn());
            values.add(value instanceof LocaleString ? value.toString()
                    : value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
        }
        String sql = "MERGE INTO " + type.getTableName() + " (" + String.join(",", columns) + ") KEY (" + columns.get(0)
                + ") VALUES (" + String.join(",", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        update(sql, values.toArray());
    }

    /** Removes a record with its entries. */
    public static void delete(MainEntityType type, Object pk) {
        createTables(type);
        for (EntityType child : children(type)) {
            deleteRows(child, pk);
        }
        update("DELETE FROM " + type.getTableName() + " WHERE " + type.getPrimaryKey().getColumn() + " = ?", pk);
    }

    private static void deleteRows(EntityType type, Object parentPk) {
        for (EntityType child : children(type)) {
            for (DynamicObject row : read(type, "SELECT * FROM " + type.getTableName() + " WHERE " + parentColumn(type) + " = ?",
                    new Object[] {parentPk})) {
                deleteRows(child, row.getPkValue());
            }
        }
        update("DELETE FROM " + type.getTableName() + " WHERE " + parentColumn(type) + " = ?", parentPk);
    }

    private static void update(String sql, Object... params) {
        Connection connection = DB.connection();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }
}
