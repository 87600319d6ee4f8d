/*
 * Wraps one PublicMessage in a public field that the constructor sets without checks.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class PublicMessageHolder {

    public PublicMessage message;

    public PublicMessageHolder(PublicMessage message) {
        this.message = message;
    }
}
