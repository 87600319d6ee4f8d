/*
 * Gson-mapped response model holding the list of BrowseCellStatus entries read from the JSON lives
 * array.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class BrowseSatusList extends BaseModel {
    /**
     * No default list is created, so this stays null when the response has no lives key.
     */
    @SerializedName("lives")
    private ArrayList<BrowseCellStatus> lives;

    public ArrayList<BrowseCellStatus> getLives() {
        return lives;
    }

    public void setLives(ArrayList<BrowseCellStatus> lives) {
        this.lives = lives;
    }
}
