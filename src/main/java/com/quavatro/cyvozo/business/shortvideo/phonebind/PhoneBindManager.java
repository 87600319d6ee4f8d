/*
 * Lazily created singleton that decides whether a phone-binding check is needed by reading the
 * BindSwitch service from ServiceCenter.
 */
package com.quavatro.cyvozo.business.shortvideo.phonebind;

import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.bind.BindSwitch;

public class PhoneBindManager {
    private static PhoneBindManager instance;

    private PhoneBindManager() {
    }

    public static PhoneBindManager getInstance() {
        if (instance == null) {
            // The second null check under the class lock keeps two threads that both saw null from
            // creating two instances.
            synchronized (PhoneBindManager.class) {
                if (instance == null) {
                    instance = new PhoneBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否需要验证手机绑定
     *
     * @return true 需要 false 不需要
     */
    public boolean needPhoneBind() {
        BindSwitch bindSwitch = ServiceCenter.get(BindSwitch.class);
        // Both flags must be true, and because && short-circuits, isNeedBind is not read when the
        // switch is closed.
        return bindSwitch.isOpen() && (bindSwitch.isNeedBind());
    }
}
