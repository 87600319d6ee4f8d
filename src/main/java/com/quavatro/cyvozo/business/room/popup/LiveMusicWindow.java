/*
 * Popup for background music in the live room: a horizontal list of categories, a next-track
 * control and a volume slider, all backed by a MusicPlayerPresenter. The window is the presenter's
 * MusicCategoryView, so loaded categories, category changes and play-state changes arrive through
 * the callbacks here. Clicks on the next controls pass through RoomVisitorAspect's around advice
 * before reaching onNextClicked. Messages with id 3010 from MessageDispatcher also skip to the
 * next track, and closeWindow is the teardown that unregisters that listener and releases the
 * presenter.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.presenter.MusicCategoryView;
import com.quavatro.cyvozo.business.room.presenter.MusicPlayerPresenter;
import com.quavatro.cyvozo.business.room.entity.LiveMusicCategoryModel;
import com.quavatro.cyvozo.business.room.ui.adapter.LiveMusicCategoryAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.meelivevideo.VideoManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LiveMusicWindow extends PopupWindow implements View.OnClickListener, MusicCategoryView {
	private Context context;
	private LiveMusicCategoryAdapter categoryAdapter;
	private MusicPlayerPresenter presenter;
	private RecyclerView recyclerView;
	private View nextIcon;
	private View nextText;
	private SeekBar volumeBar;
	private SeekBar unableVolumeBar;
	private View contentView;
	private ImageView volumeIcon;
	private View unableOperationLayout;
	private View ableOperationLayout;

	/**
	 * Set once the volume is dragged to 0; used only to switch the icon back when the volume rises
	 * again.
	 */
	private boolean muted = false;
	private static JoinPoint.StaticPart onClickJoinPoint;

	static {

		initJoinPoints();
	}

	private static void initJoinPoints() {

		Factory factory = new Factory("LiveMusicWindow.java", LiveMusicWindow.class);

		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.popup.LiveMusicWindow", "android.view.View", "", "", "void"), 198);
	}

	/**
	 * Width is the full screen width and height a fixed 270 dp. initViews runs before the
	 * presenter is created so the adapter and layouts exist when the presenter calls back, and
	 * messageListener, being a field initializer, is already set when it is registered here.
	 */
	public LiveMusicWindow(Context context, VideoManager videoManager) {
		super(context);
		setAnimationStyle(R.style.dialog_animation);
		this.context = context;
		this.setWidth(DensityUtils.getScreenWidth(this.context));
		this.setHeight(DensityUtils.dpToPx(this.context, 270.0F));
		this.setOutsideTouchable(true);
		this.initViews();
		presenter = new MusicPlayerPresenter(videoManager, this);
		presenter.loadCategories();
		MessageDispatcher.getInstance().register(3010, messageListener);
	}

	/**
	 * Uses the category model's index as the adapter position; does nothing until a category is
	 * current.
	 */
	public void scrollToCurrentCategory(){
		if(presenter!=null){
			LiveMusicCategoryModel currCategoryModel = presenter.getCurrentCategory();
			if(currCategoryModel!=null && recyclerView!=null){
				recyclerView.scrollToPosition(currCategoryModel.index);
			}
		}
	}

	public void stopMusic(){
		if(presenter!=null){
			presenter.pause();
		}
	}

	/**
	 * 0 means no presenter, 2 a presenter with no current track, 1 a track is current.
	 */
	public int getPlayerState(){
		return presenter == null ? 0 : (presenter.getCurrentMusic() == null ? 2 : 1);
	}

	/**
	 * Unregistering first keeps message 3010 from calling playNext on a released presenter;
	 * dismiss() alone keeps the listener registered and the presenter alive.
	 */
	public void closeWindow() {
		MessageDispatcher.getInstance().unregister(3010, messageListener);
		if(presenter!=null){
			presenter.release();
		}
		this.dismiss();
	}

	private void initViews() {
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_live_music, null);
		this.setContentView(this.contentView);
		this.volumeIcon = (ImageView)this.contentView.findViewById(R.id.volume_icon);
		this.recyclerView = (RecyclerView)this.contentView.findViewById(R.id.recycle_view);
		this.volumeBar = (SeekBar)this.contentView.findViewById(R.id.volume_bar);
		this.unableOperationLayout = this.contentView.findViewById(R.id.unable_operation_layout);
		this.ableOperationLayout = this.contentView.findViewById(R.id.able_operation_layout);

		this.categoryAdapter = new LiveMusicCategoryAdapter(this.context);
		// Categories scroll horizontally, and a tap passes the model and its position to the
		// presenter.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
		this.recyclerView.setLayoutManager(layoutManager);
		this.recyclerView.setAdapter(this.categoryAdapter);
		categoryAdapter.setOnCategoryClickListener(new LiveMusicCategoryAdapter.MusicCategoryClickListener() {
			@Override
			public void onCategoryClick(LiveMusicCategoryModel model, int position) {
				presenter.onCategoryClick(model, position);
			}
		});

		this.nextIcon = this.contentView.findViewById(R.id.next_icon);
		this.nextIcon.setOnClickListener(this);
		this.nextText = this.contentView.findViewById(R.id.next_text);
		this.nextText.setOnClickListener(this);

		// This does not send 50 to the presenter; setVolume is called only when a drag ends.
		this.volumeBar.setProgress(50);
		this.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Volume is sent once when a drag ends, not on every step, and mirrored to the
			// disabled bar. The icon changes only on transitions: 30 to 0 shows mute, 0 to 40
			// restores the normal icon, 40 to 60 leaves it.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();

				LiveMusicWindow.this.presenter.setVolume(progress);
				LiveMusicWindow.this.unableVolumeBar.setProgress(progress);
				if (progress == 0) {
					LiveMusicWindow.this.muted = true;
					LiveMusicWindow.this.volumeIcon.setImageResource(R.drawable.icon_live_music_mute);
				} else if (LiveMusicWindow.this.muted) {
					LiveMusicWindow.this.muted = false;
					LiveMusicWindow.this.volumeIcon.setImageResource(R.drawable.live_music_volume_able);
				}
			}
		});
		this.unableOperationLayout.setClickable(false);
		// Assigned after the volume listener is set; that listener runs only when a drag ends, by
		// which time this field is set.
		this.unableVolumeBar = (SeekBar)this.contentView.findViewById(R.id.unable_volume_bar);
		// The disabled bar takes no input and only mirrors the enabled bar's value for the layout
		// shown while the play state is not 1.
		this.unableVolumeBar.setClickable(false);
		this.unableVolumeBar.setEnabled(false);
		this.unableVolumeBar.setSelected(false);
		this.unableVolumeBar.setFocusable(false);
	}

	@Override
	public void onCategoriesLoaded(List<LiveMusicCategoryModel> categoryModelList) {
		// An empty list leaves the adapter's current categories unchanged.
		if(!CollectionUtils.isEmpty(categoryModelList)){
			this.categoryAdapter.setCategories(categoryModelList);
			this.categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCategoryChanged(LiveMusicCategoryModel categoryModel, int position){
		// Redraws only the changed row.
		this.categoryAdapter.notifyItemChanged(position);
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);

		Object[] args = new Object[3];
		args[0] = this;
		args[1] = v;
		args[2] = joinPoint;

		Object[] state = args;
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();

		// The click body runs inside the aspect's around advice
		aspect.aroundOnClick(new LiveMusicClickClosure(state).linkClosureAndJoinPoint(69648));
	}

	static final void onNextClicked(LiveMusicWindow window, View v, JoinPoint joinJoint) {
		// Both the next icon and its label play the next track; other ids are ignored.
		switch(v.getId()) {
			case R.id.next_text:
			case R.id.next_icon:
				window.presenter.playNext();
				break;
		}

	}

	/**
	 * Arguments are ignored: any message on id 3010 advances the track, but only while a track is
	 * current, so this listener does not start playback when none is current.
	 */
	private MessageListener messageListener = new MessageListener() {
		@Override
		public void handleMessage(int reason, int type, int what, Object extra) {
			if(presenter!=null && presenter.getCurrentMusic()!=null){
				presenter.playNext();
			}
		}
	};

	/**
	 * Shows the volume controls only while music is playing.
	 */
	@Override
	public void onPlayStateChanged(int state){
		// Any state other than 1 shows the disabled layout.
		if(state == 1){
			unableOperationLayout.setVisibility(View.GONE);
			ableOperationLayout.setVisibility(View.VISIBLE);
		}else{
			unableOperationLayout.setVisibility(View.VISIBLE);
			ableOperationLayout.setVisibility(View.GONE);
		}
	}
}
