/*
 * Carries one AlipayAuthInfo object in a public field that the constructor sets.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.user.account.entity.AlipayAuthInfo;

public class AlipayAuthEvent {
    public AlipayAuthInfo alipayAuthInfo;

    public AlipayAuthEvent(AlipayAuthInfo info) {
        this.alipayAuthInfo = info;
    }
}
