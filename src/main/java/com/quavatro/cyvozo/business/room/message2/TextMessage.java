/*
 * Holds one public text string, set from the constructor argument.
 */
package com.quavatro.cyvozo.business.room.message2;

public class TextMessage {

    public String text = null;

    public TextMessage(String text) {
        this.text = text;
    }
}
