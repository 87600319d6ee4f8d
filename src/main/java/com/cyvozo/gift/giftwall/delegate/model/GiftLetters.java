/*
 * Gson-mapped letters for one gift id, grouped by level; each LetterLevel pairs a level with its
 * list of letter strings.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GiftLetters {

    @SerializedName("giftid")
    public int giftId;

    @SerializedName("letters")
    public ArrayList<LetterLevel> letters;

    public class LetterLevel {
        @SerializedName("level")
        public int level;
        @SerializedName("letter")
        public ArrayList<String> letters;
    }

}
