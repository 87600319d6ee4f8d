/*
 * Crop view that loads its picture from a content Uri given through setData. loadContent decodes
 * the picture on the calling thread, scaled down toward the screen size, and shows it in
 * photoView, or shows a failure toast when decoding yields null. decodeUri opens the Uri twice: a
 * bounds-only pass reads the dimensions, then a second pass decodes with the sample size that
 * BitmapUtils.calculateInSampleSize picks for those limits.
 */
package com.quavatro.cyvozo.common.widget.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CropUriDataView extends CropBaseView {

    private Uri uri;

    public CropUriDataView(Context context) {
        super(context);
    }

    public void setData(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        Bitmap bmp = null;
        try {
            // Screen width and height in pixels serve as the target size limits.
            int nMaxSize_WidthPixels = getResources().getDisplayMetrics().widthPixels;
            int nMaxSize_HeightPixels = getResources().getDisplayMetrics().heightPixels;
            bmp = decodeUri(uri, nMaxSize_WidthPixels, nMaxSize_HeightPixels);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (bmp == null) {
            ToastUtils.show(ResourceUtils.getString(R.string.tip_base_image_getting_failed));
        } else {
            this.photoView.setImageBitmapResetBase(bmp, true);
        }
    }

    /**
     * Any Exception or Error, such as a Uri that cannot be opened, is printed and yields null.
     */
    private Bitmap decodeUri(Uri selectedImage, int nMaxSize_WidthPixels, int nMaxSize_HeightPixels) throws FileNotFoundException {
        Bitmap bmptemp = null;
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            ContentResolver cr = getContext().getContentResolver();
            op.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream only fills op's outWidth and outHeight; a
            // fresh stream is opened for the real decode because this one has been consumed.
            try (InputStream in = new BufferedInputStream(cr.openInputStream(selectedImage), 16384)) {
                BitmapFactory.decodeStream(in, null, op);
            }
            op.inJustDecodeBounds = false;
            op.inSampleSize = BitmapUtils.calculateInSampleSize(op, nMaxSize_WidthPixels, nMaxSize_HeightPixels);
            try (InputStream in = new BufferedInputStream(cr.openInputStream(selectedImage), 16384)) {
                return BitmapFactory.decodeStream(in, null, op);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error er) {
            ThrowableExtension.printStackTrace(er);
        }
        return bmptemp;
    }
}
