/*
 * Three flags telling whether new data exists for the user's own records, for unassigned records
 * and for all records. Each one reads false until it is set.
 */
package com.misaria.g08android.entity;

public class NewDataWCEntity {
    private boolean mine;  //是否有我的数据

    private boolean unassigned;//是否有未分配数据

    private boolean all;//是否有全部数据

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isUnassigned() {
        return unassigned;
    }

    public void setUnassigned(boolean unassigned) {
        this.unassigned = unassigned;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }
}
