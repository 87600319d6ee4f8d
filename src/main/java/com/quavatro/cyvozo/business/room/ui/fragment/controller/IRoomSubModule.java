package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A part of the room page that follows the room fragment's lifecycle, which SubModuleManager
 * forwards to it.
 */
public interface IRoomSubModule {

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onInitView(View root_view);

    void onRestoreState(@Nullable Bundle savedState);

    void onBindView(View root_view);

    void onDetach();

    void onDestroyView();

    default void initViews(View root_view) {
        onInitView(root_view);
    }

    default void onCreate(@Nullable Bundle savedState) {
        onRestoreState(savedState);
    }

    default void onViewCreated(View root_view) {
        onBindView(root_view);
    }

    default void onDestroy() {
        onDetach();
    }
}
