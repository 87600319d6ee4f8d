/*
 * Supplies Lottie with bitmaps read from a folder on disk: each asset's file name is joined to
 * currentImgFolder and decoded with the configured density and no scaling. setImageFolder has to
 * be called before any images are fetched, or the path begins with "null".
 */
package com.cyvozo.gift.enterroom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import java.io.File;

/**
 * 加载图片到进房特效动画
 */

public class EnterRoomImageLoader  implements ImageAssetDelegate {

    public String currentImgFolder;
    private int density;
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public EnterRoomImageLoader(int density) {
        // With inScaled set to false, pixels keep their size in the file, and inDensity only sets
        // the density of the resulting bitmap.
        decodeOptions.inScaled = false;
        decodeOptions.inDensity = density;
        this.density = density;
    }
    public void setImageFolder(String currentImgFolder) {
        this.currentImgFolder = currentImgFolder;
    }

    @Override
    public Bitmap fetchBitmap(LottieImageAsset asset) {
        String filePath = currentImgFolder + File.separator + asset.getFileName();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);

        // A missing or undecodable file gives a 1x1 ALPHA_8 bitmap, so Lottie never receives null.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return bitmap;
    }

    public void setDensity(int desity) {
        if (decodeOptions != null) {
            decodeOptions.inDensity = desity;
        }
        this.density = desity;
    }
}
