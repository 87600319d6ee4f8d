/*
 * Corner tags of a card cover, one nested type per slot; slot a carries two gradient colours
 * beside its text, while slots b and c hold only text.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;

/**
 * 封面角标：a 位（推荐理由，带渐变底色）、b 位、c 位
 */
public class CoverTag implements Serializable {
    public PosATag posa;
    public PosBTag posb;
    public PosCTag posc;

    public static class PosATag implements Serializable {
        public String text;
        public String start_color;
        public String end_color;
    }

    public static class PosBTag implements Serializable {
        public String text;
    }

    public static class PosCTag implements Serializable {
        public String text;
    }
}
