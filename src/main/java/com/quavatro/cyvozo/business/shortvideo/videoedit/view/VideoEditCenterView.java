/*
 * Center preview area of the edit screen. setupEditor loads every recorded segment into the
 * controller's editor, binds it to the texture view and caches the length. It must run before any
 * swipe, because the filter listener uses the controller. Swipes reported by the texture view step
 * FilterManager's selection forward or back, wrapping at both ends, apply the new filter's type
 * and strength to the editor, and flash the filter name with a scale animation followed by a fade.
 * resetWindow binds the texture view to the editor again.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.RecordPath;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.shortvideo.videoedit.filter.FilterManager;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

public class VideoEditCenterView extends FrameLayout {
    private TextView tipText;
    private VideoTextureView textureView;
    private VideoEditController editView;

    /**
     * Cached length from setupEditor; 0 until then.
     */
    private long videoLength = 0;

    public VideoEditCenterView(Context context) {
        super(context);
        initViews();
    }

    public VideoEditCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoEditCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.video_edit_center_layout, this);

        tipText = (TextView) findViewById(R.id.video_filter_txt);

        textureView = (VideoTextureView) findViewById(R.id.edit_textureView);

        // filterListener is set by a field initializer, which runs before the constructor body
        // calls initViews, so the listener passed here is already non-null.
        textureView.setOnFillListener(filterListener);

        // Filter indices run from 0 (the original picture) to filterCount inclusive. With 13
        // filters, filterCount is 12 and swiping cycles through 0..12.
        filterCount = FilterManager.getInstance().getFilters().size() - 1;
    }

    public void setupEditor(VideoEditController editView, VideoRecordActivity.RecordParam path) {
        this.editView = editView;
        FastVideoEditor fastVideoEditor = this.editView.getVideoEditor();
        // Segments are added in list order, each with its own playback speed.
        for (RecordPath recordPath : path.paths) {
            fastVideoEditor.addVideoAndSeepd(recordPath.path, recordPath.speed);
        }
        fastVideoEditor.initWithLiveWindow(textureView);
        // The editor's duration is divided by 1000, so 15000 becomes 15; integer division drops
        // the remainder, so 15999 also gives 15.
        videoLength = fastVideoEditor.getDurtion() / 1000;

    }

    /**
     * Highest valid filter index, set once in initViews from the size of the FilterManager list.
     */
    private int filterCount;
    private VideoTextureView.FillListener filterListener = new VideoTextureView.FillListener() {
        @Override
        public void onPreviousFilter() {
            // The index before the change is passed to switchFilter as the previous index.
            int lastgroup = FilterManager.getInstance().getSelectedIndex();
            int current = FilterManager.getInstance().getSelectedIndex();
            // At 0, stepping back wraps to the last filter, for example 0 to 12 when filterCount
            // is 12; otherwise 5 goes to 4. An index above filterCount is passed on unchanged.
            if (current == 0) {
                current = filterCount;
            } else if (current <= filterCount && current > 0) {
                current--;
            }
            FilterManager.getInstance().switchFilter(lastgroup, current);
            // Type and value are read after switchFilter, so they describe the newly selected
            // filter.
            int type = FilterManager.getInstance().getSelectedFilterType();
            float progressSet = FilterManager.getInstance().getSelectedFilterValue();
            editView.getVideoEditor().setFilter(type, FilterManager.percentToRatio(progressSet));
            showTip(FilterManager.getInstance().getSelectedFilterName());

        }

        @Override
        public void onNextFilter() {
            int lastgroup = FilterManager.getInstance().getSelectedIndex();
            int current = FilterManager.getInstance().getSelectedIndex();
            // This mirrors onPreviousFilter: 12 wraps to 0 when filterCount is 12, 5 goes to 6,
            // and an out-of-range index is passed on unchanged.
            if (current == filterCount) {
                current = 0;
            } else if (current >= 0 && current < filterCount) {
                current++;
            }
            FilterManager.getInstance().switchFilter(lastgroup, current);
            int type = FilterManager.getInstance().getSelectedFilterType();
            float progressSet = FilterManager.getInstance().getSelectedFilterValue();
            // The stored value goes through FilterManager.percentToRatio before reaching the
            // editor, as in onPreviousFilter.
            editView.getVideoEditor().setFilter(type, FilterManager.percentToRatio(progressSet));
            showTip(FilterManager.getInstance().getSelectedFilterName());
        }
    };

    public void showTip(String filterName) {
        tipText.setText(filterName);
        //先缩放一次，然后淡出消失
        tipText.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.video_filter_scale_anim);
        animation.setAnimationListener(scaleListener);
        tipText.startAnimation(animation);
    }


    Animation.AnimationListener scaleListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The fade starts only when the scale animation ends, chaining the two so the name
            // pops and then fades out.
            Animation alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_filter_alpha_anim);
            alphaAnim.setAnimationListener(alphaListener);
            tipText.startAnimation(alphaAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener alphaListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The tip stays gone until the next showTip.
            tipText.setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public long getVideoLength() {
        return videoLength;
    }


    public void resetWindow() {
        // The same texture view is bound to the editor again, and fill mode 1 is applied
        // afterwards.
        editView.getVideoEditor().resetLiveWindow(textureView);
        textureView.setFillMode(1);
    }
}
