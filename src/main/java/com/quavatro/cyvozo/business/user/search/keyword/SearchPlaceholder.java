/*
 * Declares an empty class with only a no-argument constructor.
 */
package com.quavatro.cyvozo.business.user.search.keyword;

public class SearchPlaceholder {

    public SearchPlaceholder() {
    }
}
