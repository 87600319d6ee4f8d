/*
 * Shows a three-column grid of head frames with a live preview and a save button. It tracks three
 * positions: the one stored on the server, the one last tapped, and the one whose save is in
 * flight. FramePresenter fills the grid through onFramesLoaded. A tap goes through selectFrame,
 * which updates the preview and the selection flags and shows save only when the tapped frame
 * differs from the stored one. Save sends the tapped frame to the presenter, and onFrameSetResult
 * either records it as stored or reloads from the server.
 */
package com.quavatro.cyvozo.business.user.portrait.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.user.portrait.PortraitContract;
import com.quavatro.cyvozo.business.user.portrait.presenter.FramePresenter;
import com.quavatro.cyvozo.business.user.portrait.adapter.UserPortraitFrameAdapter;
import com.quavatro.cyvozo.business.user.portrait.widget.GridSpacingItemDecoration;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;

public class UserPortraitFrameView extends CyvoZoBaseView implements PortraitContract.FrameView {
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Index of the frame the server reports as current; it starts at 0 until a load finds an
     * is_selected item.
     */
    private int savedPosition;
    /**
     * Index of the frame last tapped or loaded as selected; the save button sends the item at this
     * index.
     */
    private int selectedPosition;
    /**
     * Index captured when save is pressed, so a tap made while the request is in flight does not
     * change what gets recorded as saved.
     */
    private int savingPosition;
    private UserPortraitFrameAdapter adapter;
    private ArrayList<UserModel.HeadFrameInfo> frameItems = new ArrayList<UserModel.HeadFrameInfo>();
    private RecyclerView recyclerView;

    private Button saveButton;
    private FramePresenter presenter;
    private UserHeadView headView;
    private RelativeLayout emptyView;


    public UserPortraitFrameView(Context context) {
        super(context);
        onLoad();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.setContentView(R.layout.layout_user_portrait_frame);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        headView = (UserHeadView) findViewById(R.id.layout_portrait_exhibition);
        // After the head view is laid out, shows the current user's portrait and frame URL; if no
        // user is signed in, the preview is left unchanged.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                UserModel userInfo = UserManager.getInstance().getCurrentUser();
                if (userInfo != null) {
                    headView.setPortrait(userInfo.portrait, userInfo.head_frame_url);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // A zero change duration keeps the full redraws after selection changes from playing a
        // change animation on every cell.
        recyclerView.getItemAnimator().setChangeDuration(0);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before loadFrames, because onFramesLoaded updates nothing while
        // adapter is null.
        hasData();

        saveButton = (Button) findViewById(R.id.btn_frame_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots the selection before the request, so onFrameSetResult promotes the
                // frame that was actually sent.
                savingPosition = selectedPosition;
                presenter.setFrame(frameItems.get(savingPosition));
            }
        });

        presenter = new FramePresenter(this);
        presenter.loadFrames();
    }

    private void hasData() {
        adapter = new UserPortraitFrameAdapter(getContext(), frameItems);
        adapter.setHasStableIds(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(getContext(), 3.0F), DensityUtils.dpToPx(getContext(), 7.0F)));
        recyclerView.setAdapter(adapter);
        setOnItemClickListener();
    }

    @Override
    public void onFramesLoaded(ArrayList<UserModel.HeadFrameInfo> frames) {
        // With no frames, the grid is cleared, the empty view and a blank frame URL are shown, and
        // save is hidden, so it cannot index into an empty list.
        if (frames == null || frames.size() == 0) {
            emptyView.setVisibility(VISIBLE);
            frameItems.clear();
            adapter.notifyDataSetChanged();
            saveButton.setVisibility(GONE);
            headView.setPortraitFrameUrl("");
        } else {
            if (adapter != null) {
                // If several items are flagged, the last one wins: flags at 1 and 4 leave both
                // positions at 4. If none is flagged, the previous positions are kept and the
                // button's visibility is left as it was.
                for (int i = 0; i < frames.size(); i++) {
                    if (frames.get(i).is_selected) {
                        savedPosition = i;
                        selectedPosition = i;
                        saveButton.setVisibility(GONE);
                    }
                }

                emptyView.setVisibility(INVISIBLE);
                frameItems.clear();
                frameItems.addAll(frames);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFrameSetResult(boolean succeeded) {
        if (succeeded) {
            // The in-flight position becomes the saved one only on success. The button hides only
            // if no other frame was tapped meanwhile: saving 2 and then tapping 5 keeps it
            // visible.
            savedPosition = savingPosition;
            if (selectedPosition == savedPosition) {
                saveButton.setVisibility(GONE);
            }
        } else {
            // On failure, reloading makes the server's is_selected flags reset the saved and
            // selected positions.
            presenter.loadFrames();
        }
    }

    /**
     * Save is visible only when the tapped frame differs from the stored one. The preview is
     * updated, and is_selected is rewritten so exactly the tapped item is flagged before the grid
     * redraws.
     */
    private void selectFrame(int position) {
        if (position == savedPosition) {
            saveButton.setVisibility(GONE);
        } else {
            saveButton.setVisibility(VISIBLE);
        }

        selectedPosition = position;
        headView.setPortraitFrame(frameItems.get(position));

        for (int i = 0; i < frameItems.size(); i++) {
            UserModel.HeadFrameInfo info = frameItems.get(i);
            if (i == position) {
                info.is_selected = true;
            } else {
                info.is_selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener() {
        if (adapter != null) {
            // Item taps reach selectFrame only if the adapter was created first, which hasData
            // ensures.
            adapter.setOnItemClickListener((View v, int position) -> {
                selectFrame(position);
            });
        }
    }
}
