package com.quavatro.cyvozo.business.login.ui.view;

/**
 * The login dialog page, as LoginPresenter sees it.
 */
public interface LoginView extends LoginDialogCallback {
}
