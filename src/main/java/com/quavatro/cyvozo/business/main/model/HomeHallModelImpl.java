/*
 * Loads the hall's area list, reorders it so the chosen area comes first, and builds operation
 * popup dialog params. loadHallArea runs a one-shot Rx chain that requests the areas only while
 * filterEnabled is true and drops unsuccessful or empty responses. On the main thread it then
 * stores the areas, lock state and server choice id in this object's fields. When the lock state
 * is not 1, it posts a ChatEvent on the default EventBus and calls applyChoiceArea, which prefers
 * the zip saved in preferences and falls back to the server's choice id.
 */
package com.quavatro.cyvozo.business.main.model;

import android.text.TextUtils;
import android.view.Gravity;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.event.ChatEvent;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.business.main.city.model.CityTabNetManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.Iterator;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class HomeHallModelImpl implements HomeHallModel {
    /**
     * Saved zip read by the latest applyChoiceArea call, "-1" when preferences hold none.
     */
    private String choiceZip;
    /**
     * This field is private and nothing here assigns it again, so the request always passes the
     * first filter.
     */
    private boolean filterEnabled = true;
    /**
     * Replaced only when a response carries a non-null location list; otherwise the previous areas
     * stay and are reordered again.
     */
    private ArrayList<HallAreaModel> hallAreas = new ArrayList<>();
    /**
     * Server-chosen area id, compared as a zip string when the saved zip matches no area.
     */
    private int choiceId = 1;
    /**
     * At 1, a response only updates the fields; any other value posts an event and reorders the
     * areas.
     */
    private int lockState = 1;
    /**
     * Both methods are empty because the response is consumed from the Observable the request
     * returns.
     */
    private HttpCallback<ObjectResponse<HallAreaResultModel>> hallAreaCallback = new HttpCallback<ObjectResponse<HallAreaResultModel>>() {
        @Override
        public void onSuccess(ObjectResponse<HallAreaResultModel> objectResponse) {
        }

        @Override
        public void onFail(int err, String msg) {
        }
    };

    @Override // com.quavatro.cyvozo.business.main.model.HomeHallModel
    public void loadHallArea(final boolean isFromTitleClick) {
        // just(0) only seeds the chain; its value is ignored, and this filter decides whether any
        // request is made.
        Observable.just(0).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer v) {
                return Boolean.valueOf(HomeHallModelImpl.this.filterEnabled);
            }
        }).flatMap(new Func1<Integer, Observable<ObjectResponse<HallAreaResultModel>>>() {
            @Override
            public Observable<ObjectResponse<HallAreaResultModel>> call(Integer code) {
                return CityTabNetManager.requestHallCityArea(HomeHallModelImpl.this.hallAreaCallback);
            }
        }).filter(new Func1<ObjectResponse<HallAreaResultModel>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<HallAreaResultModel> resp) {
                // Only successful responses with data reach the main-thread step, so getData()
                // there is never null.
                return resp != null && resp.success && resp.getData() != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<ObjectResponse<HallAreaResultModel>>() {
            @Override
            public void call(ObjectResponse<HallAreaResultModel> resp) {
                HallAreaResultModel resultEntity = resp.getData();
                if (resultEntity.location != null) {
                    HomeHallModelImpl.this.hallAreas.clear();
                    HomeHallModelImpl.this.hallAreas.addAll(resultEntity.location);
                }
                HomeHallModelImpl.this.lockState = resultEntity.lock;
                HomeHallModelImpl.this.choiceId = resultEntity.choice;
                // With lock 0 and a title click, GOTO_CHOICE_AREA is posted. With lock 0 from
                // elsewhere, or any lock other than 0 or 1, CHOICE_AREA_LOCK_OPEN is posted
                // instead. Either way the areas are reordered right after the post.
                if (1 != HomeHallModelImpl.this.lockState) {
                    if (isFromTitleClick && HomeHallModelImpl.this.lockState == 0) {
                        EventBus.getDefault().post(new ChatEvent("GOTO_CHOICE_AREA"));
                        HomeHallModelImpl.this.applyChoiceArea(HomeHallModelImpl.this.hallAreas);
                        return;
                    }
                    EventBus.getDefault().post(new ChatEvent("CHOICE_AREA_LOCK_OPEN"));
                    HomeHallModelImpl.this.applyChoiceArea(HomeHallModelImpl.this.hallAreas);
                }
            }
        }).subscribe(new DefaultSubscriber("HomeHallModelImpl getHallArea()"));
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeHallModel
    public void release() {
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeHallModel
    public int getUnreadCount() {
        // Read from ChatRemindManager on every call; nothing is cached here.
        return ChatRemindManager.getInstance().getEntranceCount();
    }

    @Override // com.quavatro.cyvozo.business.main.model.HomeHallModel
    public InKeH5DialogParams buildOperationParams(OperationDetailModel operationDetailModel) {
        InKeH5DialogParams params = new InKeH5DialogParams();
        params.setUrl(operationDetailModel.getContent().getLink());
        params.setCanceledOnTouchOutside(true);
        if (TextUtils.equals("full", operationDetailModel.getShow_mode())) {
            params.setHeight(0);
            params.setWidth(0);
            params.setShowFullCloseBtn(true);
            params.setAllCorner(false);
        } else {
            params.setHeight(DensityUtils.dip2px(ResourceUtils.getContext(), 360.0f));
            params.setWidth(DensityUtils.dip2px(ResourceUtils.getContext(), 280.0f));
            params.setShowFullCloseBtn(false);
            params.setAllCorner(true);
        }
        params.setGravity(Gravity.CENTER);
        return params;
    }

    /**
     * For example, with no saved zip the default "-1" matches no area, so with choiceId 3 the area
     * whose zip is "3" moves to the top. If no area has that zip either, every area is just marked
     * not chosen.
     */
    private void applyChoiceArea(ArrayList<HallAreaModel> hallAreaModelList) {
        this.choiceZip = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "-1");
        if (containsZip(this.choiceZip, hallAreaModelList)) {
            moveZipToTop(this.choiceZip, hallAreaModelList);
        } else {
            moveZipToTop(String.valueOf(this.choiceId), hallAreaModelList);
        }
    }

    /**
     * Uses zip.equals, so an area whose zip is null never matches.
     */
    private boolean containsZip(String zip, ArrayList<HallAreaModel> list) {
        Iterator<HallAreaModel> it = list.iterator();
        while (it.hasNext()) {
            if (zip.equals(it.next().zip)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Traced on [A "1", B "3", C "5"] with zip "3": A is marked false, B is marked true and moved
     * to give [B, A, C], then C is marked false.
     */
    private void moveZipToTop(String zip, ArrayList<HallAreaModel> list) {
        // The index keeps counting after a move. Removing at i and inserting at 0 shifts the
        // earlier items right, so index i+1 still holds the next unvisited item. If several areas
        // share the zip, each moves to the front in turn and all stay marked chosen, so the last
        // one lands first.
        for (int index = 0; index < list.size(); index++) {
            if (zip.equals(list.get(index).zip)) {
                list.get(index).isChoice = true;
                HallAreaModel model = list.get(index);
                list.remove(index);
                list.add(0, model);
            } else {
                list.get(index).isChoice = false;
            }
        }
    }
}
