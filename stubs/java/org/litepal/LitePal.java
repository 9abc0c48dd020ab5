// Stand-in for LitePal's org.litepal.LitePal (not served): the queries the app makes, over android.database.sqlite
// (see org.litepal.crud.Tables).
package org.litepal;

import android.content.Context;

import org.litepal.crud.Tables;

import java.util.List;

public final class LitePal {

    private LitePal() {
    }

    /**
     * 在 Application.onCreate 中调用，数据库文件位于应用的 databases 目录
     */
    public static void initialize(Context context) {
        // Ignores litepal.xml, which names LitePal's database and version; here it is always
        // litepal.db, version 1.
        Tables.init(context);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = Tables.query(modelClass, "id=?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Tables.query(modelClass, null, null, null);
    }

    public static int delete(Class<?> modelClass, long id) {
        return Tables.delete(modelClass, "id=?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass) {
        return Tables.delete(modelClass, null, null);
    }

    /**
     * @param column 排序，如 "id desc"
     */
    public static FluentQuery order(String column) {
        return new FluentQuery(column);
    }
}
