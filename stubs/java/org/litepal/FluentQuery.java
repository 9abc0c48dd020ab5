// Stand-in for LitePal's org.litepal.FluentQuery (not served): an ordered query.
package org.litepal;

import org.litepal.crud.Tables;

import java.util.List;

public final class FluentQuery {

    private final String mOrderBy;

    FluentQuery(String orderBy) {
        mOrderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Tables.query(modelClass, null, null, mOrderBy);
    }
}
