/*
 * Holds a contribution-board point total and the number of contributing users, both set only
 * through the constructor.
 */
package com.quavatro.cyvozo.business.room.bottomvp.bill;

public class BillSummary {

    /**
     * 贡献榜积分
     */
    private int billTotal;
    /**
     * 贡献榜用户总数
     */
    private int senderTotal;

    public BillSummary(int bill_total, int sender_total) {
        this.billTotal = bill_total;
        this.senderTotal = sender_total;
    }
}
