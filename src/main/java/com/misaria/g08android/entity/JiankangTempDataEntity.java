package com.misaria.g08android.entity;

import java.util.List;

/** The state of one member's record pager, kept while another member is shown. */
public class JiankangTempDataEntity {
    public String id;
    public List<JiankangMemberRoomEntity> list;
    public Integer pagePosition;
    public Integer page;
    public Boolean isLeft;
    public Boolean isRifht;
    public Boolean isLast;
}
