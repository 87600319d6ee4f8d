/*
 * Wraps one PublicMessage for the chat public screen; the public message field starts as the
 * constructor argument and may be null.
 */
package com.quavatro.cyvozo.business.room.message2;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

/**
 * 聊天展示公屏消息
 */
public class PublicMessageHolder {

	public PublicMessage message = null;

	public PublicMessageHolder(PublicMessage message) {
		super();
		this.message = message;
	}
}
