/*
 * The author a chat message exposes: id, display name and avatar.
 */
package com.quavatro.cyvozo.business.imchat.ui.commons.message;

public interface ChatUser2 {
    String getId();
    String getName();
    String getAvatar();
}
