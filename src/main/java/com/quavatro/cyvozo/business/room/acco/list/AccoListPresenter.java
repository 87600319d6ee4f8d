/*
 * Drives a paged track list for an AccoDataSink. Each load method asks the AccoRemoteRepository
 * for a page, and one of three callbacks pushes the result to the view. The callbacks share
 * lastPgKey, hasMore and loading. These gate loadNextPage and loadPrevious, so a further page is
 * requested only once a page key is known, nothing is in flight, and the server keeps returning
 * new keys. For the first page, local tracks from AccoDownloadManager fill the view when the
 * request fails or returns nothing. Local tracks missing from the server list are sent to the
 * repository for removal.
 */
package com.quavatro.cyvozo.business.room.acco.list;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.model.AccoRemoteRepository;
import com.quavatro.cyvozo.business.room.acco.model.AccoRepository;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.business.room.acco.ui.AccoDataSink;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccoTrackModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AccoListPresenter {

  private AccoDataSink<AccoModel> view;

  private AccoRepository model;

  /**
   * 存放请求下一页时使用的分页key
   */
  private String lastPgKey = null;

  /**
   * 是否有更多歌曲可以加载
   */
  private boolean hasMore = true;

  /**
   * 当前是否正在加载
   */
  private boolean loading = false;

  public AccoListPresenter(AccoDataSink<AccoModel> view) {

    this.view = view;

    this.model = new AccoRemoteRepository();
  }

  /**
   * Clears the page key so the request starts from the beginning, and initialCallback sets the key
   * from the response. Unlike loadNextPage, it does not check loading.
   */
  public void loadFirstPage() {
    lastPgKey = null;
    model.fetchList(1, null, 100, initialCallback);
  }

  public void loadNextPage() {
    // A blank key means no page has succeeded yet, so there is nothing to continue from. The
    // loading check blocks a second request until the current callback clears the flag.
    if (hasMore && !StringUtils.isBlank(lastPgKey) && !loading) {
      model.fetchList(1, lastPgKey, 100, moreCallback);
    }
  }

  /**
   * 加载最新歌曲
   */
  public void loadLatest() {
    lastPgKey = null;
    model.fetchList(0, null, 50, latestCallback);
  }

  /**
   * 继续加载下一页数据
   */
  public void loadPrevious() {
    // Uses the same type and limit as loadLatest, but shares moreCallback with loadNextPage, so
    // its results are appended rather than replacing the list.
    if (hasMore && !StringUtils.isBlank(lastPgKey) && !loading) {
      model.fetchList(0, lastPgKey, 50, moreCallback);
    }
  }

  /**
   * 将服务端列表中不存在的本地歌曲删除
   *
   * @param localList  本地存储的数据
   * @param serverList 服务端返回的数据
   */
  private void removeStaleLocalTracks(List<AccoModel> localList, List<AccoModel> serverList) {
    if (!CollectionUtils.isEmpty(localList)) {
      // Copies the local list so removeAll does not alter the caller's list. removeAll matches by
      // AccoModel.equals, so for local [A, B, C] and server [B], the tracks [A, C] are removed.
      List<AccoModel> accoModelList = new ArrayList<>(localList.size());
      accoModelList.addAll(localList);
      // When the server list is null or empty, the check is skipped, so every local track counts
      // as stale. initialCallback passes null whenever the server returned no tracks.
      if (!CollectionUtils.isEmpty(serverList)) {
        accoModelList.removeAll(serverList);
      }

      if (!CollectionUtils.isEmpty(accoModelList)) {
        // The outcome of the removal is ignored, because both callback bodies are empty.
        model.removeTracks(accoModelList, new HttpCallback<BaseModel>() {
          @Override
          public void onStart() {

          }

          @Override
          public void onResult(BaseModel baseModel, int errorCode) {

          }
        });
      }
    }
  }

  private void updateHasMore(AccoListModel accoListModel) {
    // Must run before lastPgKey is overwritten, since it compares the response key with the key
    // used for this request. Example: request key "k1" and response "k2" give true; response "K1"
    // or null gives false. On the first page lastPgKey is null, so any non-null key gives true.
    if (accoListModel.pgKey != null && !accoListModel.pgKey.equalsIgnoreCase(lastPgKey)) {
      hasMore = true;
    } else {
      hasMore = false;
    }
  }

  /**
   * 将请求结果转化为歌曲模型列表
   */
  private List<AccoModel> toAccoModels(List<AccoTrackModel> trackModels) {
    // Wraps each track in a new AccoModel, keeping the order. Every caller checks
    // CollectionUtils.isEmpty first, so trackModels is never null here.
    int size = trackModels.size();
    List<AccoModel> accoModelList = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      AccoModel accoModel = new AccoModel();
      accoModel.track = trackModels.get(i);
      accoModelList.add(accoModel);
    }
    return accoModelList;
  }

  /**
   * onStart is called synchronously by AccoRemoteRepository.fetchList, so loading is already true
   * when the load method returns.
   */
  private HttpCallback<AccoListModel> initialCallback = new HttpCallback<AccoListModel>() {

    @Override
    public void onStart() {
      loading = true;
    }

    @Override
    public void onResult(AccoListModel accoListModel, int errorCode) {
      if (accoListModel == null || !accoListModel.isSuccess()) {
        // 请求失败时直接使用本地缓存的歌曲数据
        List<AccoModel> localDataList = AccoDownloadManager.getInstance().getAllAccos();
        // On failure the view shows whatever is stored locally, and paging stops because hasMore
        // is false.
        view.setData(localDataList);
        hasMore = false;
      } else {
        // 首次请求成功
        List<AccoTrackModel> trackModels = accoListModel.tracks;

        // 获取本地的歌曲列表
        List<AccoModel> localDataList = AccoDownloadManager.getInstance().getAllAccos();

        List<AccoModel> serverDataList = null;
        // 没有任何网络请求数据， 则直接加载本地的列表
        if (CollectionUtils.isEmpty(trackModels)) {
          view.setData(localDataList);
          // Stores whether the server returned any tracks under this key, then applies the change.
          PreferenceManager.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", false);
          PreferenceManager.getInstance().apply();
        } else {
          PreferenceManager.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", true);
          PreferenceManager.getInstance().apply();
          serverDataList = toAccoModels(trackModels);
          view.setData(serverDataList);
        }

        updateHasMore(accoListModel);
        lastPgKey = accoListModel.pgKey;

        // 移除本地已经失效的歌曲
        removeStaleLocalTracks(localDataList, serverDataList);
      }

      // Cleared on both branches, so a failed request does not block later page loads.
      loading = false;
    }
  };

  /**
   * Replaces the view's data. On failure or an empty page it passes null to setData rather than
   * falling back to local tracks.
   */
  private HttpCallback<AccoListModel> latestCallback = new HttpCallback<AccoListModel>() {

    @Override
    public void onStart() {
      loading = true;
    }

    @Override
    public void onResult(AccoListModel accoListModel, int errorCode) {
      if (accoListModel == null || !accoListModel.isSuccess()) {
        // 请求失败
        hasMore = false;
        view.setData(null);
      } else {
        List<AccoTrackModel> trackModels = accoListModel.tracks;
        if (!CollectionUtils.isEmpty(trackModels)) {
          view.setData(toAccoModels(trackModels));
        } else {
          view.setData(null);
        }

        updateHasMore(accoListModel);
        lastPgKey = accoListModel.pgKey;

      }

      loading = false;
    }
  };

  /**
   * On failure, lastPgKey is left unchanged and hasMore stays true, so the same page can be
   * requested again.
   */
  private HttpCallback<AccoListModel> moreCallback = new HttpCallback<AccoListModel>() {
    @Override
    public void onStart() {
      loading = true;
    }

    @Override
    public void onResult(AccoListModel accoListModel, int errorCode) {
      if (accoListModel == null || !accoListModel.isSuccess()) {
        // 请求失败
        hasMore = true;
      } else {
        List<AccoTrackModel> trackModels = accoListModel.tracks;
        // 加载更多歌曲
        if (!CollectionUtils.isEmpty(trackModels)) {
          // An empty page appends nothing, but the key below still advances and hasMore is still
          // recomputed.
          view.appendData(toAccoModels(trackModels));
        }

        updateHasMore(accoListModel);
        lastPgKey = accoListModel.pgKey;

      }

      loading = false;
    }
  };
}
