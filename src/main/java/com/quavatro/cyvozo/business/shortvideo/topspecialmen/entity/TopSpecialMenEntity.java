/*
 * Holds the ranking reply as parsed by Gson: rank_list maps to a list of RankItem rows, each with
 * a sequence number, user id, nickname, avatar and display text, which start as 0 or empty
 * strings.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 获取专题达人榜
 */
public class TopSpecialMenEntity extends BaseModel {

    @SerializedName("rank_list")
    public List<RankItem> rank_list;

    public static class RankItem {

        @SerializedName("seq")
        public int seq = 0;

        @SerializedName("uid")
        public int uid = 0;

        @SerializedName("nickname")
        public String nickname = "";

        @SerializedName("avatar")
        public String avatar = "";

        @SerializedName("show_rank_text")
        public String showRankText = "";
    }
}
