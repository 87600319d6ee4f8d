/*
 * Static lifecycle hooks for room sub-modules. BaseRoomModule calls dispatchBind from onBindView,
 * dispatchInit from onDetach and dispatchDestroy from onDestroyView. Every method body is empty,
 * so all of these calls have no effect.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ModuleLifecycleDispatch {
    public static void dispatchDestroy(IRoomSubModule module) {
    }

    public static void dispatchInit(IRoomSubModule module) {
    }

    public static void dispatchRestore(@Nullable IRoomSubModule module, Bundle savedState) {
    }

    public static void dispatchBind(@NonNull IRoomSubModule module, View root_view) {
    }
}
