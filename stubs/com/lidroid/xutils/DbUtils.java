// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: small ORM over android.database.sqlite.
// Table = @Table(name) or the class name with '.' -> '_'; id = the @Id field (else a field named id/_id);
// every other non-static field without @Transient is a column named after the field (the Java `transient`
// keyword does not exclude a field, as in xUtils; LcjInto/ZjlrInfo query their transient isupload column).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** One instance per database file, as in xUtils. */
    private static final HashMap<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dao = DAO_MAP.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, 0, null));
            DAO_MAP.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener, xUtils drops every table before storing the new version; this stub
            // keeps the tables and only stores the version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) return;
        TableInfo table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" ( \"")
                .append(table.idColumn).append(table.autoIncrement ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" "
                        + dbType(table.idField.getType()) + " PRIMARY KEY");
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            sql.append(", \"").append(column.getKey()).append("\" ").append(dbType(column.getValue().getType()));
        }
        execNonQuery(sql.append(" )").toString());
    }

    public void save(Object entity) throws DbException {
        List<Object> entities = new ArrayList<Object>();
        entities.add(entity);
        write(entities, "INSERT");
    }

    public void saveAll(List<?> entities) throws DbException {
        write(entities, "INSERT");
    }

    public void saveOrUpdate(Object entity) throws DbException {
        List<Object> entities = new ArrayList<Object>();
        entities.add(entity);
        write(entities, "REPLACE");
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        write(entities, "REPLACE");
    }

    public void delete(Object entity) throws DbException {
        Class<?> entityType = entity.getClass();
        if (!tableIsExist(entityType)) return;
        TableInfo table = table(entityType);
        Object idValue = table.get(entity, table.idField);
        if (idValue == null) throw new DbException("this entity[" + entityType + "]'s id value is null");
        deleteById(entityType, idValue);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) return;
        TableInfo table = table(entityType);
        execNonQuery(new SqlInfo("DELETE FROM " + table.name + " WHERE \"" + table.idColumn + "\" = ?", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) return;
        execNonQuery("DELETE FROM " + table(entityType).name);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** Returns null when the entity's table does not exist, as xUtils does. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        if (!tableIsExist(entityType)) return null;
        TableInfo table = table(entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = execQuery(selector.toSqlInfo(table.name));
        try {
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public void execNonQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private void debugSql(String sql) {
        if (debug) LogUtils.d(sql);
    }

    private boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                table(entityType).name));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Inserts (verb INSERT) or replaces (verb REPLACE) each entity; an empty auto-increment id is left to SQLite. */
    private void write(List<?> entities, String verb) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        if (allowTransaction) database.beginTransaction();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                TableInfo table = table(entity.getClass());
                SqlInfo sqlInfo = new SqlInfo();
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                Object idValue = table.get(entity, table.idField);
                if (!(table.autoIncrement && (idValue == null || ((Number) idValue).longValue() == 0))) {
                    names.append('"').append(table.idColumn).append('"');
                    marks.append('?');
                    sqlInfo.addBindArg(idValue);
                }
                for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                    if (names.length() > 0) {
                        names.append(", ");
                        marks.append(", ");
                    }
                    names.append('"').append(column.getKey()).append('"');
                    marks.append('?');
                    sqlInfo.addBindArg(table.get(entity, column.getValue()));
                }
                sqlInfo.setSql(verb + " INTO " + table.name + " (" + names + ") VALUES (" + marks + ")");
                execNonQuery(sqlInfo);
            }
            if (allowTransaction) database.setTransactionSuccessful();
        } finally {
            if (allowTransaction) database.endTransaction();
        }
    }

    private static TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private static String dbType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        if (type == String.class) return "TEXT";
        return "INTEGER";
    }

    private static boolean isSupported(Class<?> type) {
        // Fields of other types, such as char, byte or java.sql.Date, which xUtils converts, are
        // silently left out of the table in this stub.
        return type == String.class || type == byte[].class || type == Date.class
                || type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    private static class TableInfo {
        final Class<?> type;
        final String name;
        Field idField;
        String idColumn;
        final boolean autoIncrement;
        /** Column name -> field, id excluded. */
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            name = table == null || table.name().length() == 0 ? type.getName().replace('.', '_') : table.name();
            List<Field> fields = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.getAnnotation(Transient.class) != null
                            || !isSupported(field.getType())) continue;
                    field.setAccessible(true);
                    fields.add(field);
                    Id id = field.getAnnotation(Id.class);
                    if (id != null && idField == null) {
                        idField = field;
                        idColumn = id.column().length() == 0 ? field.getName() : id.column();
                    }
                }
            }
            for (Field field : fields) {
                if (idField == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    idField = field;
                    idColumn = field.getName();
                }
            }
            if (idField == null) throw new DbException("no id field in " + type.getName());
            Class<?> idType = idField.getType();
            autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
            for (Field field : fields) {
                if (field != idField) columns.put(field.getName(), field);
            }
        }

        Object get(Object entity, Field field) throws DbException {
            try {
                Object value = field.get(entity);
                if (value instanceof Date) return ((Date) value).getTime();
                if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
                return value;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                Field field = columnName.equals(idColumn) ? idField : columns.get(columnName);
                if (field == null || cursor.isNull(i)) continue;
                Class<?> t = field.getType();
                Object value;
                if (t == String.class) value = cursor.getString(i);
                else if (t == int.class || t == Integer.class) value = cursor.getInt(i);
                else if (t == long.class || t == Long.class) value = cursor.getLong(i);
                else if (t == short.class || t == Short.class) value = cursor.getShort(i);
                else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(i) == 1;
                else if (t == float.class || t == Float.class) value = cursor.getFloat(i);
                else if (t == double.class || t == Double.class) value = cursor.getDouble(i);
                else if (t == byte[].class) value = cursor.getBlob(i);
                else value = new Date(cursor.getLong(i));
                field.set(entity, value);
            }
            return entity;
        }
    }
}
