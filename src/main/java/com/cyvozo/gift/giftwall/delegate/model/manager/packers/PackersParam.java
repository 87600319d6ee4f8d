/*
 * Immutable holder of the from value; only this package can construct it.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

public class PackersParam {

    private int from;

    PackersParam(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
