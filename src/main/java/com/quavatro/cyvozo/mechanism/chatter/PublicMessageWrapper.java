/*
 * Carries one PublicMessage in a public field that the constructor sets and callers may reassign.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class PublicMessageWrapper {
    public PublicMessage message;

    public PublicMessageWrapper(PublicMessage message) {
        this.message = message;
    }
}
