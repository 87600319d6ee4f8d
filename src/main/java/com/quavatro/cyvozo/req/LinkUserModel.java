/*
 * Holds a user record with short field names and converts it into a UserModel for the rest of the
 * app, copying fields one to one and building the verify list from the verified URL.
 */
package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkUserModel implements ProguardKeep {

    public int id;
    public String nic;
    public int gd;
    public String dsc;
    public int rvf;
    public String lc;
    public String ptr;
    public String rvfr;
    public int lvl;
    private String hang_pic;
    private String good_id;
    public int pf;
    public int vf;
    private String vf_url;
    private String hfu;

    public UserModel mapUserModel() {
        UserModel user = new UserModel();
        user.id = id;
        user.rank_veri = rvf;
        user.nick = nic;
        user.gender = gd;
        user.location = lc;
        user.veri_info = rvfr;
        user.description = dsc;
        user.portrait = ptr;
        user.level = lvl;
        user.hang_pic = hang_pic;
        // ptr is written to both portrait and ptr on the target model.
        user.ptr = ptr;
        user.good_id = this.good_id;
        user.verified_url = vf_url;
        user.head_frame_url = hfu;
        // Must run after verified_url is assigned above, because the verify list is parsed from
        // that field and not from vf_url directly.
        user.verify_list = PublicMessageParser.parseVerifyList(user.verified_url);
        return user;
    }
}
