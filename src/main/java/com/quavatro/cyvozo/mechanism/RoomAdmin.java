package com.quavatro.cyvozo.mechanism;

/**
 * The current user's admin rights in the club room being watched: whether the user manages it,
 * and whether the managing tools are switched on for the user.
 */
public final class RoomAdmin {

    private static final State STATE = new State();

    private RoomAdmin() {
    }

    public static State getAdminManager() {
        return STATE;
    }

    public static final class State {
        private volatile boolean manager;
        private volatile boolean manageEnabled;

        public void setManager(boolean manager) {
            this.manager = manager;
        }

        public void setManageEnabled(boolean manageEnabled) {
            this.manageEnabled = manageEnabled;
        }

        public boolean isManager() {
            return manager;
        }

        public boolean isManageEnabled() {
            return manageEnabled;
        }

        /**
         * An admin is a manager whose managing tools are on.
         */
        public boolean isAdmin() {
            return manager && manageEnabled;
        }
    }
}
