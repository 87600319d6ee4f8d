/*
 * Shows a paged list of users that match a search keyword, with a search header, a back button and
 * a load-more footer. The first search runs when the view is shown, using the text passed in as
 * its view parameter. Later pages are requested when the footer is tapped or the list comes to
 * rest with its last row in view. Every request reports to the shared searchCallback, which
 * appends results to users and sets the status view and footer. The loading and hasMore flags are
 * shared by all of these paths, so only one request is in flight at a time.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.SearchUserListCell;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

public class SearchFriendListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, FindFriendHeadView.OnSearchListener {

    private ImageButton backButton;

    private SearchFriendHeadView headView;

    private ListView listView;

    private ReflectiveListAdapter<RecommendUserModel> adapter;
    private ArrayList<RecommendUserModel> users = null;

    /**
     * Number of users asked for per request; the offset of each later page is the count already
     * loaded.
     */
    private final int pageSize = 10;
    private String keyword = "";
    /**
     * Cleared once the loaded count reaches the server's total, which stops footer taps and
     * scroll-to-end from requesting more.
     */
    private boolean hasMore = true;
    /**
     * Set by showLoadingState and cleared by either callback outcome; while it is set,
     * loadNextPage and onSearch do nothing.
     */
    private boolean loading = false;

    private GetMoreCell loadMoreCell;

    public SearchFriendListView(Context context) {
        super(context);
    }


    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.search_friends);
        this.setStatusContainer((ViewGroup) this.findViewById(R.id.container));
        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.headView = (SearchFriendHeadView) this.findViewById(R.id.head_view);
        this.headView.setOnSearchListener(this);
        this.headView.setText(this.getViewParam().data.toString());
        this.listView = (ListView) this.findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);

        this.loadMoreCell = new GetMoreCell(this.getContext());
        // The footer is attached before setAdapter, and hidden until a search has results to page
        // through.
        this.listView.addFooterView(loadMoreCell);
        loadMoreCell.setVisibility(View.GONE);

        this.adapter = new ReflectiveListAdapter<RecommendUserModel>(SearchUserListCell.class);
        this.listView.setAdapter(adapter);

        this.users = new ArrayList<RecommendUserModel>();
        this.adapter.setItems(users);

        // Pagination is enabled from the start; the search itself waits for onShow.
        this.hasMore = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Touches outside the header hide the keyboard. The super result is still returned, so
            // interception itself is unchanged.
            if (!CommonUtils.isTouchInsideView(ev, headView)) {
                KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onShow() {
        super.onShow();
        this.startSearch(this.getViewParam().data.toString());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyboardUtils.hideKeyboard((Activity) getContext());
    }

    /**
     * The keyword is stored even when blank, but only a non-blank one clears the list and requests
     * the first page at offset 0.
     */
    private void startSearch(String key) {
        keyword = key;
        if (!StringUtils.isBlank(keyword)) {
            // The footer is removed once every result has been loaded, so a new search puts it
            // back first.
            if (this.listView.getFooterViewsCount() < 1) {
                this.listView.addFooterView(loadMoreCell);
                loadMoreCell.setVisibility(View.GONE);
            }

            hasMore = true;
            this.clearResults();
            this.showLoadingState();
            UserInfoCtrl.getSearchUserResult(searchCallback, keyword, 0, pageSize).subscribe();
        }
    }

    /**
     * Handles the first page and every later page alike; each branch checks whether users was
     * empty before this response to tell a first page from a follow-up.
     */
    private HttpCallback<BeanResponse<SearchUserResultModel>> searchCallback = new HttpCallback<BeanResponse<SearchUserResultModel>>() {

        @Override
        public void onSuccess(BeanResponse<SearchUserResultModel> objectResponse) {
            handleResponse(objectResponse);
        }

        public void handleResponse(BeanResponse<SearchUserResultModel> rsp) {
            // Cleared first so that a new page or search can be requested whatever the outcome.
            loading = false;

            if (isResultEmpty()) {
                statusView.hide();
                loadMoreCell.setVisibility(View.GONE);
            } else {
                loadMoreCell.showTitle();
                loadMoreCell.setTitle(ResourceUtils.getString(R.string.global_more));
            }

            // With a null response only the footer set-up above takes effect, and the loading
            // state stays in the status view.
            if (rsp != null) {
                SearchUserResultModel model = rsp.getData();
                // No data: on a first page this shows the error state; after earlier pages the
                // list stays and the footer invites another tap.
                if (model == null) {
                    if (isResultEmpty()) {
                        statusView.showError();
                    } else {
                        loadMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                    }
                } else if (CollectionUtils.isEmpty(model.users)) {
                    if (isResultEmpty()) {
                        statusView.showEmpty(R.drawable.default_person_empty, ResourceUtils.getString(R.string.userhome_search_user_noresult));
                    } else {
                        loadMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                    }
                } else {
                    loadMoreCell.setVisibility(View.VISIBLE);
                    users.addAll(model.users);
                    adapter.notifyDataSetChanged();
                    // For example, with a total of 23, pages of 10, 10 and 3 give counts 10, 20
                    // and 23; at 23 the footer is removed and paging stops.
                    if (users.size() >= model.total) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(loadMoreCell);
                        }
                        hasMore = false;
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            loading = false;
            if (isResultEmpty()) {
                statusView.showError();
                loadMoreCell.setVisibility(View.GONE);
            } else {
                loadMoreCell.setVisibility(View.VISIBLE);
                loadMoreCell.showTitle();
                loadMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
            }
        }

    };

    private void clearResults() {
        users.clear();
        adapter.notifyDataSetChanged();
    }

    private boolean isResultEmpty() {
        return CollectionUtils.isEmpty(users);
    }

    /**
     * On an empty list the whole status view shows loading; otherwise the footer shows it so the
     * loaded rows stay visible.
     */
    public void showLoadingState() {
        loading = true;
        if (isResultEmpty()) {
            this.statusView.showLoading();
            loadMoreCell.setVisibility(View.GONE);
        } else {
            loadMoreCell.setVisibility(View.VISIBLE);
            loadMoreCell.showLoading();
        }
    }

    private void loadNextPage() {
        if (!loading) {
            this.showLoadingState();
            // The offset is the number of users already shown, so with 20 loaded the next request
            // starts at 20.
            UserInfoCtrl.getSearchUserResult(searchCallback, keyword, users.size(), pageSize).subscribe();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only a tap on the footer is handled here, and only while more results remain.
        if (view == loadMoreCell && hasMore) {
            this.loadNextPage();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer while it is attached, so with 10 users and the footer
            // the count is 11 and the check passes when position 10 is visible.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && hasMore) {
                this.loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                KeyboardUtils.hideKeyboard((Activity) getContext());
                // The cast assumes the hosting context is a CyvoZoBaseActivity; a failed cast is
                // caught and printed.
                try {
                    ((CyvoZoBaseActivity) getContext()).onBackPressed();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;

        }
    }

    @Override
    public void onSearch(String keyword) {
        // A new keyword is ignored while a request is in flight, so responses from two searches
        // cannot mix in one list.
        if (!loading) {
            startSearch(keyword);
        }
    }
}
