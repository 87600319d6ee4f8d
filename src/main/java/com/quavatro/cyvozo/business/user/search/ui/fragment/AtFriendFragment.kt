/*
 * Fragment that inflates a list layout and prepares its RecyclerView with a linear layout manager
 * and a spacing decoration. The items list is created in onCreate, and initRecyclerView creates
 * the adapter during onCreateView. On each layout pass the decoration reads that adapter to decide
 * each row's margins. The decoration is an inner class so it can read the fragment's current
 * searchAdapter.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchAdapter
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment

/**
 * 关注的朋友
 */
class AtFriendFragment : CyvoZoBaseFragment() {
    /**
     * Set in onCreateView before initRecyclerView runs, since that method looks up the list view
     * inside it.
     */
    private lateinit var fragmentView: View
    private lateinit var recyclerView: RecyclerView

    private var searchAdapter: SearchAdapter? = null
    private var items: ArrayList<RecyclerItemModel<*>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items = ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_follow_friend_layout, container, false)
        initRecyclerView()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initRecyclerView() {
        // The !! below throws if this runs while the fragment has no context.
        val context = context
        val layoutManager = SafeLinearLayoutManager(context)
        recyclerView = fragmentView.findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(FollowDecoration(context!!))
        // Created after the decoration is added; the decoration reads this field at layout time,
        // so the order of these two steps does not matter.
        searchAdapter = SearchAdapter(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class FollowDecoration(context: Context) : RecyclerView.ItemDecoration() {
        /**
         * 3dp is converted to pixels once, when the decoration is built.
         */
        private val spacing: Int = DensityUtils.dip2px(context, 3)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Rows get no offsets until the adapter exists.
            if (searchAdapter != null) {
                val position = parent.getChildAdapterPosition(view)
                // getChildAdapterPosition returns NO_POSITION (-1) for views that are not bound or
                // are being removed, and those rows get no offsets.
                if (position < 0 || position > searchAdapter!!.itemCount) return
                val itemViewType = searchAdapter!!.getItemViewType(position)
                // View types 2 and 5 keep zero offsets. Every other type gets the spacing on both
                // sides and twice it at the bottom; at density 2.0 that is 6px left and right and
                // 12px bottom.
                when (itemViewType) {
                    2, 5 -> { }
                    else -> {
                        outRect.left = spacing
                        outRect.right = spacing
                        outRect.bottom = spacing * 2
                    }
                }
            }
        }

    }

    companion object {
        private val TAG = AtFriendFragment::class.java.simpleName
    }
}
