/*
 * Loads the gift wall's list and hands it to the view. It fetches through the model and drops null
 * or empty responses. On an io thread it stores the response's default selection in an EventCenter
 * channel keyed by the wall type. It then delivers the gift list to the view on the main thread.
 * The view is held by WeakViewPresenter, so every delivery first checks that it is still there.
 */
package com.cyvozo.gift.giftwall.delegate.presenter;

import com.cyvozo.gift.base.WeakViewPresenter;
import com.cyvozo.gift.giftwall.delegate.GiftListContract;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetDataSource;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetParam;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.network.http.ErrorSubscriber;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GiftWallPresenter extends WeakViewPresenter<GiftWallView> implements GiftListContract.Presenter {

    /**
     * clearReference casts this to GiftWallNetDataSource, so reloading needs that implementation.
     */
    private GiftListContract.GiftListModelApi model;

    public GiftWallPresenter(GiftWallView iGiftWallView, GiftListContract.GiftListModelApi iModel) {
        setView(iGiftWallView);
        this.model = iModel;
    }

    /**
     * The pause, stop and resume lifecycle callbacks do nothing here.
     */
    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

    }

    // Reloads the gifts with the data source's current net param
    public void clearReference() {
        // Reuses the param last stored on the data source, so a reload asks for the same wall type
        // and the same request.
        final GiftWallNetParam giftWallNetParam = ((GiftWallNetDataSource) model).netParam;
        loadGifts(giftWallNetParam);
    }

    /**
     * Moves work to the io scheduler and filters out empty lists again. It then writes dft_select
     * into the channel obtained for giftWallType, so the default selection is stored before the
     * list reaches setData. The last map passes the list through unchanged.
     */
    private Observable.Transformer<GiftListModel, List<GiftModel>> createGiftTransformer(final String giftWallType) {
        return new Observable.Transformer<GiftListModel, List<GiftModel>>() {
            @Override
            public Observable<List<GiftModel>> call(Observable<GiftListModel> giftListModelObservable) {
                return giftListModelObservable
                        .observeOn(Schedulers.io())
                        .filter(new Func1<GiftListModel, Boolean>() {
                            @Override
                            public Boolean call(GiftListModel giftListModel) {
                                return giftListModel != null && giftListModel.gifts != null && giftListModel.gifts.size() > 0;
                            }
                        })
                        .map(new Func1<GiftListModel, List<GiftModel>>() {
                            @Override
                            public List<GiftModel> call(GiftListModel giftListModel) {
                                EventCenter.EventChannel mSelectGiftIdStore = EventCenter.obtain(giftWallType, 0);
                                mSelectGiftIdStore.set(giftListModel.dft_select);
                                return giftListModel.gifts;
                            }
                        })
                        .map(new Func1<List<GiftModel>, List<GiftModel>>() {
                            @Override
                            public List<GiftModel> call(List<GiftModel> gifts) {
                                return gifts;
                            }
                        });
            }
        };
    }

    /**
     * Null, gift-less or empty responses never reach the view, which keeps its current list. A
     * failure is also ignored, since onFailure is empty.
     */
    public void loadGifts(final GiftWallNetParam giftWallNetParam) {
        model.fetchGiftList(giftWallNetParam)
                .filter(new Func1<GiftListModel, Boolean>() {
                    @Override
                    public Boolean call(GiftListModel giftListModel) {
                        return giftListModel != null && giftListModel.gifts != null && giftListModel.gifts.size() > 0;
                    }
                })
                .compose(createGiftTransformer(giftWallNetParam.giftWallType))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorSubscriber() {
                    @Override
                    protected void onFailure() {
                    }

                    @Override
                    public void onNext(Object data) {
                        // ErrorSubscriber hands over a plain Object, so the list is cast back
                        // here.
                        showGifts((List<GiftModel>) data);
                    }

                    public void showGifts(List<GiftModel> gifts) {
                        // The view may already be gone, and then the result is dropped.
                        if (getView() != null) {
                            getView().setData(gifts);
                        }
                    }
                });
    }
}
