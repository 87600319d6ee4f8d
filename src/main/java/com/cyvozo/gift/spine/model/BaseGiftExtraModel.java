/*
 * Holds the parsed extra fields shared by gift resources: a type code, the zip download URL and
 * its md5 digest.
 */
package com.cyvozo.gift.spine.model;

public class BaseGiftExtraModel {
    public int type;
    public String zipUrl;
    public String md5;

    @Override
    public String toString() {
        return "BaseGiftExtraModel{" +
                "type=" + type +
                ", zip_url='" + zipUrl + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
