package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The lines a gift shows the user at each of the user's levels.
 */
public class GiftUserLevelLetter {
    @SerializedName("giftid")
    public int giftId;
    @SerializedName("letters")
    public ArrayList<LevelLetters> levelLetters;

    public static class LevelLetters {
        @SerializedName("level")
        public int level;
        @SerializedName("letter")
        public ArrayList<String> letters;
    }
}
