/*
 * Runs keyword searches for users and for rooms through SearchDataSource, fills a list owned by
 * the caller, and tells SearchView which state to show. bind must be called first, because every
 * callback uses the view and the list it receives. search and searchSuggest fetch a first page and
 * replace the list; loadMoreResults and loadMoreSuggest fetch the next page and append it. When
 * from is "dynamic_at_friend", each page is rewritten before it is added: items of types 0 to 3
 * are dropped, and each type 0 item is replaced at the front by a type 4 item built from its
 * StarModel user_info. Because of this rewrite, serverCount tracks the server's own count for
 * paging.
 */
package com.quavatro.cyvozo.business.user.search.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.entity.StarModel;
import com.quavatro.cyvozo.business.user.search.model.SearchDataLoader;
import com.quavatro.cyvozo.business.user.search.model.SearchDataSource;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.SearchView;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordPresenter {
    private SearchDataSource model = new SearchDataLoader();
    private SearchView view;
    private List<ListItem> data = null;
    private String from;

    /**
     * The list is kept by reference, so every change appendModels makes shows up in the caller's
     * list.
     */
    public void bind(SearchView view, ArrayList<ListItem> data, String from) {
        this.view = view;
        this.data = data;
        this.from = from;
    }

    /**
     * The same size is sent with each request, for first pages at offset 0 and for later pages.
     */
    private final int pageSize = 30;

    // Items the server has returned for the shown list, counted before any at-friend rewrite.
    private int serverCount = 0;

    //用户
    public synchronized void search(final String keyword) {
        // A null keyword sends no request and leaves the view untouched; an empty keyword is still
        // sent.
        if (keyword == null) {
            return;
        }
        model.searchUsers(keyword, 0, pageSize, new HttpCallback<List<ListItem>>() {
            @Override
            public void onResult(List<ListItem> inKeHolderModels, int errorCode) {
                // hideLoading runs first on every result. Then one state callback follows:
                // onRefresh for an empty keyword in at-friend mode, showResults for results,
                // showLoading (the pages' no-result state) for none, and refreshAll for a non-zero
                // error code. A network failure calls onRetry instead.
                view.hideLoading();
                if (errorCode == 0) {
                    // In at-friend mode an empty keyword leads only to onRefresh, even if items
                    // came back. The list and serverCount are left unchanged.
                    if (TextUtils.isEmpty(keyword) && "dynamic_at_friend".equals(from)) {
                        view.onRefresh();
                    } else if (inKeHolderModels != null && inKeHolderModels.size() >= 1) {
                        // serverCount is reset to this page's raw size before the rewrite, so the
                        // next loadMoreResults asks for the item after the last one the server
                        // sent.
                        serverCount = inKeHolderModels.size();
                        if ("dynamic_at_friend".equals(from)) {
                            List<ListItem> tempList = new ArrayList<>();
                            List<ListItem> starList = new ArrayList<>();
                            // Example of the at-friend rewrite: a page of [type 0 A, type 1 B,
                            // type 5 C] puts A and B in tempList and a type 4 item holding A's
                            // user_info in starList, so the page becomes [type 4 A', type 5 C].
                            // serverCount is 3 while only 2 items are shown.
                            for (ListItem inKeHolderModel : inKeHolderModels) {
                                if (inKeHolderModel.getType() == 0 || inKeHolderModel.getType() == 2
                                        || inKeHolderModel.getType() == 1 || inKeHolderModel.getType() == 3) {
                                    if (inKeHolderModel.getType() == 0) {
                                        StarModel starModel = (StarModel) inKeHolderModel.getData();
                                        ListItem inKeHolderModel1 = new ListItem(4, starModel.user_info);
                                        starList.add(inKeHolderModel1);
                                    }
                                    tempList.add(inKeHolderModel);
                                }
                            }
                            inKeHolderModels.removeAll(tempList);
                            // The converted type 4 items go to the front in their server order,
                            // ahead of the surviving items of other types.
                            inKeHolderModels.addAll(0, starList);
                        }
                        // false makes appendModels clear the list first, so a new search replaces
                        // the earlier results.
                        appendModels(inKeHolderModels, false);
                        view.showResults();
                    } else {
                        view.showLoading();
                    }
                } else {
                    view.refreshAll();
                }
            }

            @Override
            public void onFailure() {
                view.onRetry();
            }
        });
    }

    //直播间
    public synchronized void searchSuggest(final String keyword) {
        if (keyword == null) {
            return;
        }
        model.searchRooms(keyword, 0, pageSize, new HttpCallback<List<ListItem>>() {
            @Override
            public void onResult(List<ListItem> inKeHolderModels, int errorCode) {
                // Same handling as in search, with the empty-result test written the other way
                // round. The room search uses the same data list and serverCount as the user
                // search.
                view.hideLoading();
                if (errorCode == 0) {
                    if (TextUtils.isEmpty(keyword) && "dynamic_at_friend".equals(from)) {
                        view.onRefresh();
                    } else if (inKeHolderModels == null || inKeHolderModels.size() < 1) {
                        view.showLoading();
                    } else {
                        // As in search, the raw size is stored before the rewrite for later
                        // paging.
                        serverCount = inKeHolderModels.size();
                        if ("dynamic_at_friend".equals(from)) {
                            List<ListItem> tempList = new ArrayList<>();
                            List<ListItem> starList = new ArrayList<>();
                            for (ListItem inKeHolderModel : inKeHolderModels) {
                                if (inKeHolderModel.getType() == 0 || inKeHolderModel.getType() == 2
                                        || inKeHolderModel.getType() == 1 || inKeHolderModel.getType() == 3) {
                                    if (inKeHolderModel.getType() == 0) {
                                        StarModel starModel = (StarModel) inKeHolderModel.getData();
                                        ListItem inKeHolderModel1 = new ListItem(4, starModel.user_info);
                                        starList.add(inKeHolderModel1);
                                    }
                                    tempList.add(inKeHolderModel);
                                }
                            }
                            inKeHolderModels.removeAll(tempList);
                            inKeHolderModels.addAll(0, starList);
                        }
                        // Replaces whatever the list held, including the results of an earlier
                        // user search.
                        appendModels(inKeHolderModels, false);
                        view.showResults();
                    }

                } else {
                    view.refreshAll();
                }
            }

            @Override
            public void onFailure() {
                view.onRetry();
            }
        });
    }

    //用户分页
    public synchronized void loadMoreResults(final String keyword) {
        // The offset is the shown list's length, or in at-friend mode the count of items the
        // server returned, since the shown length counts items after the rewrite.
        int offset = "dynamic_at_friend".equals(from) ? serverCount : data.size();
        model.searchUsersPage(keyword, offset, pageSize, new HttpCallback<List<ListItem>>() {
            @Override
            public void onResult(List<ListItem> inKeHolderModels, int errorCode) {
                // Unlike a first page, an error code or an empty page only calls
                // setUserVisible(false). There is no hideLoading call, and the list is left as it
                // is.
                if (errorCode == 0) {
                    if (inKeHolderModels.size() > 0) {
                        view.setUserVisible(true);
                        // serverCount grows by the raw page size before the rewrite, so the
                        // at-friend offset follows the server. For example, it goes from 30 after
                        // the first page to 60 after this one, even if fewer items were shown.
                        serverCount += inKeHolderModels.size();
                        if ("dynamic_at_friend".equals(from)) {
                            List<ListItem> tempList = new ArrayList<>();
                            List<ListItem> starList = new ArrayList<>();
                            for (ListItem inKeHolderModel : inKeHolderModels) {
                                if (inKeHolderModel.getType() == 0 || inKeHolderModel.getType() == 2
                                        || inKeHolderModel.getType() == 1 || inKeHolderModel.getType() == 3) {
                                    if (inKeHolderModel.getType() == 0) {
                                        StarModel starModel = (StarModel) inKeHolderModel.getData();
                                        ListItem inKeHolderModel1 = new ListItem(4, starModel.user_info);
                                        starList.add(inKeHolderModel1);
                                    }
                                    tempList.add(inKeHolderModel);
                                }
                            }
                            inKeHolderModels.removeAll(tempList);
                            inKeHolderModels.addAll(0, starList);
                        }
                        // true appends to the list instead of clearing it.
                        appendModels(inKeHolderModels, true);
                        view.showResults();
                    } else {
                        view.setUserVisible(false);
                    }
                } else {
                    view.setUserVisible(false);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    //直播间分页
    public synchronized void loadMoreSuggest(final String keyword) {
        // Same offset choice as loadMoreResults. Both paging methods read the one shared
        // serverCount and list, whichever search last filled them.
        int offset = "dynamic_at_friend".equals(from) ? serverCount : data.size();
        model.searchRoomsPage(keyword, offset, pageSize, new HttpCallback<List<ListItem>>() {
            @Override
            public void onResult(List<ListItem> inKeHolderModels, int errorCode) {
                // Mirrors loadMoreResults, with searchRoomsPage and the same setUserVisible calls.
                if (errorCode == 0) {
                    if (inKeHolderModels.size() > 0) {
                        view.setUserVisible(true);
                        serverCount += inKeHolderModels.size();
                        if ("dynamic_at_friend".equals(from)) {
                            List<ListItem> tempList = new ArrayList<>();
                            List<ListItem> starList = new ArrayList<>();
                            for (ListItem inKeHolderModel : inKeHolderModels) {
                                if (inKeHolderModel.getType() == 0 || inKeHolderModel.getType() == 2
                                        || inKeHolderModel.getType() == 1 || inKeHolderModel.getType() == 3) {
                                    if (inKeHolderModel.getType() == 0) {
                                        StarModel starModel = (StarModel) inKeHolderModel.getData();
                                        ListItem inKeHolderModel1 = new ListItem(4, starModel.user_info);
                                        starList.add(inKeHolderModel1);
                                    }
                                    tempList.add(inKeHolderModel);
                                }
                            }
                            inKeHolderModels.removeAll(tempList);
                            inKeHolderModels.addAll(0, starList);
                        }
                        appendModels(inKeHolderModels, true);
                        view.showResults();
                    } else {
                        view.setUserVisible(false);
                    }
                } else {
                    view.setUserVisible(false);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /***
     * 加入列表
     */
    private void appendModels(List<ListItem> models, boolean isLoadMore) {
        // A first page clears the list before adding; if models is null, the list is left empty. A
        // later page only appends.
        if (!isLoadMore) {
            if (data.size() > 0) {
                data.clear();
            }
        }
        if (models != null) {
            data.addAll(models);
        }
    }
}
