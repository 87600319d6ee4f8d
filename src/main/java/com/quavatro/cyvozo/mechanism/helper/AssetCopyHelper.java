package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files bundled in the app's assets out to the file system.
 */
public final class AssetCopyHelper {
    private AssetCopyHelper() {
    }

    /**
     * Copies asset assetName to destPath, creating its folder; false when it fails.
     */
    public static boolean copyAsset(String assetName, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = ResourceUtils.getAppContext().getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }

    public static boolean copy(String assetName, String destPath) {
        return copyAsset(assetName, destPath);
    }
}
