/*
 * Loads ticker banners for a tab and hands them to a banner view. loadBanner wraps the tab key in
 * an Observable and flatMaps it to the model's ticker stream. It then switches to the Android main
 * thread and passes each non-null list to the view, which the presenter holds by a strong
 * reference.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.main.model.TickerModel2;
import com.quavatro.cyvozo.business.main.model.TickerSourceImpl;
import com.quavatro.cyvozo.business.main.ui.listener.BannerView2;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BannerPresenter {
	private final static String TAG = BannerPresenter.class.getSimpleName();

	private BannerView2 view;
	private TickerModel2 model;

	public BannerPresenter(BannerView2 view) {
		this.view = view;
		model = new TickerSourceImpl();
	}

	public void loadBanner(String tab_key) {
		Observable.just(tab_key).flatMap(new Func1<String, Observable<ArrayList<TickerModel>>>() {
			@Override
			public Observable<ArrayList<TickerModel>> call(String s) {
				return fetchTickers(s);
			}

			public Observable<ArrayList<TickerModel>> fetchTickers(String tab_key) {
				// An empty or null tab key asks the model for its default tickers; any other key
				// fetches that tab's tickers.
				return TextUtils.isEmpty(tab_key) ? model.getTickers() : model.getTickers(tab_key);
			}
		}).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
			@Override
			public void call(Object o) {
				showBanner((ArrayList<TickerModel>) o);
			}

			public void showBanner(ArrayList<TickerModel> tickers) {
				// A null list skips the view call entirely.
				if (tickers != null) {
					view.setBanner(tickers);
				}
			}
		}).subscribe(new DefaultSubscriber<ArrayList<TickerModel>>("AdsBannerPresenter getBanner()"));
	}

}
