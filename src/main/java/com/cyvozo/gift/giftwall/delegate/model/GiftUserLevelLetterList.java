package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * The level lines of all gifts of a wall.
 */
public class GiftUserLevelLetterList extends BaseModel {
    @SerializedName("gifts")
    public ArrayList<GiftUserLevelLetter> giftUserLevelLetters;
}
