package com.misaria.g08android.entity;

import java.io.Serializable;
import java.util.List;

/** A group of users that can be added to a family, by group name. */
public class FamilyAddMemberEntity {
    public String name;
    public List<Members> members;

    /** check is the selection in a member list (read as check or isCheck). */
    public static class Members implements Serializable {
        public String id;
        public String name;
        public String remark;
        public String avatarUrl;
        public boolean check;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
