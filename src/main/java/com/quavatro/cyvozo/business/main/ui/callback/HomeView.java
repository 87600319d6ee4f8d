package com.quavatro.cyvozo.business.main.ui.callback;

/**
 * The home screen, as HomePresenter holds it.
 */
public interface HomeView {
}
