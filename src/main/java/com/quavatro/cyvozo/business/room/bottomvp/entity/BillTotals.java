/*
 * Holds two int totals that are set only in the constructor and, with no setters, never change
 * afterwards.
 */
package com.quavatro.cyvozo.business.room.bottomvp.entity;

public class BillTotals {
    private int billTotal;
    private int senderTotal;

    public BillTotals(int bill_total, int sender_total) {
        this.billTotal = bill_total;
        this.senderTotal = sender_total;
    }

    public int getBillTotal() {
        return billTotal;
    }

    public int getSenderTotal() {
        return senderTotal;
    }
}
