/*
 * Drives the ID-card photo step of real-name checking. It shows a sample image and description
 * from RealNameCheckManager and lets the user pick a photo. The photo is shrunk and rotated into
 * tempIdCardPath, and RealNameCheckPoller starts on upload. A pick returns through
 * onActivityResult with request code 1, which resolves imageUri to a file path and swaps the tips
 * for a preview. Upload outcomes arrive as EventTypeParam events on the EventBus, registered in
 * onCreate and unregistered in onDestroy; each event either closes the page or re-enables upload.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import org.aspectj.lang.JoinPoint;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.io.BooleanPreference;
import com.quavatro.cyvozo.business.room.model.RealNameCheckPoller;
import com.quavatro.cyvozo.business.room.model.manager.RealNameCheckManager;
import com.quavatro.cyvozo.business.room.ui.params.EventTypeParam;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.bitmap.ExifOrientationUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.io.File;

import de.greenrobot.event.EventBus;

public class RealNameCheckActivity extends CyvoZoBaseActivity implements View.OnClickListener {
    private Button btnBack;
    private View viewBack;
    private Button btnCheck;
    private Button btnCheckAgain;
    private Button btnCheckUpload;
    private SimpleDraweeView idCardImage;
    private TextView hintText;
    private View divider;
    private TextView txtAward, txtTips;
    private String extraData;
    /**
     * Set only after a picked photo is processed or a saved path is restored; the upload button
     * does nothing until it is true.
     */
    private boolean uploadReady = false;
    private Context activityContext;
    private SimpleDraweeView idCardPreview;
    private static final String TAG = RealNameCheckActivity.class.getSimpleName();
    /**
     * Read by onActivityResult as the picked photo's location; a null value there ends result
     * handling.
     */
    public static Uri imageUri;
    /**
     * Fixed cache path for the processed bitmap, so each new pick overwrites the previous file.
     */
    public static String tempIdCardPath = StoragePaths.getCacheDir() + "tmp_idcardpic.jpg";
    /**
     * Resolved path of the picked photo, or empty when none is picked yet; onSaveInstanceState
     * keeps it under "fileUrl".
     */
    public String imagePath = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realnamecertificate_tips);
        extraData = getIntent().getExtras().getString("");
        EventBus.getDefault().register(this);
        bindViews();
        activityContext = this;
        // Must run after bindViews because it writes into idCardImage and txtAward.
        loadIdCardImage();
        // On recreation with a saved path, this rebuilds the screen state that onActivityResult
        // sets up after a pick, without decoding the photo again.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("fileUrl");
            if (!TextUtils.isEmpty(imagePath)) {
                idCardPreview.setVisibility(View.VISIBLE);
                hideTips();
                ImageLoader.loadImage(idCardPreview, "file://" + imagePath, ImageRequest.CacheChoice.SMALL);

                btnCheckAgain.setVisibility(View.VISIBLE);
                btnCheckUpload.setVisibility(View.VISIBLE);
                btnCheckUpload.setEnabled(true);
                uploadReady = true;
                btnCheck.setVisibility(View.INVISIBLE);
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty path is saved, so onCreate restores nothing when no photo was picked.
        if (!TextUtils.isEmpty(imagePath)) {
            outState.putString("fileUrl", imagePath);
        }
    }

    private void loadIdCardImage() {
        // The sample image URL comes from the manager's image field. The description falls back to
        // the check_real_name string when the manager's descp is empty.
        final String imageUrl = ImageUrlBuilder.resolveUrl(RealNameCheckManager.getInstance().image);
        ImageLoader.loadImageWithListener(idCardImage, "", imageUrl, ImageRequest.CacheChoice.SMALL, imageLoadListener);
        final String descp = TextUtils.isEmpty(RealNameCheckManager.getInstance().descp) ? ResourceUtils.getString(R.string.check_real_name)
                : RealNameCheckManager.getInstance().descp;
        txtAward.setText(descp);
    }

    private void bindViews() {

        idCardImage = (SimpleDraweeView) findViewById(R.id.img_checkrealname);
        idCardImage.setVisibility(View.VISIBLE);
        idCardPreview = (SimpleDraweeView) findViewById(R.id.img_checkrealname2);

        txtAward = (TextView) findViewById(R.id.txt_award);
        txtTips = (TextView) findViewById(R.id.txt_tips);
        hintText = (TextView) findViewById(R.id.textView1);
        divider = findViewById(R.id.view1);
        // Makes the tips text bold through its paint instead of through a typeface.
        final TextPaint paint = txtTips.getPaint();
        paint.setFakeBoldText(true);
        hintText.setVisibility(View.VISIBLE);
        txtAward.setVisibility(View.VISIBLE);
        txtTips.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        viewBack = findViewById(R.id.view_back);
        viewBack.setOnClickListener(this);
        btnCheck = (Button) findViewById(R.id.btn_check);
        btnCheck.setVisibility(View.VISIBLE);
        btnCheck.setOnClickListener(this);
        btnCheckAgain = (Button) findViewById(R.id.btn_check_again);
        btnCheckAgain.setOnClickListener(this);
        btnCheckUpload = (Button) findViewById(R.id.btn_check_upload);
        btnCheckUpload.setOnClickListener(this);
    }

    /**
     * Listener for the sample image load. Every callback body is empty, so load results change
     * nothing on screen.
     */
    ControllerListener<ImageInfo> imageLoadListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(
                String id,
                @Nullable ImageInfo imageInfo,
                @Nullable Animatable anim) {
            onFinalImageSetCallback(id, imageInfo, anim);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            this.onIntermediateImageSetCallback(id, imageInfo);
        }

        public void onFinalImageSetCallback(
                String id,
                @Nullable ImageInfo imageInfo,
                @Nullable Animatable anim) {

        }

        public void onIntermediateImageSetCallback(String id, @Nullable ImageInfo imageInfo) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.view_back:
                finish();
                break;
            case R.id.btn_check_again:
                // Resets the button text, which a failure event may have set to reupload, then
                // opens the picker again with request code 1.
                btnCheckUpload.setText(ResourceUtils.getString(R.string.upload_photo));
                CommonUtils.pickPhoto(this, 1);
                break;
            case R.id.btn_check:
                // ignore rapid repeated taps
                if (!ClickUtils.isFastDoubleClick(v)) {
                    CommonUtils.pickPhoto(this, 1);
                }
                break;
            case R.id.btn_check_upload:
                // Upload starts only after a photo is ready. Both buttons stay disabled until a
                // failure event re-enables them or a success or in-progress event closes the page.
                if (uploadReady) {
                    ToastUtils.show(ResourceUtils.getString(R.string.waitforupload));
                    btnCheckAgain.setEnabled(false);
                    btnCheckUpload.setEnabled(false);
                    new RealNameCheckPoller().checkStatus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus on the main thread. ID_AUTH_UPLOAD_SUCCESS and ID_AUTH_ING close the
     * page. ID_AUTH_UPLOAD_FAIL shows a toast and turns the upload button into a reupload button
     * alongside the pick-again button. Other types are ignored.
     */
    public void onEventMainThread(EventTypeParam eventType) {

        String type = eventType.eventType;
        if (type.equals("ID_AUTH_UPLOAD_SUCCESS")) {
            finish();
        } else if (type.equals("ID_AUTH_UPLOAD_FAIL")) {
            btnCheckUpload.setText(ResourceUtils.getString(R.string.reupload));
            btnCheckUpload.setEnabled(true);
            ToastUtils.show(ResourceUtils.getString(R.string.uploadidcard_failure));
            btnCheck.setVisibility(View.INVISIBLE);
            btnCheckAgain.setEnabled(true);
        } else if (type.equals("ID_AUTH_ING")) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed picks leave the screen unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {

            case 1:
                if (imageUri == null)
                    return;
                final String realPath = getRealPath(this.getBaseContext(), imageUri);
                if (realPath == null)
                    return;
                imagePath = realPath;
                // The rotation is read from the file's EXIF data before decoding, because the
                // decoded bitmap carries no orientation.
                final int bitmapDegree = ExifOrientationUtils.getRotationDegree(imagePath);

                Bitmap mPhoto = BitmapUtils.decodeFile(new File(realPath));

                if (BitmapUtils.isValid(mPhoto)) {

                    Bitmap mBitmap = null;
                    // Size tiers use the decoded byte count in KB: 30000 and above scales by 0.15,
                    // 4500 up to 30000 scales by 0.25, and anything smaller is used as is. For
                    // example, a 4000x3000 ARGB_8888 bitmap is 48,000,000 bytes, or 46875 KB, so
                    // it takes the 0.15 tier.
                    if (mPhoto.getByteCount() / 1024 >= 30000) {
                        mBitmap = BitmapUtils.scale(mPhoto, 0.15f);
                        // In this tier, one manufacturer rotates by the EXIF angle and all others
                        // by the angle minus 180; neither rotates when the angle is 0.
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            if (bitmapDegree != 0)
                                mBitmap = BitmapUtils.rotate(mBitmap, bitmapDegree);
                        } else {
                            if (bitmapDegree != 0)
                                mBitmap = BitmapUtils.rotate(mBitmap, bitmapDegree - 180);
                        }

                    } else if (mPhoto.getByteCount() / 1024 >= 4500) {
                        mBitmap = BitmapUtils.scale(mPhoto, 0.25f);
                        // In this tier, the two listed manufacturers rotate by the EXIF angle even
                        // when it is 0, and all others go through fixOrientation.
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                                || Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
                            mBitmap = BitmapUtils.rotate(mBitmap, bitmapDegree);
                        } else {
                            mBitmap = BitmapUtils.fixOrientation(mBitmap);
                        }
                    } else {
                        // Small photos are saved without scaling or rotation.
                        mBitmap = mPhoto;

                    }

                    // A non-null bitmap is written to tempIdCardPath and enables upload. The
                    // preview below still loads the original file at imagePath, not the processed
                    // copy.
                    if (mBitmap != null) {
                        BitmapUtils.saveToFile(tempIdCardPath, mBitmap);
                        uploadReady = true;
                    }

                    idCardPreview.setVisibility(View.VISIBLE);
                    hideTips();
                    ImageLoader.loadImage(idCardPreview, "file://" + imagePath, ImageRequest.CacheChoice.SMALL);

                    btnCheckAgain.setVisibility(View.VISIBLE);
                    btnCheckUpload.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.INVISIBLE);

                    break;
                }

            default:
                break;

        }

    }

    private void hideTips() {
        hintText.setVisibility(View.INVISIBLE);
        txtAward.setVisibility(View.INVISIBLE);
        txtTips.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.INVISIBLE);
        idCardImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps a file Uri, a scheme-less Uri or a content Uri to a filesystem path; a content Uri is
     * queried for the MediaStore DATA column of its first row. Returns null for a null Uri,
     * another scheme, a null or empty cursor or a missing column, and onActivityResult then stops.
     */
    private String getRealPath(final Context context, final Uri uri) {
        String filePath = null;
        if (uri != null) {
            final String scheme = uri.getScheme();
            filePath = null;
            if (scheme == null)
                filePath = uri.getPath();
            else if ("file".equals(scheme)) {
                filePath = uri.getPath();
            } else if ("content".equals(scheme)) {
                // content://开头的uri
                final Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
                        null, null);
                if (null != cursor) {
                    try {
                        if (cursor.moveToFirst()) {
                            final int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (columnIndex > -1)
                                filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    } finally {
                        BooleanPreference.closeQuietly(cursor);
                    }
                }
            }
        }
        return filePath;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleClick(RealNameCheckActivity target, View v, JoinPoint joinPoint) {
        // Passes the click straight to target.onClick; joinPoint is not read.
        target.onClick(v);
    }
}
