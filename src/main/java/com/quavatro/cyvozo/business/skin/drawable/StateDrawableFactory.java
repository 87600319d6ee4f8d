/*
 * Builds one StateListDrawable from several skin images that are already saved locally.
 * createStateListDrawable looks up a local path for each resource index through SkinConfigManager
 * and starts a load for it. loadBitmapIntoState adds each decoded bitmap under its state set when
 * ImageLoader reports back. It then passes the same, growing drawable to the listener, so the
 * listener can be called once per image that loads.
 */
package com.quavatro.cyvozo.business.skin.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.skin.SkinConfigManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class StateDrawableFactory {

    /**
     * Does nothing for a null state set or an empty URL, so that entry is skipped and the listener
     * is not called for it.
     */
    private static void loadBitmapIntoState(final int[] stateSet, final int width, final int height, String picUrl, final StateListDrawable stateListDrawable,
                                            final OnStateDrawableAddListener listDrawableAddListener) {
        if (stateSet == null || StringUtils.isEmpty(picUrl)) return;
        // The URL's hashCode is the load id, and results carrying any other id are ignored below.
        final int picId = picUrl.hashCode();
        ImageLoader.load(picId, picUrl, width, height, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int id, Bitmap bitmap) {
                if (id != picId || bitmap == null) return;

                // States are added as each callback arrives, so their order inside the drawable
                // follows callback order, not array order.
                stateListDrawable.addState(stateSet, new BitmapDrawable(bitmap));
                if (listDrawableAddListener != null) {
                    listDrawableAddListener.onDrawableAdded(stateListDrawable);
                }
            }
        });
    }

    /**
     * 针对已缓存在sd卡中的drawable
     */
    public static void createStateListDrawable(int[][] stateSets, int width, int height, int[] resourceIndexArray, final OnStateDrawableAddListener onStateListDrawableAddListener) {
        // A null array, or arrays of different lengths, returns before anything is created, and
        // the listener is never called.
        if (resourceIndexArray == null
                || stateSets == null
                || stateSets.length != resourceIndexArray.length)
            return;

        StateListDrawable sld = new StateListDrawable();
        for (int i = 0; i < stateSets.length; i ++) {
            int[] stateSet = stateSets[i];
            int resourceIndex = resourceIndexArray[i];

            String localPath = SkinConfigManager.getInstance().getResourceFileUri(resourceIndex);
            if (StringUtils.isEmpty(localPath)) {
                // Stops the loop at the first index with no local path; loads already started for
                // earlier indices still run and can still reach the listener.
                return;
            }
            loadBitmapIntoState(stateSet, width, height, localPath, sld, onStateListDrawableAddListener);
        }
    }


    public interface OnStateDrawableAddListener {
        void onDrawableAdded(StateListDrawable sld);
    }
}
