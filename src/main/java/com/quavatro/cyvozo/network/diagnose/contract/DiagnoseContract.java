package com.quavatro.cyvozo.network.diagnose.contract;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The network check's screen and the presenter that runs the checks.
 */
public interface DiagnoseContract {

    /**
     * The screen: the log as it grows, then the final report or the error.
     */
    interface DiagnoseView {
        void appendResult(@Nullable String message);

        void onDiagnoseFinished(@NonNull String result);

        void onDiagnoseError(@NonNull String result);
    }

    interface DiagnosePresenter {
        void setView(@NonNull DiagnoseView view);

        /**
         * Runs the checks of a NetworkDiagnoseConfig given as JSON.
         */
        void start(@NonNull String config);

        void stop();
    }
}
