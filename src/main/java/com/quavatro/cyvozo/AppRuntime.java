package com.quavatro.cyvozo;

/**
 * Process-wide runtime state of the app's screens.
 */
public final class AppRuntime {
    /** Whether MainActivity is between onCreate and onDestroy. */
    public static final PageState mainPage = new PageState();

    private AppRuntime() {
    }

    public static final class PageState {
        private volatile boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }
}
