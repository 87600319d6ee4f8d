package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import java.util.ArrayList;

/**
 * Cards of the wealth billboard.
 */
public class BillBoardCardModel extends BaseModel {
    public ArrayList<CardsBean> cards;

    public static class CardsBean extends BaseModel {
    }
}
