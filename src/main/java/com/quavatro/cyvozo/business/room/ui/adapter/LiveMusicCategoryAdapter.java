/*
 * Lists background-music categories in a RecyclerView. Each row shows a title, a 200x200 icon, a
 * selected or unselected background, and a play, loading or pause indicator chosen from the
 * model's state. The owner supplies the list through setCategories and a
 * MusicCategoryClickListener. A tap on a row's operation layout passes through RoomVisitorAspect's
 * around advice to onClickAdvice. onClickAdvice re-reads the row's current adapter position, calls
 * the listener with that category, then sends a play-tracking event.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.LiveMusicCategoryModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundMusicPlay;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LiveMusicCategoryAdapter extends RecyclerView.Adapter {

    private static JoinPoint.StaticPart clickPointcut;

    static {
        initPointcuts();
    }

    private static void initPointcuts() {
        // The factory is tied to the inner holder class because onClick is declared there, not on
        // the adapter.
        Factory factory = new Factory("LiveMusicCategoryAdapter.java", MusicCategoryItemHolder.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.adapter.LiveMusicCategoryAdapter$MusicCategoryItemHolder", "android.view.View", "v", "", "void"), 115);
    }

    /**
     * Starts empty, so getItemCount is 0 before setCategories is called. Passing null to
     * setCategories would make getItemCount throw.
     */
    private List<LiveMusicCategoryModel> categories = new ArrayList<LiveMusicCategoryModel>();
    private Context context;

    public LiveMusicCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(List<LiveMusicCategoryModel> data) {
        // Stores the caller's list itself and does not refresh anything. The caller must notify
        // the adapter afterwards, and later edits to that list show up on the next bind.
        this.categories = data;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_live_music_category, parent, false);
        return new MusicCategoryItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MusicCategoryItemHolder rows are bound; any other holder is left untouched.
        if (holder instanceof MusicCategoryItemHolder) {
            MusicCategoryItemHolder itemHolder = (MusicCategoryItemHolder) holder;
            itemHolder.bind(position);
        }
    }

    // Body of the holder's onClick, invoked through the aspect closure
    static final void onClickAdvice(MusicCategoryItemHolder holder, View v, JoinPoint joinPoint) {
        // The current adapter position is used instead of the one captured at bind time, because
        // the row may have moved. It is negative while the row has no valid position, and the
        // range check drops such clicks.
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= holder.getOuterAdapter().categories.size()) {
            return;
        }
        LiveMusicCategoryModel model = holder.getOuterAdapter().categories.get(position);
        // Tracking runs only when a listener exists, and only after the callback returns. Without
        // a listener the tap neither notifies anyone nor sends an event.
        if (holder.getOuterAdapter().clickListener != null) {
            holder.getOuterAdapter().clickListener.onCategoryClick(model, position);
            holder.trackPlay(model);
        }
    }

    private MusicCategoryClickListener clickListener;

    /**
     * Row holder that is also its own click listener. It reads the outer adapter's list when
     * binding and clicking.
     */
    class MusicCategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View operationLayout;
        SimpleDraweeView categoryIcon;
        ProgressBar loadingProgress;
        ImageView playButton;
        ImageView pauseButton;
        TextView categoryName;
        TextView loadingTip;

        public MusicCategoryItemHolder(View itemView) {
            super(itemView);
            operationLayout = itemView.findViewById(R.id.operation_layout);
            categoryIcon = (SimpleDraweeView) itemView.findViewById(R.id.category_icon);
            loadingProgress = (ProgressBar) itemView.findViewById(R.id.loading_progressbar);
            playButton = (ImageView) itemView.findViewById(R.id.play_btn);
            pauseButton = (ImageView) itemView.findViewById(R.id.pause_btn);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            loadingTip = (TextView) itemView.findViewById(R.id.loading_tip);
        }

        public void bind(int position) {
            // A stale or out-of-range position leaves the recycled row showing its previous
            // content.
            if (position < 0 || position >= categories.size()) {
                return;
            }
            LiveMusicCategoryModel model = categories.get(position);
            // Writes the row index back into the shared model object, so the model carries its own
            // position after binding.
            model.index = position;

            categoryName.setText(model.title);
            // Asks the image URL builder for a 200 by 200 variant, loaded through the small image
            // cache.
            String imgUrl = ImageUrlBuilder.buildSizedUrl(model.bg_image, 200, 200);
            ImageLoader.displayWithCache(categoryIcon, imgUrl, ImageRequest.CacheChoice.SMALL);
            // Only a selected value of 1 gives the highlighted background; every other value gets
            // the unselected one.
            if (model.selected == 1) {
                operationLayout.setBackgroundResource(R.drawable.live_music_selected);
            } else {
                operationLayout.setBackgroundResource(R.drawable.live_music_unselected);
            }

            // Only the operation layout is clickable, so taps elsewhere on the row are not
            // handled. Setting the listener again on every bind is harmless because the holder is
            // the same object.
            operationLayout.setOnClickListener(this);

            // States 0 and 3 give the same look with the play button visible. State 1 shows the
            // spinner and tip, and state 2 shows pause. Any other value leaves the indicators as
            // the recycled row last had them.
            switch (model.state) {
                case 0:
                    showPlayState();
                    break;
                case 1:
                    showLoadingState();
                    break;
                case 2:
                    showPauseState();
                    break;
                case 3:
                    showIdleState();
                    break;
            }
        }

        // The click is routed through the visitor aspect
        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, v);
            RoomVisitorAspect instance = RoomVisitorAspect.getInstance();
            Object[] args = new Object[]{this, v, joinPoint};
            instance.aroundOnClick(new MusicCategoryClickClosure(args).linkClosureAndJoinPoint(69648));
        }

        private LiveMusicCategoryAdapter getOuterAdapter() {
            // Gives the static onClickAdvice access to the outer adapter's list and listener
            // through this holder.
            return LiveMusicCategoryAdapter.this;
        }

        private void trackPlay(LiveMusicCategoryModel model) {
            TrackLiveBackgroundMusicPlay musicPlay = new TrackLiveBackgroundMusicPlay();
            // The category's classify_id is sent as a string in the style_id field of the play
            // event.
            musicPlay.style_id = String.valueOf(model.classify_id);
            Trackers.sendTrackData(musicPlay);
        }

        public void showPlayState() {
            loadingProgress.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            // The tip is made INVISIBLE rather than GONE, so it keeps its space and the row does
            // not shift when the loading state shows it.
            loadingTip.setVisibility(View.INVISIBLE);
        }

        public void showLoadingState() {
            loadingProgress.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            loadingTip.setVisibility(View.VISIBLE);
        }

        public void showPauseState() {
            loadingProgress.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            loadingTip.setVisibility(View.INVISIBLE);
        }

        public void showIdleState() {
            loadingProgress.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            loadingTip.setVisibility(View.INVISIBLE);
        }
    }

    public interface MusicCategoryClickListener {

        /**
         * index is the adapter position at the moment of the click, already range-checked against
         * the list.
         */
        void onCategoryClick(LiveMusicCategoryModel category, int index);
    }

    /**
     * Passing null turns category clicks into no-ops, and also stops play tracking.
     */
    public void setOnCategoryClickListener(MusicCategoryClickListener callBack) {
        this.clickListener = callBack;
    }
}
