/*
 * Serializable favorite-phrase record that can be filled from the service-center chat model of the
 * same name and printed for logging.
 */
package com.quavatro.cyvozo.business.room.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 收藏语实体类
 */
public class FavorChatModel implements Serializable {
    public String c;

    public boolean cl;

    public int id;

    public String name;

    public int num;

    public int repeat;

    public int res_id;

    @SerializedName("sub_res")
    public SubResModel subResModel = new SubResModel();

    public FavorChatModel() {

    }

    /**
     * Copies each scalar field, then hands the nested resource to SubResModel.copyFrom, so
     * subResModel must still be non-null here.
     */
    public void copyFrom(@NonNull com.quavatro.cyvozo.mechanism.servicecenter.chat.FavorChatModel faverModel) {
        this.c = faverModel.c;
        this.cl = faverModel.cl;
        this.id = faverModel.id;
        this.name = faverModel.name;
        this.num = faverModel.num;
        this.repeat = faverModel.repeat;
        this.res_id = faverModel.res_id;
        this.subResModel.copyFrom(faverModel.subResModel);
    }

    @Override
    public String toString() {
        // Ends with the nested resource's own toString.
        return "FavorChatModel" + ":c=" + c + ", cl=" + cl + ", id=" + id + ", name=" + name + ", num=" + num + ", repeat=" + repeat + ", res_id=" + res_id + ", " +
                subResModel.toString();
    }

}
