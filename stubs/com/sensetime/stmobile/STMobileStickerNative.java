// Stand-in for the SenseTime mobile SDK (com.sensetime.stmobile), which no registry serves: only the
// members the project calls. No model is run: creating an instance answers 0 (ready) when its
// model file exists, detection finds no face or hand, and processing passes the input texture on
// unchanged (answers -1, "not processed", so the caller keeps its input).
package com.sensetime.stmobile;

import android.content.Context;

import java.io.File;

public class STMobileStickerNative {
    public enum RenderStatus {
        ST_MATERIAL_BEGIN_RENDER,
        ST_MATERIAL_RENDERING,
        ST_MATERIAL_NO_RENDERING
    }

    public interface ItemCallback {
        void processTextureCallback(String materialId, RenderStatus status);
    }

    private static ItemCallback sCallback;
    private String mStickerPath;
    private boolean mCreated;

    public static void setCallback(ItemCallback callback) {
        sCallback = callback;
    }

    /** 0 when the sticker package exists (or none is given), else -1. */
    public int createInstance(Context context, String stickerPath) {
        if (stickerPath != null && !new File(stickerPath).exists()) {
            return -1;
        }
        mStickerPath = stickerPath;
        mCreated = true;
        return 0;
    }

    /** The actions (bit set) that the sticker reacts to; none without a sticker. */
    public long getTriggerAction() {
        return 0;
    }

    public void destroyInstance() {
        mCreated = false;
        mStickerPath = null;
    }
}
