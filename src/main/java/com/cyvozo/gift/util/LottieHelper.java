/*
 * Loads Lottie animation data from a JSON file, turns it into a composition and plays it on a
 * view. Callers read the file with readJsonFile, then pass the object to loadComposition, whose
 * callback can hand the composition to playLottieAnimation together with an image folder and
 * delegate. A failed read yields null, which loadComposition passes on to the callback as a null
 * composition.
 */
package com.cyvozo.gift.util;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class LottieHelper {

    /**
     * The result is delivered through the listener rather than returned, because parsing goes
     * through the Lottie factory's loaded callback.
     */
    public static void loadComposition(final JSONObject jsonObj, final CompositionCallback listener) {
        // A null object still invokes the callback, with null, so a caller waiting on it is not
        // left without a reply.
        if (jsonObj == null) {
            if (listener != null) {
                listener.onCompositionReady(null);
            }
            return;
        }

        // The JSONObject is turned back into a string because this factory method takes a JSON
        // string.
        LottieComposition.Factory.fromJsonString(jsonObj.toString(), new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition lottieComposition) {
                if (listener != null) {
                    listener.onCompositionReady(lottieComposition);
                }
            }
        });
    }

    /**
     * 读取JSON文件
     */
    public static JSONObject readJsonFile(File file) {
        // Stays null if the file is missing, unreadable or not valid JSON. Errors are printed, not
        // thrown.
        JSONObject jsonObj = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            String json = new String(buffer, "UTF-8");
            jsonObj = new JSONObject(json);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The stream is closed in finally, so it is released whether parsing succeeded or
            // failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return jsonObj;
    }

    /**
     * 播放Lottie动画
     */
    public static void playLottieAnimation(LottieAnimationView animationView, String imgFolder,
                                           ImageAssetDelegate imageAssetDelegate,
                                           LottieComposition comp) {
        // If any argument is missing, including an empty folder name, nothing happens and no error
        // is reported.
        if (animationView == null ||
                comp == null ||
                imageAssetDelegate == null ||
                StringUtils.isEmpty(imgFolder)) {
            return;
        }

        // The composition, folder and delegate are all set before playAnimation, so image layers
        // can be resolved when playback starts.
        animationView.setComposition(comp);
        animationView.setImageAssetsFolder(imgFolder);
        animationView.setImageAssetDelegate(imageAssetDelegate);
        animationView.playAnimation();
    }

    public interface CompositionCallback {
        void onCompositionReady(LottieComposition composition);
    }
}
