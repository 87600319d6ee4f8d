package com.quavatro.cyvozo.base.ui.recycleview.helper;

/**
 * The click listener that the recycler adapters hand to their holders; the same call as
 * {@link ItemClickListener}.
 */
public interface OnItemClickListener extends ItemClickListener {
}
