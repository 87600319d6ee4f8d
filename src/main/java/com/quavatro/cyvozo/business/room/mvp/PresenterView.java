/*
 * Generic view contract that receives its presenter of type P through setPresenter.
 */
package com.quavatro.cyvozo.business.room.mvp;

public interface PresenterView<P> {
    void setPresenter(P interactor);
}
