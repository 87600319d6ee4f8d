/*
 * Holds the gift fields of a chat message and turns them into a ServerGiftModel through
 * getServerGiftModel. That method reuses one cached model and overwrites its fields on every call.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.entity.SubResModel;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;

public class IMChatMessageGiftContent implements ProguardKeep {
    public int gift_id;
    public String gift_name;
    public int num;
    public int exp;
    public int repeat;
    public int point;
    public String content;

    public int[] cl;
    public int res_id;

    public final SubResModel sub_res = new SubResModel();

    private ServerGiftModel serverGiftModel;

    /**
     * Creates the model on the first call only, then on each call copies id, name, num, repeat,
     * res_id and sub_res into it and sets a new HeartColor. exp, point and content are not copied,
     * and anyone holding an earlier result sees it change.
     */
    public ServerGiftModel getServerGiftModel() {
        if (serverGiftModel == null) {
            serverGiftModel = new ServerGiftModel();
        }

        HeartColor heartColor = new HeartColor();
        // When cl is null the colour keeps HeartColor's defaults. Otherwise cl needs at least
        // three entries, read in order as R, G, B; for example {255, 0, 128} gives R=255, G=0,
        // B=128.
        if (cl != null) {
            heartColor.R = cl[0];
            heartColor.G = cl[1];
            heartColor.B = cl[2];
        }


        serverGiftModel.heartColor=heartColor;
        serverGiftModel.id=gift_id;
        serverGiftModel.name=gift_name;
        serverGiftModel.num=num;
        serverGiftModel.repeat=repeat;
        serverGiftModel.res_id=res_id;
        // Assigns the same final SubResModel instance each time, not a copy.
        serverGiftModel.sub_res=sub_res;
        return serverGiftModel;
    }
}
