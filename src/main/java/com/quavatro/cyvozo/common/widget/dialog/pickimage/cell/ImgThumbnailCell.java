/*
 * Renders one photo-picker grid cell as a single ImageView sized from two static dimensions. Each
 * item gets either a camera drawable or its own file path, and the view is handed to ImageLoader
 * at the thumbnail size.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.cell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoItem;
import com.quavatro.cyvozo.mechanism.localimage.ImageLoader;

public class ImgThumbnailCell extends CustomBaseViewRelative implements ListCell {
    private ImageView thumbnailView;
    /**
     * These are shared by every cell, and initViews copies them into the layout params. They must
     * be assigned before the first cell is inflated, or thumbnails get width and height 0.
     */
    public static int thumbnailWidth = 0;
    public static int thumbnailHeight = 0;

    public ImgThumbnailCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.cell_user_photo;
    }

    @Override
    protected void initViews() {
        thumbnailView = (ImageView) findViewById(R.id.img_photo_thumbnail);
        ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
        params.width = thumbnailWidth;
        params.height = thumbnailHeight;
    }

    @Override
    public void setData(Object data, int position) {
        PhotoItem info = (PhotoItem) data;
        if (info.camera) {
            // A drawable is set first, then ImageLoader displays into the same view. The camera
            // tile passes the literal "default" where other items pass their file path.
            thumbnailView.setImageResource(R.drawable.global_photo_camera);
            ImageLoader.getInstance().displayImage("default",
                    thumbnailWidth, thumbnailHeight, thumbnailView);
        } else {
            thumbnailView.setImageResource(R.drawable.default_pic_s);
            ImageLoader.getInstance().displayImage(info.path,
                    thumbnailWidth, thumbnailHeight, thumbnailView);
        }


    }
}
