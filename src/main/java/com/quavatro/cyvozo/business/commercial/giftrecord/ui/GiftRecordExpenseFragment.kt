/*
 * Shows gift expense records in a pull-to-refresh RecyclerView, with area filtering and paging
 * driven by scrolling. initView wires the views, builds a GiftRecordModelImp and a
 * GiftRecordPresenter around this fragment, and creates the area dialog. loadData,
 * pull-to-refresh, area selection and the scroll listener all ask the presenter for data, using
 * the page argument as capital_type. The presenter answers through the GiftRecordListView methods,
 * which replace or append adapter rows and reset isLoadingMore. onDetach clears the area-select
 * data and releases the presenter.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.ui

import android.content.Context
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
import com.quavatro.cyvozo.base.utils.AppContextUtils
import com.quavatro.cyvozo.base.utils.log.Logger
import com.quavatro.cyvozo.business.commercial.giftrecord.presenter.GiftRecordPresenter
import com.quavatro.cyvozo.business.commercial.giftrecord.adapter.GiftRecordListAdapter
import com.quavatro.cyvozo.business.commercial.giftrecord.areaselect.GiftRecordAreaSelectDataManager
import com.quavatro.cyvozo.business.commercial.giftrecord.areaselect.GiftRecordAreaSelectDialog
import com.quavatro.cyvozo.business.commercial.giftrecord.base.GiftRecordCallbacks
import com.quavatro.cyvozo.business.commercial.giftrecord.base.LazyLoadFragment
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordListModel
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordModel
import com.quavatro.cyvozo.business.commercial.giftrecord.model.GiftRecordModelImp
import com.quavatro.cyvozo.business.tab.view.InkeTabLoadingView
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.user.UserManager
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.util.HashMap

class GiftRecordExpenseFragment : LazyLoadFragment(), GiftRecordAreaSelectDialog.OnAreaSelectListener, GiftRecordCallbacks.GiftRecordListView {
    companion object {
        /**
         * This is the Bundle key for the page argument; newInstance writes it and onCreate reads
         * it back.
         */
        private var PAGE_ARG_KEY = "ARG_PAGE"
        private const val DEFAULT_PAGE = 2

        fun getPageArgKey(): String = PAGE_ARG_KEY

        /**
         * Example: newInstance(1) stores 1 under ARG_PAGE, so onCreate sets page to 1; when the
         * key is absent, page stays at DEFAULT_PAGE, which is 2.
         */
        fun newInstance(page: Int): GiftRecordExpenseFragment {
            return GiftRecordExpenseFragment().apply {
                arguments = Bundle().apply { putInt(getPageArgKey(), page) }
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var pullToRefresh: InkePullToRefresh
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: GiftRecordListAdapter
    private var emptyView: View? = null
    private var loadingView: InkeTabLoadingView? = null
    private var areaSelectDialog: GiftRecordAreaSelectDialog? = null
    /**
     * initView creates this, but setPresenter can replace it; every load goes through whichever
     * presenter is current.
     */
    private var presenter: GiftRecordCallbacks.GiftRecordPresenter? = null
    private var model: GiftRecordCallbacks.GiftRecordResponseCallback? = null
    /**
     * Keeps the scroll listener from queueing a second load-more. It is set when a load is
     * scheduled and cleared by showRecords or appendRecords.
     */
    private var isLoadingMore = false
    private var page = DEFAULT_PAGE //用作请求的 capital_type
    private var cachedViews: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments must be non-null here, so a fragment created with no arguments Bundle throws
        // at this line.
        page = arguments!!.getInt(getPageArgKey(), DEFAULT_PAGE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_record_page, container, false)
    }

    override fun initView(view: View) {
        emptyView = view.findViewById(R.id.gift_record_empty_view)
        (emptyView!!.findViewById(R.id.gift_record_empty_view_txt) as TextView).text = AppContextUtils.getString(R.string.business_ft_gift_record_expense_empty)

        recyclerView = view.findViewById(R.id.details_list_gift_record_recyleview) as RecyclerView
        loadingView  = view.findViewById(R.id.details_list_gift_record_loading) as InkeTabLoadingView
        pullToRefresh = view.findViewById(R.id.details_list_gift_record_pull_refresh) as InkePullToRefresh
        // The scroll listener casts this to LinearLayoutManager, so it has to stay that type.
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(RecyclerViewScrollListener())

        adapter = GiftRecordListAdapter(context!!)
        recyclerView.adapter = adapter

        var refreshContext = context!!
        var refreshView: View = pullToRefresh
        pullToRefresh.setPtrHandler(object : RefreshPositionChecker(refreshContext, refreshView) {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // A pull refresh reloads with city code 0 and start 0, and passes false where
                // loadData and area selection pass true.
                presenter?.loadPage(page, false, 0, 0)
            }
        })
        adapter.setOnItemClickListener(object :GiftRecordListAdapter.OnItemClickListener{
            override fun onItemClick(view: View, model: GiftRecordModel) {
                val recAnchorInfo = model
                // The other user's home is opened only when requireLogin returns true.
                if (UserManager.getInstance().requireLogin(context)) {
                    DMGT.openOtherUserHomeFrom(context, recAnchorInfo.user_info.id, "")
                }
            }

        })
        // The model is kept in a field so the scroll listener can read its startId when paging.
        model = GiftRecordModelImp()
        var listView : GiftRecordCallbacks.GiftRecordListView = this
        presenter = GiftRecordPresenter(listView, model as GiftRecordModelImp)
        var dialogContext: Context = context!!
        // The dialog gets page, the same value that is sent as capital_type.
        areaSelectDialog = GiftRecordAreaSelectDialog(dialogContext, page)
        areaSelectDialog!!.setCallback(this)
    }

    override fun onAreaSelected(city_code: Int) {
        // Reloads the list for the chosen city code, starting again from start 0.
        presenter?.loadPage(page, true, city_code, 0)
    }

    fun showAreaSelectDialog() {
        areaSelectDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun setPresenter(presenter: GiftRecordCallbacks.GiftRecordPresenter) {
        this.presenter = presenter
    }

    override fun loadData() {
        // This is the first load, with city code 0 and start 0.
        presenter?.loadPage(page, true, 0, 0)
    }

    /**
     * Replaces all adapter rows with the new page; clearing isLoadingMore lets the scroll listener
     * ask for the next page again.
     */
    override fun showRecords(giftRecordListModel: GiftRecordListModel) {
        isLoadingMore = false
        adapter.setData(giftRecordListModel.list)
    }

    /**
     * Adds a later page below the rows already shown and reopens the load-more guard.
     */
    override fun appendRecords(giftRecordListModel: GiftRecordListModel) {
        isLoadingMore = false
        adapter.addData(giftRecordListModel.list)
    }

    override fun showLoading() {
        pullToRefresh.startRefresh()
    }

    override fun hideLoading() {
        loadingView?.hide()
    }

    override fun showEmpty() {
        loadingView?.hide()
    }

    override fun showNetworkError() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun finishRefresh() {
        emptyView?.visibility = View.GONE
    }

    override fun onDetach() {
        super.onDetach()
        // The shared GiftRecordAreaSelectDataManager instance is cleared before the presenter is
        // released.
        GiftRecordAreaSelectDataManager.instance.value.clear()
        presenter?.release()
    }

    fun clearCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Starts paging when a downward scroll brings the last row into view.
     */
    inner class RecyclerViewScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only downward scrolls count, so scrolling back up at the end of the list does not
            // load.
            if(dy > 0){
                val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Example: with 20 items the last index is 19, and 19 + 1 == 20 means the final
                // row is visible.
                if(lastVisibleItemPosition + 1 == layoutManager.itemCount){
                    val isRefreshing = pullToRefresh.isRefreshing
                    val isCanUpdatelayout = if (recyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout) {
                        true
                    } else {
                        false
                    }
                    Logger.debug("loading executed............isRefreshing=%s, " +
                            "isCanUpdatelayout=%s，" +
                            " mIsLoadingMore=%", isRefreshing, isCanUpdatelayout, isLoadingMore)
                    // While a pull refresh is running and the layout may be updated, nothing more
                    // is loaded: the adapter is notified at position itemCount and the listener
                    // returns.
                    if(isRefreshing && isCanUpdatelayout) {
                        adapter.notifyItemRemoved(adapter.itemCount)
                        return
                    }
                    // Only one load-more can be queued until a page arrives. It runs 500 ms later
                    // with city code 0 and the model's startId as the start.
                    if(!isLoadingMore){
                        isLoadingMore = true
                        Handler().postDelayed({
                            Logger.debug("load more............")
                            presenter?.loadRecords(page, 0, (model as GiftRecordModelImp).startId)
                        }, 500)
                    }
                }
            }
        }
    }
}
