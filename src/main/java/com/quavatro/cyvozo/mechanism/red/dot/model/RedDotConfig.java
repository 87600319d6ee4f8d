/*
 * A Gson-mapped server red-dot configuration that pairs each parent entry id with its child entry
 * ids, plus a flat list of per-entry display settings. RedDotModel resolves the child ids in
 * relations against finalConfigs to build the parent-to-children map.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RedDotConfig {

    @SerializedName("relation")
    public List<RedDotRelation> relations = new ArrayList<RedDotRelation>();
    @SerializedName("final_conf")
    public List<RedDotItem> finalConfigs = new ArrayList<RedDotItem>();

    /**
     * A non-static inner class, so each instance is tied to an enclosing RedDotConfig.
     */
    public class RedDotRelation {
        @SerializedName("entry")
        public String entryId;
        @SerializedName("final")
        public List<String> nextIds;
    }

    public static class RedDotItem implements Cloneable {
        @SerializedName("entry")
        public String entry;
        @SerializedName("show_dot")
        public int showDot;// 0关闭 1打开 2打开,包含版本判断
        /**
         * The server's version for the dot; in mode 2 a dot shows while this is at least the
         * version saved locally.
         */
        @SerializedName("ver")
        public int ver;
        /**
         * While true, the first local consume of this item reports a click to the server, and then
         * the saved copy clears the flag.
         */
        @SerializedName("clk_ack")
        public boolean clkAck;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * A shallow field copy through Object.clone, which works because the class implements
         * Cloneable; all fields are primitives or Strings, so changing the copy's ver or clkAck
         * leaves the server item unchanged.
         */
        protected RedDotItem copy() throws CloneNotSupportedException {
            return (RedDotItem) super.clone();
        }
    }
}
