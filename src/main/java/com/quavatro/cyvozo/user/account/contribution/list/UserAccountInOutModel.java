package com.quavatro.cyvozo.user.account.contribution.list;

import java.io.Serializable;

/**
 * Serializable pair of int amounts, gold and point, with serialVersionUID fixed at 1.
 */
public class UserAccountInOutModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int gold;


    public int point;


}
