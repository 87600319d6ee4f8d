/*
 * Shows the PK ranking list and the current user's own ranking row, and acts as the view side of
 * the ranking contract. A pull on the refresh frame asks the presenter to load the ranking, at
 * most once per second. The presenter answers through setRanking, setNoData or setUserRelations.
 * Tapping a row stores that row's user and asks the presenter for the relation to that user. The
 * relation reply then opens a user info dialog built from the stored user. setPresenter must be
 * called before any pull or tap reaches the presenter. The context must be a FragmentActivity,
 * because both the back button and the dialog cast it.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;
import com.quavatro.cyvozo.business.room.roompk.presenter.RankingPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.adapter.RankingAdapter;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * pk排行榜
 */
public class RankingView extends FrameLayout implements PkListContract.RankingView {
	private final String logTag = RankingView.class.getName();
	private FlingSpeedRecycleView recyclerView;
	private RankingAdapter rankingAdapter;
	private RankingPresenter presenter;
	private RankingPullToRefresh pullRefresh;
	private RelativeLayout mineItemLayout;
	private ImageView backButton;
	private TextView noDataView;
	private TextView continueSuccessView;
	private ImageView levelIconView;
	private TextView levelView;
	private SimpleDraweeView portraitView;
	private TextView nameView;
	private TextView titleView;
	/**
	 * Time in ms of the last pull that started a load. It starts at 0, so the first pull always
	 * passes the one-second check.
	 */
	private long lastRefreshTime;

	/**
	 * Handed to the adapter in initViews. setRankingData refills it in place, and item clicks
	 * index into it by position.
	 */
	private ArrayList<RankingEntity.RankBean> rankings = new ArrayList<>();
	Context context;
	/**
	 * Holds the last tapped row's user until the relation reply arrives, and is read by
	 * showUserInfoDialog.
	 */
	private RankingEntity.RankBean.UserInfoBeanX selectedUserInfo;

	public RankingView(@NonNull Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_ranking, this, true);
		initViews();
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.tv_item_name);
		titleView = (TextView) findViewById(R.id.iv_pk_title);
		titleView.setText(ResourceUtils.getString(R.string.room_pk_ranking));
		backButton = (ImageView) findViewById(R.id.iv_pk_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast requires the view to be created with a FragmentActivity context.
				FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
				PkDialogController.getInstance().removeTopFragment(manager);
			}
		});
		noDataView = (TextView) findViewById(R.id.tv_no_data);
		continueSuccessView = (TextView) findViewById(R.id.tv_item_continue_success);
		levelIconView = (ImageView) findViewById(R.id.iv_ranking_level);
		levelView = (TextView) findViewById(R.id.tv_ranking_level);
		portraitView = (SimpleDraweeView) findViewById(R.id.iv_item_portrait);
		mineItemLayout = (RelativeLayout) findViewById(R.id.rly_mine_item);
		mineItemLayout.setBackgroundColor(getResources().getColor(R.color.room_pk_ranking_bottom_bg));

		// 设置RecyclerView
		recyclerView = (FlingSpeedRecycleView) findViewById(R.id.lv_ranking);
		rankingAdapter = new RankingAdapter(context);
		rankingAdapter.setItems(rankings);
		recyclerView.setFlingSpeedY(.7);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		// A change duration of 0 applies item changes without the default change animation.
		recyclerView.getItemAnimator().setChangeDuration(0);

		pullRefresh = (RankingPullToRefresh) findViewById(R.id.pull_refresh);
		pullRefresh.setPtrHandler(new RefreshPositionChecker(getContext(), pullRefresh) {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				Logger.info(logTag, "onRefreshBegin");

				// A pull at least 1000 ms after the last recorded one stores the new time and
				// reloads the ranking. A pull within a second ends the refresh at once. Math.abs
				// also covers a clock that moved backwards.
				if (-1 == lastRefreshTime || Math.abs(System.currentTimeMillis() - lastRefreshTime) >= 1000) {
					lastRefreshTime = System.currentTimeMillis();
					presenter.loadRankingByDate("");
				} else {
					// Ends the header straight away so a pull within a second does not stay in the
					// loading state.
					pullRefresh.refreshComplete();
				}
			}

		});

		recyclerView.setAdapter(rankingAdapter);

		rankingAdapter.setOnItemClick(new ItemClickListener() {
			@Override
			public void onItemClick(View view, BaseRecycleViewHolder baseRecycleViewHolder, int i) {
				// The position indexes the same list the adapter shows, including the extra empty
				// entry at the end.
				RankingEntity.RankBean rankBean = rankings.get(i);
				if (rankBean != null) {
					selectedUserInfo = rankBean.getUser_info();
					if (selectedUserInfo != null) {
						presenter.loadUserRelation(selectedUserInfo.getId());
					}
				}
			}
		});
	}

	@Override
	public void setRanking(RankingEntity data) {
		// data must not be null. The list and the own-ranking part are handled independently.
		List<RankingEntity.RankBean> rankBeans = data.getRank();
		setRankingData(rankBeans);
		RankingEntity.OwnBean own = data.getOwn();
		setMyRankingData(own);
	}

	private void setRankingData(List<RankingEntity.RankBean> rankBeans) {
		if (rankBeans != null && !rankBeans.isEmpty()) {
			noDataView.setVisibility(GONE);
			pullRefresh.setVisibility(VISIBLE);
			// Ends the refresh only when rows arrive. The empty branch hides the whole refresh
			// frame instead.
			pullRefresh.refreshComplete();
			rankings.clear();
			rankings.addAll(rankBeans);
			// An empty bean is appended after the real rows, so 20 ranks give 21 list items.
			rankings.add(new RankingEntity.RankBean());
			rankingAdapter.notifyDataSetChanged();
		}else{
			setNoData();
		}
	}

	private void setMyRankingData(RankingEntity.OwnBean own) {
		// If own or its user info is null, the mine row keeps its previous visibility and content.
		if (own != null) {
			RankingEntity.OwnBean.UserInfoBean user_info = own.getUser_info();
			if (user_info != null) {
				mineItemLayout.setVisibility(VISIBLE);
				int rank = own.getRank();
				setRanking(rank);
				nameView.setText(user_info.getNick());
				// The streak count is followed by a fixed suffix, for example 5 becomes "5连胜".
				continueSuccessView.setText(own.getWinning_streak() + "连胜");
				// The image is requested at the portrait view's layout-param width and height.
				String url = ImageUrlBuilder.buildSizedUrl(user_info.getPortrait(), portraitView.getLayoutParams().width
						, portraitView.getLayoutParams().height);
				ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
			}
		}
	}

	/**
	 * Rank above 3 shows the number, for example 7 shows "7". Ranks 1 to 3 show a medal drawable.
	 * -1 shows the not-ranked text at 16sp. Any other value shows the icon view with whatever
	 * background it already had.
	 */
	private void setRanking(int rank) {
		if (rank > 3) {
			levelView.setVisibility(VISIBLE);
			levelView.setText(rank + "");
			levelIconView.setVisibility(GONE);
		} else {
			levelView.setVisibility(GONE);
			levelIconView.setVisibility(VISIBLE);
			if (rank == -1) {
				levelView.setVisibility(VISIBLE);
				levelIconView.setVisibility(GONE);
				levelView.setTextSize(16f);
				levelView.setText("未上榜");
			} else if (rank == 1) {
				levelIconView.setBackgroundResource(R.drawable.pk_ranking_first);
			} else if (rank == 2) {
				levelIconView.setBackgroundResource(R.drawable.pk_ranking_second);
			} else if (rank == 3) {
				levelIconView.setBackgroundResource(R.drawable.pk_ranking_third);
			}
		}
	}

	private void showUserInfoDialog(UserRelationEntity relation) {
		// Both the reply and a stored tapped user are needed. The dialog's profile fields come
		// from the stored user, and only the relation comes from the reply.
		if (relation != null && selectedUserInfo != null) {
			UserModel model = new UserModel();
			model.portrait = selectedUserInfo.getPortrait();
			model.nick = selectedUserInfo.getNick();
			model.level = selectedUserInfo.getLevel();
			model.id = selectedUserInfo.getId();
			model.gender = selectedUserInfo.getGender();
			model.relation = relation.relation;
			String relationStr = relation.relation;
			// Only "following" and "mutual" set isFollowing. Any other value leaves the model's
			// default.
			if (relationStr != null && (relationStr.equals("following") || relationStr.equals("mutual"))) {
				model.isFollowing = true;
			}
			// Requires an Activity context.
			MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog((Activity) context);
			dialog.setData2(model, true, null, "");
			MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
			dialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
			dialog.show();
		}
	}

	@Override
	public void setNoData() {
		noDataView.setVisibility(VISIBLE);
		// With no data, the whole list and its pull frame are hidden, not only emptied.
		pullRefresh.setVisibility(GONE);
	}

	@Override
	public void setUserRelations(UserRelationEntity relation) {
		showUserInfoDialog(relation);
	}

	public void setPresenter(RankingPresenter presenter) {
		this.presenter = presenter;
	}

}
