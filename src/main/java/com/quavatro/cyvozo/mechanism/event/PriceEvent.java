/*
 * Carries a price with freeNum and freeContent; the constructor replaces the default price of 1.
 */
package com.quavatro.cyvozo.mechanism.event;

public class PriceEvent {
    public int price = 1;
    public int freeNum;
    public String freeContent;

    public PriceEvent(int price, int freeNum, String freeContent) {
        this.price = price;
        this.freeNum = freeNum;
        this.freeContent = freeContent;

    }
}
