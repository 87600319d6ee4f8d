/*
 * instantiateItem inflates a page, shows the photo at that path through ImageLoader, adds the page
 * to the container and returns the page view itself as its key. destroyItem takes that same view
 * out again, and isViewFromObject matches key and view by identity.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;

/**
 * Pages of the album preview, one photo each. It works on the list the preview holds, so a photo
 * replaced or removed there shows on the next notify; every page is rebuilt on a notify.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> paths;

    public PhotoPagerAdapter(Context context, ArrayList<String> paths) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.album_viewpager_item, container, false);
        SimpleDraweeView photoView = (SimpleDraweeView) page.findViewById(R.id.photo_pager_item_view);
        ImageLoader.display(photoView, paths.get(position), ImageRequest.CacheChoice.DEFAULT);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and recreate all pages on
        // notifyDataSetChanged, so after a removal each shifted position loads its new photo.
        return POSITION_NONE;
    }

    /**
     * A position outside the list is ignored. Otherwise the path leaves the list the preview holds
     * and the pages rebuild.
     */
    public void removeItem(int position) {
        if (paths != null && position >= 0 && position < paths.size()) {
            paths.remove(position);
            notifyDataSetChanged();
        }
    }
}
