package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import java.util.ArrayList;

/**
 * Cards of the wealth billboard.
 */
public class BillBoardCardModel extends BaseModel {
    public ArrayList<CardsBean> cards;

    public static class CardsBean extends BaseModel {
        public String title;
        public String sub_title;
        /** last week's place on the board, from 0; negative when off the board */
        public int last_week_rank = -1;
    }
}
