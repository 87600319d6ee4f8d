/*
 * Serializable holder for account amounts: gold, cash_money and silver as doubles, point and
 * black_diamond as ints. serialVersionUID is fixed at 1.
 */
package com.quavatro.cyvozo.user.account;

import java.io.Serializable;

public class UserAccountModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 账户虚拟货币余额
     */
    public double gold;

    /**
     * 账户现金（RMB）
     */
    public double cash_money;

    /**
     * 账户银币
     */
    public double silver;

    /**
     * 幻币
     */
    public int point;

    public int black_diamond;
}
