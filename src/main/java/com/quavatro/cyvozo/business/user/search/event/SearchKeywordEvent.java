package com.quavatro.cyvozo.business.user.search.event;

/**
 * A term picked (from the history) to be searched.
 */
public class SearchKeywordEvent {
    public final String keyword;

    public SearchKeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
