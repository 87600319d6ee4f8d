/*
 * Click listener that toggles selection of one gallery image. It keeps the item's isSelected flag,
 * the adapter's ordered selectedItems list and the grid refresh in step. As with the other
 * holders, onClick routes through RoomVisitorAspect.aroundOnClick via an ImageHolderClickClosure,
 * and handleClick does the work once the advice proceeds. After any toggle the listener, if set,
 * receives the new selection count.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountToast;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GalleryAdapter$ImageHolder$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0;
    final GalleryAdapter.ImageHolder holder;
    final GalleryAdapter adapter;
    final GalleryMediaItem data;
    final int position;

    static {
        initJoinPoint();
    }

    GalleryAdapter$ImageHolder$1(GalleryAdapter.ImageHolder imageHolder, GalleryAdapter adapter, GalleryMediaItem item, int position) {
        this.holder = imageHolder;
        this.adapter = adapter;
        this.data = item;
        this.position = position;
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("GalleryAdapter.java", GalleryAdapter$ImageHolder$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.widget.gallery.GalleryAdapter$ImageHolder$1", "android.view.View", "v", "", "void"), 200);
    }

    static final void handleClick(GalleryAdapter$ImageHolder$1 ajc$this, View v, JoinPoint joinPoint) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        // Disabled items cannot be toggled. If the limit is already reached, a toast shows
        // maxSelectCount; otherwise the tap is ignored silently and no count is reported.
        if (ajc$this.data.disable) {
            if (ajc$this.adapter.maxSelectCount == ajc$this.adapter.selectedItems.size()) {
                AccountToast.show(ResourceUtils.getString(R.string.issue_image_limit_tip, Integer.valueOf(ajc$this.adapter.maxSelectCount)));
                return;
            }
            return;
        }
        boolean wasSelected = ajc$this.data.isSelected;
        ajc$this.data.isSelected = !wasSelected;
        // Selecting appends to the end of selectedItems, so the list order records the order of
        // picks.
        if (!wasSelected) {
            ajc$this.adapter.selectedItems.add(ajc$this.data);
            int size = ajc$this.adapter.selectedItems.size();
            // Reaching the limit or making the first pick refreshes every cell; other picks redraw
            // only this one. For example, with maxSelectCount 9, the 1st and 9th picks call
            // notifyDataSetChanged, while the 2nd to 8th call notifyItemChanged(position).
            if (size == ajc$this.adapter.maxSelectCount || size == 1) {
                ajc$this.adapter.notifyDataSetChanged();
            } else {
                ajc$this.adapter.notifyItemChanged(ajc$this.position);
            }
        } else {
            int size = ajc$this.adapter.selectedItems.size();
            int index = ajc$this.adapter.selectedItems.indexOf(ajc$this.data);
            // Size and index are read before removal. A full redraw happens unless this item was
            // the latest pick and the size is neither the limit nor 1. For example, with 3 of 9
            // picked, removing the third redraws only this cell, while removing the first redraws
            // all of them.
            if (index != size - 1 || size == ajc$this.adapter.maxSelectCount || size == 1) {
                ajc$this.adapter.selectedItems.remove(ajc$this.data);
                ajc$this.adapter.notifyDataSetChanged();
            } else {
                ajc$this.adapter.selectedItems.remove(ajc$this.data);
                ajc$this.adapter.notifyItemChanged(ajc$this.position);
            }
        }
        if (ajc$this.adapter.onItemClickListener != null) {
            ajc$this.adapter.onItemClickListener.onSelectionChanged(ajc$this.adapter.selectedItems.size());
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(ajc$tjp_0, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] objArr = new Object[]{this, v, makeJP};
        aspectOf.aroundOnClick(new ImageHolderClickClosure(objArr).linkClosureAndJoinPoint(69648));
    }
}
