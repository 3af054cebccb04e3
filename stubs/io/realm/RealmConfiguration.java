// Stand-in for Realm's RealmConfiguration: names the JSON file and holds its tables once read.
package io.realm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmConfiguration {
    final File file;
    private JSONObject json;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    private RealmConfiguration(String name) {
        file = new File(Realm.filesDir, name);
    }

    synchronized List<Object> table(Class<?> clazz) {
        if (json == null) {
            load();
        }
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            JSONArray rows = json.optJSONArray(clazz.getSimpleName());
            try {
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Object object = clazz.getDeclaredConstructor().newInstance();
                    for (Field field : fields(clazz)) {
                        if (field.getType() == int.class) {
                            field.setInt(object, row.getInt(field.getName()));
                        } else if (field.getType() == long.class) {
                            field.setLong(object, row.getLong(field.getName()));
                        } else {
                            field.set(object, row.opt(field.getName()));
                        }
                    }
                    table.add(object);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            tables.put(clazz, table);
        }
        return table;
    }

    synchronized void load() {
        tables.clear();
        try {
            json = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    synchronized void save() {
        try {
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (Object object : table.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(table.getKey())) {
                        row.put(field.getName(), field.get(object));
                    }
                    rows.put(row);
                }
                json.put(table.getKey().getSimpleName(), rows);
            }
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * The version is ignored in this stub, so no migration is ever required, unlike Realm,
         * which checks the schema version against the stored file.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
