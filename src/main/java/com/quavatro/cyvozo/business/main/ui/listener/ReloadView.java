/*
 * Single callback asking an implementing view to load its content again.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface ReloadView {
    void reload();
}
