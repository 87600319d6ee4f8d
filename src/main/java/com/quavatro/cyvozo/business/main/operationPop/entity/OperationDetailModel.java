/*
 * Holds one operation popup entry as read from the server: ids for the popup and its tab, the
 * switch and show mode strings, the content that the dialog sizes and links from, a time window
 * and a priority. Equality and hashing use the id alone, so two entries with the same id count as
 * one in sets or maps even when other fields differ.
 */
package com.quavatro.cyvozo.business.main.operationPop.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 运营位信息
 */
public class OperationDetailModel extends BaseModel {
    public static final String SHOW_MODE_FULL = "full";
    private String id;
    private String tab_key;
    private String tab_id;
    private String popup_switch;
    private String show_mode;// 显示方式
    private OperationPopContent content;
    /**
     * The setters for both times take int values that are widened to long.
     */
    private long begin_time;
    private long end_time;
    /**
     * Kept as a string; PriorityComparator parses it to an int and treats an empty value as equal
     * to anything.
     */
    private String priority;
    private String type;

    public String getShow_mode() {
        return show_mode;
    }

    public void setShow_mode(String show_mode) {
        this.show_mode = show_mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTab_key() {
        return tab_key;
    }

    public void setTab_key(String tab_key) {
        this.tab_key = tab_key;
    }

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getPopup_switch() {
        return popup_switch;
    }

    public void setPopup_switch(String popup_switch) {
        this.popup_switch = popup_switch;
    }

    public OperationPopContent getContent() {
        return content;
    }

    public void setContent(OperationPopContent content) {
        this.content = content;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(int begin_time) {
        this.begin_time = begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        // The string lists every field except show_mode and type.
        return "OperationDetailModel{" +
                "id='" + id + '\'' +
                ", tab_key='" + tab_key + '\'' +
                ", tab_id='" + tab_id + '\'' +
                ", popup_switch='" + popup_switch + '\'' +
                ", content=" + content +
                ", begin_time=" + begin_time +
                ", end_time=" + end_time +
                ", priority='" + priority + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OperationDetailModel)) return false;

        OperationDetailModel that = (OperationDetailModel) o;

        // Two entries with null ids are equal; a null id never equals a non-null one.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, otherwise the id's own hash is used.
        return id != null ? id.hashCode() : 0;
    }
}
