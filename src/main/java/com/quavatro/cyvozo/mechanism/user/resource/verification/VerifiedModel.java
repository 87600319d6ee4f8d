/*
 * Verification entry read by Gson, where the JSON keys id and pic fill the public fields; it is
 * Serializable with a fixed version id of 1.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifiedModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("pic")
    public String pic;

    @Override
    public String toString() {
        return "VerifiedModel{" +
                "id=" + id +
                ", pic='" + pic + '\'' +
                '}';
    }
}
