package kd.bos.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform type of this name: builds each entity's type from its metadata file
 * {@code metadata/<number>.json} on the class path, once.
 *
 * <p>The file holds {@code number}, {@code name}, {@code kind} (base, bill, param, form),
 * {@code table} (header table, default {@code t_<number>}; forms have none), {@code pk}
 * ("string" where the key is a text), {@code fields}, {@code entries} (each with {@code key},
 * {@code name}, {@code table}, {@code fields} and sub-{@code entries}), {@code plugins},
 * {@code listPlugins}, {@code listFilters} (the fields of the list's common filter columns), {@code controls} (key to control class simple name, for controls that are no field) and {@code operations} ({@code key}, {@code action}, {@code name},
 * {@code plugins}, {@code validators}). A field has {@code key}, {@code type} (the simple name of
 * its {@code kd.bos.entity.property} class), {@code name}, {@code ref} (base-data target),
 * {@code typeField} (of an item-class field: the field that holds its target entity),
 * {@code items} (combo values to names), {@code default} (numbers and flags default to 0 and false)
 * and {@code column}. Every level has the
 * long key {@code id} (columns {@code fid}, {@code fentryid}, {@code fdetailid} by depth); entry
 * rows also {@code seq}. A field's column is {@code f<key>}, {@code f<key>id} for base data; an
 * entry's table is {@code <parent table>_<key>}, its rows point at their parent's key column.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();
    private static final String[] KEY_COLUMNS = {"fid", "fentryid", "fdetailid"};

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            synchronized (TYPES) {
                type = TYPES.get(entityNumber);
                if (type == null) {
                    type = build(readFile(entityNumber));
                    TYPES.put(entityNumber, type);
                }
            }
        }
        return type;
    }

    /** Whether an entity has a metadata file. */
    public static boolean exists(String entityNumber) {
        return FILES.containsKey(entityNumber) || resource(entityNumber) != null;
    }

    /** The numbers of all entities that have a metadata file on the class path. */
    public static Set<String> allEntityNumbers() {
        Set<String> numbers = new TreeSet<>();
        try {
            Enumeration<URL> folders = EntityMetadataCache.class.getClassLoader().getResources("metadata");
            while (folders.hasMoreElements()) {
                URL folder = folders.nextElement();
                if ("jar".equals(folder.getProtocol())) {
                    String jar = folder.getPath().substring("file:".length(), folder.getPath().indexOf("!"));
                    try (JarFile file = new JarFile(URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                        file.stream().map(JarEntry::getName).filter(name -> name.startsWith("metadata/"))
                                .forEach(name -> addNumber(numbers, name.substring("metadata/".length())));
                    }
                } else {
                    String[] names = new File(folder.toURI()).list();
                    for (String name : names == null ? new String[0] : names) {
                        addNumber(numbers, name);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new KDBizException("Metadata cannot be listed: " + e.getMessage());
        }
        return numbers;
    }

    private static void addNumber(Set<String> numbers, String fileName) {
        if (fileName.endsWith(".json")) {
            numbers.add(fileName.substring(0, fileName.length() - ".json".length()));
        }
    }

    private static URL resource(String entityNumber) {
        return EntityMetadataCache.class.getClassLoader().getResource("metadata/" + entityNumber + ".json");
    }

    static JSONObject readFile(String entityNumber) {
        return FILES.computeIfAbsent(entityNumber, number -> {
            URL url = resource(number);
            if (url == null) {
                throw new KDBizException("Entity " + number + " has no metadata.");
            }
            try (InputStream in = url.openStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new KDBizException("Metadata of " + number + " cannot be read: " + e.getMessage());
            }
        });
    }

    private static MainEntityType build(JSONObject file) {
        String number = file.getString("number");
        String kind = file.getString("kind");
        MainEntityType type = "base".equals(kind) ? new BasedataEntityType() : new MainEntityType();
        type.setName(number);
        type.setDisplayName(new LocaleString(file.getString("name")));
        type.setKind(kind);
        if (!"form".equals(kind)) {
            type.setTableName(file.getString("table") == null ? "t_" + number : file.getString("table"));
        }
        addPrimaryKey(type, 0, "string".equals(file.getString("pk")) ? String.class : Long.class);
        fill(type, file, 0);
        addAll(type.getFormPlugins(), file.getJSONArray("plugins"));
        addAll(type.getListPlugins(), file.getJSONArray("listPlugins"));
        addAll(type.getListFilters(), file.getJSONArray("listFilters"));
        JSONObject controls = file.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((key, control) -> type.getControls().put(key, control.toString()));
        }
        JSONArray operations = file.getJSONArray("operations");
        for (int i = 0; operations != null && i < operations.size(); i++) {
            JSONObject op = operations.getJSONObject(i);
            EntityOperation operation = new EntityOperation(op.getString("key"), op.getString("action"), op.getString("name"));
            addAll(operation.getPlugins(), op.getJSONArray("plugins"));
            addAll(operation.getValidators(), op.getJSONArray("validators"));
            type.getOperations().put(operation.getKey(), operation);
        }
        return type;
    }

    private static void addAll(java.util.List<String> target, JSONArray source) {
        if (source != null) {
            source.forEach(item -> target.add(item.toString()));
        }
    }

    private static void addPrimaryKey(EntityType type, int depth, Class<?> keyType) {
        PKFieldProp key = new PKFieldProp();
        key.setName("id");
        key.setColumn(KEY_COLUMNS[depth]);
        key.setPropertyType(keyType);
        key.setDefaultValue(keyType == Long.class ? 0L : null);
        type.registerProperty(key);
        type.setPrimaryKey(key);
    }

    private static void fill(EntityType type, JSONObject level, int depth) {
        JSONArray fields = level.getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            addField(type, fields.getJSONObject(i), depth);
        }
        JSONArray entries = level.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            EntryType itemType = newEntryType(type, entry.getString("key"), entry.getString("table"), depth + 1);
            itemType.setDisplayName(new LocaleString(entry.getString("name")));
            itemType.registerProperty(new DynamicProperty("seq")).setColumn("fseq");
            fill(itemType, entry, depth + 1);
            EntryProp entryProp = new EntryProp();
            entryProp.setName(entry.getString("key"));
            entryProp.setDisplayName(itemType.getDisplayName());
            entryProp.setItemType(itemType);
            type.registerProperty(entryProp);
        }
    }

    private static EntryType newEntryType(EntityType parent, String key, String table, int depth) {
        EntryType itemType = new EntryType();
        itemType.setName(key);
        itemType.setParent(parent);
        if (parent.getTableName() != null) {
            itemType.setTableName(table == null ? parent.getTableName() + "_" + key : table);
        }
        addPrimaryKey(itemType, Math.min(depth, KEY_COLUMNS.length - 1), Long.class);
        return itemType;
    }

    private static void addField(EntityType type, JSONObject field, int depth) {
        String key = field.getString("key");
        DynamicProperty property;
        try {
            property = (DynamicProperty) Class.forName("kd.bos.entity.property." + field.getString("type"))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Field " + key + " of " + type.getName() + " has an unknown type " + field.getString("type"));
        }
        property.setName(key);
        property.setDisplayName(new LocaleString(field.getString("name")));
        String ref = field.getString("ref");
        if (property instanceof MulBasedataProp) {
            MulBasedataProp mulBasedata = (MulBasedataProp) property;
            mulBasedata.setBaseEntityId(ref);
            EntryType itemType = newEntryType(type, key, null, depth + 1);
            itemType.getPrimaryKey().setColumn("fpkid");
            addBasedata(itemType, new BasedataProp(), "fbasedataid", ref, "fbasedataid");
            mulBasedata.setItemType(itemType);
            type.registerProperty(property);
            return;
        }
        if (property instanceof ItemClassProp) {
            ((ItemClassProp) property).setTypePropName(field.getString("typeField"));
        }
        if (property instanceof BasedataProp) {
            addBasedata(type, (BasedataProp) property, key, ref, field.getString("column"));
            return;
        }
        property.setColumn(field.getString("column") == null ? "f" + key : field.getString("column"));
        if (property instanceof ComboProp && field.getJSONObject("items") != null) {
            field.getJSONObject("items").forEach((value, name) -> ((ComboProp) property).getItems().put(value, String.valueOf(name)));
        }
        Object defaultValue = field.get("default");
        if (defaultValue == null && property.getPropertyType() != null
                && (Number.class.isAssignableFrom(property.getPropertyType()) || property.getPropertyType() == Boolean.class)) {
            defaultValue = 0;
        }
        property.setDefaultValue(DynamicObject.convert(defaultValue, property.getPropertyType()));
        type.registerProperty(property);
    }

    private static void addBasedata(EntityType type, BasedataProp property, String key, String ref, String column) {
        property.setName(key);
        property.setBaseEntityId(ref);
        property.setColumn(column == null ? "f" + key + "id" : column);
        type.registerProperty(property);
        DynamicProperty refId = new DynamicProperty(key + "_id");
        refId.setDefaultValue(isStringKeyed(ref) ? null : 0L);
        property.setRefIdProp(type.registerProperty(refId));
    }

    /** Whether an entity's records are keyed by a text rather than a long. */
    public static boolean isStringKeyed(String entityNumber) {
        return entityNumber != null && exists(entityNumber) && "string".equals(readFile(entityNumber).getString("pk"));
    }
}
