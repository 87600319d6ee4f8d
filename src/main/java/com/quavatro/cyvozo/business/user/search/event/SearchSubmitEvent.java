package com.quavatro.cyvozo.business.user.search.event;

/**
 * Asks the search page to run the search of what is typed.
 */
public class SearchSubmitEvent {
}
