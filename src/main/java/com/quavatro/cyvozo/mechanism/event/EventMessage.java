/*
 * Pairs two public strings, an event type and a message text.
 */
package com.quavatro.cyvozo.mechanism.event;

public class EventMessage {

	public String eventType;
	public String msg;

	public EventMessage(String eventType,String msg){
		this.eventType = eventType;
		this.msg = msg;
	}
}
