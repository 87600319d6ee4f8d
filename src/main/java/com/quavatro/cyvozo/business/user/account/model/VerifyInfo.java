/*
 * Lists a verified user's works; each MovieInfo holds a title, an image address and a link, and is
 * Serializable.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A verified user's works.
 */
public class VerifyInfo extends BaseModel {
    public ArrayList<MovieInfo> movies;

    public static class MovieInfo implements Serializable {
        public String title;
        public String imgUrl;
        public String url;
    }
}
