/*
 * Music category entry with display fields, a playback state, a selection flag and a randomly
 * chosen position; equality depends only on classify_id.
 */
package com.quavatro.cyvozo.business.room.entity;

import java.util.Random;

/**
 * @Descrip: 分类
 */

public class LiveMusicCategoryModel {
    /**
     * Values for state.
     */
    public static final int INIT = 0;
    public static final int LOADING = 1;
    public static final int PLAYING = 2;
    public static final int PAUSE = 3;

    /**
     * Values for selected.
     */
    public static final int UNSELECTED = 0;
    public static final int SELECTED = 1;

    public String bg_image;
    public int classify_id;
    public String title;
    public int sort;
    public int state;
    public int selected;
    public int index;
    /**
     * Stays -1 until randomPosition assigns a value.
     */
    public int position = -1;

    /**
     * Picks position in [0, max); max must be positive or Random.nextInt throws, e.g. max 5 gives
     * 0 to 4.
     */
    public void randomPosition(int max) {
        Random random = new Random();
        position = random.nextInt(max);
    }

    /**
     * Categories with the same classify_id are equal whatever their title or state.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof LiveMusicCategoryModel) {
            LiveMusicCategoryModel categoryModel = (LiveMusicCategoryModel) obj;
            return this.classify_id == categoryModel.classify_id;
        }

        return false;
    }
}
