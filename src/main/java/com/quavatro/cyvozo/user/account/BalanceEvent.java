/*
 * Carries three balances set together by one constructor, two as strings and point as an int.
 */
package com.quavatro.cyvozo.user.account;

public class BalanceEvent {

    public String balance;//乐币余额
    public String starlight;//银币余额
    public int    point;//幻币余额

    public BalanceEvent(String balance,String starlight,int point){
        this.balance = balance;
        this.starlight = starlight;
        this.point = point;

    }

}
