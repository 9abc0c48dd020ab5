// Stand-in for LitePal's org.litepal.crud.LitePalSupport (not served): base class of the stored entities,
// one table row per object (see Tables).
package org.litepal.crud;

public class LitePalSupport {

    /** 对应行的 id，未保存时为 0（实体自己声明 id 字段时与之同步） */
    transient long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /**
     * 未保存过则插入，否则按 id 更新
     */
    public boolean save() {
        // Always returns true; a failed insert throws here, where LitePal's save() returns false.
        Tables.save(this);
        return true;
    }

    /**
     * 更新满足条件的行，没有则插入
     *
     * @param conditions 条件及其参数，如 ("viptype=?", value)；为空时同 save()
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        Tables.saveOrUpdate(this, conditions);
        return true;
    }

    /**
     * 删除对应的行，返回删除的行数
     */
    public int delete() {
        return Tables.deleteRow(this);
    }
}
