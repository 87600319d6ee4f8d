package com.quavatro.cyvozo.mechanism.helper;

/**
 * MaxLengthInputFilter under the name some screens use.
 */
public class MaxLengthFilter extends MaxLengthInputFilter {
    public MaxLengthFilter(int maxLength) {
        super(maxLength);
    }
}
