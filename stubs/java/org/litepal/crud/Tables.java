// Stand-in for LitePal's storage (not served): one SQLite table per entity class, named after the class, with an
// "id" primary key and a column per non-static, non-transient field (lower-case field name). Values are bound as
// parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Tables {

    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private Tables() {
    }

    public static void init(Context context) {
        sCreated.clear();
        // The version stays 1 and onUpgrade is empty, so a table already on disk never gains
        // columns for new fields; LitePal alters tables when the litepal.xml version rises.
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // 表在首次使用时创建
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(table(modelClass), null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                list.add(read(modelClass, cursor));
            }
        }
        return list;
    }

    public static int delete(Class<?> modelClass, String where, String[] args) {
        return db(modelClass).delete(table(modelClass), where, args);
    }

    static void save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        long id = getId(model);
        if (id > 0 && db(modelClass).update(table(modelClass), values(model), "id=?",
                new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        setId(model, db(modelClass).insertOrThrow(table(modelClass), null, values(model)));
    }

    static void saveOrUpdate(LitePalSupport model, String[] conditions) {
        Class<?> modelClass = model.getClass();
        String where = conditions[0];
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        long id = 0;
        try (Cursor cursor = db(modelClass).query(table(modelClass), new String[]{"id"}, where, args, null, null, null)) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        }
        if (id > 0) {
            db(modelClass).update(table(modelClass), values(model), where, args);
            setId(model, id);
        } else {
            setId(model, db(modelClass).insertOrThrow(table(modelClass), null, values(model)));
        }
    }

    static int deleteRow(LitePalSupport model) {
        long id = getId(model);
        if (id <= 0) {
            return 0;
        }
        int count = delete(model.getClass(), "id=?", new String[]{String.valueOf(id)});
        setId(model, 0);
        return count;
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        // Tables are created lazily, the first time each class is used in this process; LitePal
        // creates every mapped table when the database is first opened.
        if (sCreated.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(column(field)).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String column(Field field) {
        return field.getName().toLowerCase(Locale.ROOT);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /**
     * LitePalSupport 之下声明的字段：非 static、非 transient、类型可存，id 字段除外
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of any other type, such as Date or associated models, are skipped and
                // never stored; LitePal stores Date values and maps model fields to associations.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || field.equals(idField(modelClass))) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * 实体自己声明的 id 字段（long/int），没有时为 null
     */
    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (field.getName().equals("id") && !Modifier.isStatic(field.getModifiers()) && (type == long.class
                        || type == Long.class || type == int.class || type == Integer.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static long getId(LitePalSupport model) {
        Field field = idField(model.getClass());
        try {
            Object id = field == null ? null : field.get(model);
            return id == null ? model.baseObjId : ((Number) id).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setId(Object model, long id) {
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = id;
        }
        Field field = idField(model.getClass());
        try {
            if (field == null) {
                return;
            }
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(model, (int) id);
            } else {
                field.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String key = column(field);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof String) {
                    values.put(key, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(key, ((Number) value).doubleValue());
                } else {
                    values.put(key, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(column(field));
                Class<?> type = field.getType();
                if (index < 0 || (cursor.isNull(index) && !type.isPrimitive())) {
                    continue;
                }
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getBlob(index));
                }
            }
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        }
    }
}
