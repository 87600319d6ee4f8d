package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * Carries one page of gift contributors. start and count describe the slice actually returned, and
 * contributions holds other users' entries. my_board_info, my_rank and the button and open_all
 * flags describe the caller's own standing and whether boards are shown. board_type and
 * share_title are plain strings.
 */
public class GiftContributorListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * 实际列表的请求开始index
     */
    public int                                    start;

    /**
     * 此次请求实际返回的列表数量
     */
    public int count;
    /**
     * 此次打赏的星光数量
     */
    public int income;

    /**
     * is_open 排行榜是否打开
     */
    public int                          button;

    /**
     * 贡献列表，不包括自己的
     */
    public ArrayList<GiftContributorModel> contributions;


    /**
     * open_all   本场直播是否隐藏所有的排行榜
     */
    public int open_all;


    /**
     * my_rank   自己的排名， 当点击隐藏自己时 返回的值
     */
    public int my_rank;

    public String board_type;

    /**
     * 分享主题
     */
    public String share_title;

    /**
     * my_board_info 自己的排名信息
     */
    public GiftContributorBoardModel my_board_info;

}
