package com.quavatro.cyvozo.business.user.account.ui.portrait;

/**
 * Told when the relation with the user shown changed: following or not.
 */
public interface RelationChangeListener {

    void onRelationChanged(boolean isFollowing);
}
