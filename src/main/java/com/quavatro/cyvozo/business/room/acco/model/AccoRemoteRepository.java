/*
 * Implements AccoRepository on top of AccoService. Each method calls listener.onStart
 * synchronously, then subscribes to the service's observable, with results delivered on the
 * Android main thread. A response is passed on as its data plus the error code mapped by
 * ResponseCodes.toKnownCode. A stream error becomes a null result with -1 and is also reported to
 * the crash reporter.
 */
package com.quavatro.cyvozo.business.room.acco.model;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoService;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 通过远程请求访问歌曲列表
 */
public class AccoRemoteRepository implements AccoRepository {


  public AccoRemoteRepository() {
  }

  @Override
  public void fetchList(int type, String pgKey, int limit, final HttpCallback<AccoListModel> listener) {
    // Runs on the caller's thread before the request starts, so a listener's start state is set
    // before any result can arrive.
    listener.onStart();
    AccoService.getInstance().
        fetchAccoList(type, pgKey, limit).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        // The listener always gets a call, even when the request fails, so a caller's loading
        // state can be cleared.
        listener.onResult(null, -1);
        CrashReport.postCatchedException(e);
      }

      @Override
      public void onNext(Object o) {
        handleResponse((BeanResponse<AccoListModel>) o);
      }

      public void handleResponse(BeanResponse<AccoListModel> rsp) {
        listener.onResult(rsp.getData(),
            ResponseCodes.toKnownCode(rsp.getErrorCode()));
      }
    });
  }

  @Override
  public void removeTracks(List<AccoModel> accoModelList, final HttpCallback<BaseModel> listener) {
    // A null or empty list does nothing, and the listener gets neither onStart nor onResult.
    if (!CollectionUtils.isEmpty(accoModelList)) {
      listener.onStart();
      int[] trackIds = toTrackIds(accoModelList);
      AccoService.getInstance()
          .uploadAccoTracks(3, trackIds)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
              listener.onResult(null, -1);
              CrashReport.postCatchedException(e);
            }

            @Override
            public void onNext(Object o) {
              handleResponse((BeanResponse<BaseModel>) o);
            }

            public void handleResponse(BeanResponse<BaseModel> rsp) {
              listener.onResult(rsp.getData(),
                  ResponseCodes.toKnownCode(rsp.getErrorCode()));
            }
          });
    }
  }

  /**
   * 将歌曲模型列表， 转化为歌曲id列表
   */
  private int[] toTrackIds(List<AccoModel> accoModelList) {
    // Entries that are null or have no track keep the int default 0, so the array has one slot per
    // list entry. Example: [A (id 7), null, B (id 9)] gives [7, 0, 9].
    int size = accoModelList.size();
    int[] trackIds = new int[size];
    for (int i = 0; i < size; i++) {
      AccoModel accoModel = accoModelList.get(i);
      if (accoModel != null && accoModel.track != null) {
        trackIds[i] = accoModel.track.id;
      }
    }

    return trackIds;
  }
}
