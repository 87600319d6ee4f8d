/*
 * Response model holding one list of applicant entries alongside a separate integer total count.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class MultiLinkApplyListEntity extends BaseModel {

    public List<MultiLinkApplyUserEntity> list;
    public int total;//	申请列表的总人数

}
