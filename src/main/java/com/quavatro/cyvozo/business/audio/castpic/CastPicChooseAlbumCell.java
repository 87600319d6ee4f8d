/*
 * Displays one PhotoAlbum row in the cast picture album picker. bindData first sets a placeholder
 * drawable, then loads the cover from its local file path. It also fills in the album name and the
 * image count, formatted through a string resource.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class CastPicChooseAlbumCell extends CustomBaseViewRelative implements BindableCell<PhotoAlbum> {

    private SimpleDraweeView albumImage;
    private TextView albumName;
    private ImageView chosenIcon;

    private TextView albumSize;

    public CastPicChooseAlbumCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_cast_pic_choose_album;
    }

    @Override
    protected void initViews() {
        albumImage = (SimpleDraweeView) findViewById(R.id.img_album);
        albumName = (TextView) findViewById(R.id.txt_album_name);
        albumSize = (TextView) findViewById(R.id.txt_album_size);
        chosenIcon = (ImageView) findViewById(R.id.img_chosen);
    }

    @Override
    public void bindData(PhotoAlbum photoAlbum, int position) {
        // The placeholder is set before the load so the cell does not keep showing a previously
        // bound cover while the new one loads.
        albumImage.setImageResource(R.drawable.default_pic_s);
        ImageLoader.displayImage(albumImage, "file://" + photoAlbum.coverPath, ImageRequest.CacheChoice.DEFAULT);
        albumName.setText(photoAlbum.name);
        albumSize.setText(ResourceUtils.getString(R.string.audio_cast_pic_count, photoAlbum.imageCount));
    }
}
