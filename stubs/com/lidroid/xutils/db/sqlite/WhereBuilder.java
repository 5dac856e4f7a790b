// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: WHERE clause with '?' bind args.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /** A null value turns "=" into IS NULL and "!="/"<>" into IS NOT NULL, as in xUtils. */
    private void append(String conj, String columnName, String op, Object value) {
        if (conj != null && sql.length() > 0) sql.append(' ').append(conj).append(' ');
        op = op.trim();
        if ("!=".equals(op)) op = "<>";
        sql.append(columnName);
        if (value == null) {
            if ("=".equals(op)) sql.append(" IS NULL");
            else if ("<>".equals(op)) sql.append(" IS NOT NULL");
            else sql.append(' ').append(op).append(" NULL");
        } else {
            // A collection or array value, as for IN or BETWEEN, becomes one bind arg in this
            // stub, while xUtils expands it into a list or a range.
            sql.append(' ').append(op).append(" ?");
            args.add(toDbValue(value));
        }
    }

    static Object toDbValue(Object value) {
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        return value;
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
