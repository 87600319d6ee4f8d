/*
 * Declares two boolean queries, isNeedBind and isOpen, for implementers to answer.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.bind;

public interface BindSwitch {
    boolean isNeedBind();

    boolean isOpen();
}
