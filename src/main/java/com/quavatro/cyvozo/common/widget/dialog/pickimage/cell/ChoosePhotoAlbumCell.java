/*
 * Renders one album row: initViews2 caches the cover, name, count and check views from the
 * inflated layout, and bind fills them from a PhotoAlbum, so bind needs initViews2 to have run
 * first.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.cell;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class ChoosePhotoAlbumCell extends CustomBaseViewRelative implements BindableCell<PhotoAlbum> {

	private SimpleDraweeView coverView;
	private TextView nameView;
	private TextView countView;
	private ImageView checkView;

	public ChoosePhotoAlbumCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cell_choose_photoalbum;
	}

	@Override
	protected void initViews2() {
		coverView = (SimpleDraweeView) findViewById(R.id.img_album);
		nameView = (TextView) findViewById(R.id.txt_album_name);
		countView = (TextView) findViewById(R.id.txt_album_size);
		checkView = (ImageView) findViewById(R.id.img_chosen);
	}

	@Override
	public void bind(PhotoAlbum t, int position) {
		// The placeholder is set first so a cell that is bound again does not keep the earlier
		// album's cover while the new image loads.
		coverView.setImageResource(R.drawable.default_pic_s);
		// coverPath is treated as a local file path and turned into a file URI for the loader.
		ImageLoader.displayImage(coverView, "file://" + t.coverPath, ImageRequest.CacheChoice.DEFAULT);
		nameView.setText(t.name);
		countView.setText(t.imageCount + "张");
		// GONE rather than INVISIBLE, so unselected rows keep no space for the check mark.
		checkView.setVisibility(t.selected ? VISIBLE : GONE);
	}

}
