package com.quavatro.cyvozo.business.room.model.manager;

import android.content.Context;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * The admins of the room the user is in: whether the current user manages the room or may kick
 * people, and the room's admin list, which it fetches, adds to and removes from.
 */
public interface AdminManager {

    boolean isManager();

    void setManager(boolean isManager);

    int getLimitCount();

    ArrayList<UserModel> getAdminList();

    void addAdmin(Context context, int uid, String liveId);

    void removeAdmin(int uid, String liveId);

    void refreshAdminList();

    boolean isAdmin(int uid);

    void setCanKickPerson(boolean isCanKickPerson);

    boolean canKickPerson();

    default void requestAdminList() {
        refreshAdminList();
    }

    default int getAdminLimit() {
        return getLimitCount();
    }

    /**
     * Whether the current user is an admin of this room.
     */
    default boolean isAdmin() {
        return isManager();
    }

    default boolean isCurrentUserAdmin() {
        return isManager();
    }

    default void setAdmin(boolean admin) {
        setManager(admin);
    }

    /**
     * The right to kick people out of the room.
     */
    default void setCompetence(boolean competence) {
        setCanKickPerson(competence);
    }

    /**
     * A room entered anew starts with no admin right of the current user.
     */
    default void setEnabled(boolean enabled) {
        setManager(enabled);
    }

    default void setVisible(boolean visible) {
        setCanKickPerson(visible);
    }
}
