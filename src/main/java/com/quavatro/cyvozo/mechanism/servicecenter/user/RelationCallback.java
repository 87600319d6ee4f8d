package com.quavatro.cyvozo.mechanism.servicecenter.user;

/**
 * Receives the relation between the user and another one once it is loaded.
 */
public interface RelationCallback {
    void onRelationLoaded(UserRelationModel relation);

    default void onRelationError(int errorCode, String errorMessage) {
    }

    default void onStart() {
    }
}
