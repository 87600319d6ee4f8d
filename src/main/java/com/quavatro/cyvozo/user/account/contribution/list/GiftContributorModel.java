package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

/**
 * One user's entry in a contributions list: the contribution amount, the is_new and hide flags,
 * rank_diff (0 by default), relation, privilege_info and user. The no-argument constructor leaves
 * every field at its default, and the boolean constructor builds a placeholder entry.
 */
public class GiftContributorModel implements Serializable {

    private static final long serialVersionUID = 1L;



    /**
     * contribution 贡献榜
     */
    public int                   contribution;

    /**
     * is_new  0：榜单点进来的  1：首次贡献榜进来
     */

    public int                   is_new;

    public String                relation;

    public PrivilegeModel privilege_info;


    /**
     * hide  0：不隐藏   1：隐藏
     */
    public int                   hide;


    /**
     * 用户的详细信息
     */
    public UserModel       user;



    /**
     *  rank_diff 升降的用户的排名相差数
     */
    public int                   rank_diff     = 0;

    /**
     * Marks a placeholder entry. It stays false unless the boolean constructor or a direct write
     * sets it, since the field is public.
     */
    public boolean isNoneData = false;

    public GiftContributorModel() {

    }

    /**
     * 假数据对象
     */
    public GiftContributorModel(boolean isNoneData) {
        this.isNoneData = isNoneData;
    }
}
