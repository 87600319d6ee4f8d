/*
 * Shows the portraits of the first three entries of a ranking's top list in three image views. The
 * constructor inflates the layout into this frame and looks up the three views. setRankingPortrait
 * then fills them. Each portrait URL is sized to 100 by 100 and loaded with the default cache.
 * When the data or its list is null or empty, the method returns without touching the views, so
 * earlier images stay. Slots with no matching entry, and entries past the third, are left alone.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

/**
 * 排行榜显示头像信息
 */
public class RankingPortraitView extends FrameLayout {

	private SimpleDraweeView firstPortrait;
	private SimpleDraweeView secondPortrait;
	private SimpleDraweeView thirdPortrait;

	public RankingPortraitView(@NonNull Context context) {
		super(context);
		// Attaching to this frame makes the inflated views its children, which the findViewById
		// calls in initViews depend on, so inflation must come first.
		LayoutInflater.from(getContext()).inflate(R.layout.pk_rangkingportrait_layout, this,true);
		initViews();
	}

	private void initViews() {
		firstPortrait = (SimpleDraweeView) findViewById(R.id.ranking_first);
		secondPortrait = (SimpleDraweeView) findViewById(R.id.ranking_second);
		thirdPortrait = (SimpleDraweeView) findViewById(R.id.ranking_third);
	}

	public void setRankingPortrait(SelectAreaEntity.RankingBean data) {
		if (data==null)return;
		List<SelectAreaEntity.RankingBean.TopBean> list = data.getTop();
		if (list==null||list.isEmpty()) return;

		int size = list.size();
		SelectAreaEntity.RankingBean.TopBean first = null,second = null,third = null;
		// Index 0, 1 and 2 fill first, second and third. With two entries, third stays null and
		// its view keeps its old image.
		for (int i = 0; i < size; i++) {
			if (i==0){
				first = list.get(i);
			}else if (i==1){
				second = list.get(i);
			}else if (i==2){
				third = list.get(i);
			}
		}

		if (first != null) {
			// The fixed 100 by 100 size is requested whatever the view's real size is.
			String portrait = ImageUrlBuilder.buildSizedUrl(first.getPortrait(), 100, 100);
			ImageLoader.loadImage(firstPortrait, portrait, ImageRequest.CacheChoice.DEFAULT);
		}
		if (second != null) {
			String portrait = ImageUrlBuilder.buildSizedUrl(second.getPortrait(), 100, 100);
			ImageLoader.loadImage(secondPortrait, portrait, ImageRequest.CacheChoice.DEFAULT);
		}
		if (third!=null){
			String portrait = ImageUrlBuilder.buildSizedUrl(third.getPortrait(), 100, 100);
			ImageLoader.loadImage(thirdPortrait, portrait, ImageRequest.CacheChoice.DEFAULT);
		}

	}
}
