package com.quavatro.cyvozo.user.safety;

/**
 * Callbacks of the launch safety check.
 */
public interface SafetyCallbacks {

    interface SafetyVerifyListener {
        /**
         * @param verify the minor verification state: -2 the account must bind a phone first, -1 it
         *               must pass the real-name check, any other value needs nothing
         * @param lock   whether child mode is on, so the child-lock password is asked first
         */
        void onVerify(int verify, boolean lock);
    }
}
