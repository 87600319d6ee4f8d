package com.quavatro.cyvozo.business.room.ui.state;

/**
 * Asks the chat list to show the messages it holds back at once.
 */
public class QueueFlushEvent {
}
