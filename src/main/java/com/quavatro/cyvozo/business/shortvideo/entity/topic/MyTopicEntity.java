/*
 * Holds one topic's id, name, breif, cover_url and today_post_count as strings behind plain
 * getters and setters, and is Java-serializable. Identity rests on id alone. Topics loaded from
 * different lists with the same id therefore compare equal and hash alike, and a hash set keeps
 * only one of them.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.topic;

import java.io.Serializable;

public class MyTopicEntity implements Serializable {

    private String id;
    private String name;
    private String breif;
    private String cover_url;
    private String today_post_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBreif() {
        return breif;
    }

    public void setBreif(String breif) {
        this.breif = breif;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getToday_post_count() {
        return today_post_count;
    }

    public void setToday_post_count(String today_post_count) {
        this.today_post_count = today_post_count;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            MyTopicEntity that = (MyTopicEntity) o;
            // Only id is compared. Two entities with null ids are equal, and a null id against a
            // set id is not.
            if (this.id != null) {
                equal = this.id.equals(that.id);
            } else if (that.id != null) {
                equal = false;
            } else {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Matches equals, and a null id hashes to 0.
        return this.id != null ? this.id.hashCode() : 0;
    }
}
