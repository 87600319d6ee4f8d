/*
 * Public string fields for a card message: title and text with their colours, an image url, and a
 * link url. The image width and height are held as strings, not numbers.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageCardContent implements ProguardKeep {
    public String title;
    public String title_color;
    public String text;
    public String text_color;
    public String image_url;
    public String image_width;
    public String image_height;
    public String url;
}
