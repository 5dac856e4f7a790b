// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: SQL text with its bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlInfo {

    private String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo() {
    }

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        addBindArgs(bindArgs);
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Keeps the argument as given, whereas xUtils first converts it to its database column value.
     */
    public void addBindArg(Object arg) {
        bindArgs.add(arg);
    }

    public void addBindArgs(Object... args) {
        if (args != null) bindArgs.addAll(Arrays.asList(args));
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    public String[] getBindArgsAsStrArray() {
        String[] strings = new String[bindArgs.size()];
        for (int i = 0; i < strings.length; i++) {
            Object arg = bindArgs.get(i);
            strings[i] = arg == null ? null : arg.toString();
        }
        return strings;
    }
}
