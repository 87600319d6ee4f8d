/*
 * Response model listing follow relations; each entry pairs a user, known only by an integer id,
 * with a relation string.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 关注关系
 *
 */
public class MultiFollowRelationResult extends BaseModel {

    public List<FollowRelationEntity> relations;

    public static class FollowRelationEntity {
        public FollowRelationUser user;
        public String relation;
    }

    public static class FollowRelationUser {
        public int id;
    }

}
