/*
 * Decides whether the seek tip should show; ClippingPresenter.checkTip shows it on true.
 */
package com.quavatro.cyvozo.business.shortvideo.clipping.tip;

public interface ClipTipChecker {
    boolean shouldShowTip();
}
