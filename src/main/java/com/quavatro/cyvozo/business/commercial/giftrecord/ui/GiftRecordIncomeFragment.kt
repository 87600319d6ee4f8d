/*
 * Shows a paged list of gift income records with pull-to-refresh, load-more on scroll and an area
 * filter dialog. initView builds the views, the adapter and a GiftRecordPresenter over a
 * GiftRecordModelImp; the initial load, pull-to-refresh, area selection and the scroll listener
 * all request data through that presenter. The presenter answers through showRecords,
 * appendRecords and the loading and empty hooks. isLoadingMore stops repeated load-more requests
 * until records arrive, and onDetach clears the shared area data and releases the presenter.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.ui

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker
import com.quavatro.cyvozo.base.utils.ResourceUtils
import com.quavatro.cyvozo.base.utils.log.Logger
import com.quavatro.cyvozo.business.commercial.giftrecord.adapter.GiftRecordListAdapter
import com.quavatro.cyvozo.business.commercial.giftrecord.areaselect.GiftRecordAreaSelectDataManager
import com.quavatro.cyvozo.business.commercial.giftrecord.areaselect.GiftRecordAreaSelectDialog
import com.quavatro.cyvozo.business.commercial.giftrecord.base.GiftRecordCallbacks
import com.quavatro.cyvozo.business.commercial.giftrecord.base.LazyLoadFragment
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordListModel
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordModel
import com.quavatro.cyvozo.business.commercial.giftrecord.presenter.GiftRecordPresenter
import com.quavatro.cyvozo.business.commercial.giftrecord.model.GiftRecordModelImp
import com.quavatro.cyvozo.business.tab.view.InkeTabLoadingView
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.user.UserManager

import `in`.srain.cube.views.ptr.PtrFrameLayout

class GiftRecordIncomeFragment : LazyLoadFragment(), GiftRecordAreaSelectDialog.OnAreaSelectListener,
        GiftRecordCallbacks.GiftRecordListView {

    /**
     * Both lateinit fields are assigned only in initView, so the adapter callbacks and the scroll
     * listener throw if they run before it.
     */
    private lateinit var adapter: GiftRecordListAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var recyclerView: RecyclerView? = null
    private var pullToRefresh: InkePullToRefresh? = null
    private var emptyView: View? = null
    private var loadingView: InkeTabLoadingView? = null

    private var areaSelectDialog: GiftRecordAreaSelectDialog? = null
    private var presenter: GiftRecordCallbacks.GiftRecordPresenter? = null
    private var model: GiftRecordCallbacks.GiftRecordResponseCallback? = null
    /**
     * Set when a load-more is scheduled and cleared only by showRecords or appendRecords, so if
     * neither is called no further load-more starts.
     */
    private var isLoadingMore: Boolean = false

    /**
     * Taken from the arguments and passed unchanged to every request and to the area dialog;
     * load-more advances by the model's startId, not by this value.
     */
    private var page = 1

    companion object {
        private val argPageKey = "ARG_PAGE"

        val argKey: String
            get() = argPageKey

        private val DEFAULT_PAGE = 1

        /**
         * Stores page in the arguments bundle so onCreate can read it back after the fragment is
         * recreated.
         */
        fun newInstance(page: Int): GiftRecordIncomeFragment {
            val args = Bundle()
            args.putInt(argKey, page)
            val pageFragment = GiftRecordIncomeFragment()
            pageFragment.arguments = args
            return pageFragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when the key is absent, but throws when the fragment has no arguments
        // bundle at all, for example when it was not built by newInstance.
        page = arguments!!.getInt(argKey, DEFAULT_PAGE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_record_page, container, false)
    }

    override fun initView(view: View) {
        emptyView = view.findViewById(R.id.gift_record_empty_view)
        (emptyView!!.findViewById(R.id.gift_record_empty_view_txt) as TextView).text = ResourceUtils.getString(
                R.string.business_ft_gift_record_income_empty)

        recyclerView = view.findViewById(R.id.details_list_gift_record_recyleview) as RecyclerView
        loadingView = view.findViewById(R.id.details_list_gift_record_loading) as InkeTabLoadingView
        pullToRefresh = view.findViewById(R.id.details_list_gift_record_pull_refresh) as InkePullToRefresh
        layoutManager = LinearLayoutManager(context!!)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.addOnScrollListener(RecyclerViewScrollListener())
        adapter = GiftRecordListAdapter(context!!)
        recyclerView!!.adapter = adapter
        // Pull-to-refresh differs from loadData only in passing false as the second argument; it
        // also clears any area filter, because city code and startId are both 0.
        pullToRefresh!!.setPtrHandler(object : RefreshPositionChecker(context!!, pullToRefresh!!) {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                if (presenter != null) {
                    presenter!!.loadPage(page, false, 0, 0)
                }
            }
        })
        adapter.setOnItemClickListener(object : GiftRecordListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, target: GiftRecordModel) {
                val uid = target.user_info.id
                // The user's home page opens only when requireLogin returns true.
                if (UserManager.getInstance().requireLogin(context)) {
                    DMGT.openOtherUserHomeFrom(context, uid, "")
                }
            }
        })
        model = GiftRecordModelImp()
        // The model must be a GiftRecordModelImp, because the scroll listener casts it again to
        // read startId.
        presenter = GiftRecordPresenter(this, model as GiftRecordModelImp)

        areaSelectDialog = GiftRecordAreaSelectDialog(context!!, page)
        areaSelectDialog!!.setCallback(this)
    }

    /**
     * Replaces the presenter that initView built.
     */
    override fun setPresenter(presenter: GiftRecordCallbacks.GiftRecordPresenter) {
        this.presenter = presenter
    }

    /**
     * Initial request with no area filter (0) and startId 0.
     */
    override fun loadData() {
        presenter?.loadPage(page, true, 0, 0)
    }

    override fun showRecords(giftRecordListModel: GiftRecordListModel) {
        isLoadingMore = false
        adapter.setData(giftRecordListModel.list)
    }

    override fun appendRecords(giftRecordListModel: GiftRecordListModel) {
        isLoadingMore = false
        adapter.addData(giftRecordListModel.list)
    }

    /**
     * Restarts from startId 0 with the chosen city code as the filter.
     */
    override fun onAreaSelected(city_code: Int) {
        if (presenter != null) {
            presenter!!.loadPage(page, true, city_code, 0)
        }
    }

    fun showAreaSelectDialog() {
        // Does nothing before initView or while the dialog is already visible.
        if (areaSelectDialog != null && !areaSelectDialog!!.isShowing) {
            areaSelectDialog!!.show()
        }
    }

    override fun showLoading() {
        // Loading is shown with the pull-to-refresh spinner, while the hide hooks act on
        // loadingView.
        pullToRefresh!!.startRefresh()
    }

    override fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }

    override fun showEmpty() {
        // This only hides loadingView; emptyView is shown by showNetworkError and hidden by
        // finishRefresh.
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }

    override fun showNetworkError() {
        if (emptyView != null) {
            emptyView!!.visibility = View.VISIBLE
        }
    }

    override fun finishRefresh() {
        if (emptyView != null) {
            emptyView!!.visibility = View.GONE
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears data held by a shared singleton, so other users of the area selector see it empty
        // afterwards.
        GiftRecordAreaSelectDataManager.instance.value.clear()
        if (presenter != null) {
            presenter!!.release()
        }
    }

    internal inner class RecyclerViewScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only downward scrolls (dy > 0) can trigger load-more.
            if (dy > 0) {
                // The cast holds because initView assigns a LinearLayoutManager.
                val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val visibleItemCount = layoutManager.itemCount
                // Fires when the last item is visible: with 20 items, a last visible index of 19
                // gives 19 + 1 == 20.
                if (lastVisibleItemPosition + 1 == visibleItemCount) {
                    val isRefreshing = pullToRefresh!!.isRefreshing()
                    val isCanUpdatelayout: Boolean
                    val scrollState = recyclerView!!.scrollState
                    // False only while the list is scrolling and also computing layout.
                    isCanUpdatelayout = !(scrollState != RecyclerView.SCROLL_STATE_IDLE && recyclerView.isComputingLayout)
                    Logger.debug("loading executed............isRefreshing=%s, isCanUpdatelayout=%s", isRefreshing, isCanUpdatelayout)
                    if (isRefreshing && isCanUpdatelayout) {
                        // While a refresh runs, no more data is requested; the removal is reported
                        // at position itemCount instead.
                        adapter.notifyItemRemoved(adapter.itemCount)
                    } else if (!isLoadingMore) {
                        isLoadingMore = true
                        // The request runs 500 ms later and reads startId at that moment, so a
                        // response that arrives in between moves the starting point.
                        Handler().postDelayed({
                            Logger.debug("load more............")
                            if (presenter != null) {
                                // Load-more always passes city code 0, so an area chosen in the
                                // dialog is not applied to appended pages.
                                presenter!!.loadRecords(page, 0, (model as GiftRecordModelImp).startId)
                            }
                        }, 500)
                    }
                }
            }
        }
    }
}
