/*
 * Carries one account snapshot: balance and starlight as text, point as an int and black diamonds
 * as a double, all set by the constructor.
 */
package com.quavatro.cyvozo.user.account;

public class BalanceChangeEvent {
    public BalanceChangeEvent(String balance, String starlight, int point, double black_diamond) {
        this.balance = balance;
        this.starlight = starlight;
        this.point = point;
        this.blackDiamond = black_diamond;
    }

    public String balance;
    public String starlight;
    public int point;
    public double blackDiamond;
}
