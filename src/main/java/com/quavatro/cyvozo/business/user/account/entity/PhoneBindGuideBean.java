/*
 * Serializable settings for the phone-binding prompt: a cap on how often it shows, and its text.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import java.io.Serializable;

public class PhoneBindGuideBean implements Serializable {
    /**
     * 弹框最多展示次数
     */
    public int max_refuse_count;
    /**
     * 弹框文案
     */
    public String show_text;
}
