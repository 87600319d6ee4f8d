/*
 * Shows one live room as a tappable card with a portrait background, an optional tag, an
 * online-user count and the room name. The owner calls setSourceInfo and then setData. setData
 * keeps the model and writes its 1-based position onto it, and onClick later passes that position
 * on with the stored source and tab key. Both text sizes are computed once in the constructor and
 * are used only when formatting the count.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HallRecentOfficialHeadCell extends FrameLayout implements View.OnClickListener {

    private LiveModel live;
    /**
     * Pixel size for the count digits, taken from 18dp; unitTextSize is the 12dp size for the unit
     * suffix, and both are ready before any public method can run.
     */
    private int numTextSize;
    private int unitTextSize;
    private SimpleDraweeView bgImage;

    private TextView roomNumView;
    private TextView tagView;
    private TextView roomDesView;
    private String from;
    private String tabKey;

    public HallRecentOfficialHeadCell(@NonNull Context context) {
        this(context, null);
    }

    public HallRecentOfficialHeadCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HallRecentOfficialHeadCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initTextSizes();
    }

    private void initTextSizes() {
        this.numTextSize = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 18);
        this.unitTextSize = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 12);

    }

    private void initViews() {

        // With this as the root, the layout is attached to the cell and inflate returns the cell
        // itself, so the click listener set on v is the cell's own.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.recent_officialheadcell, this);
        v.setOnClickListener(this);

        bgImage = (SimpleDraweeView) v.findViewById(R.id.img_bg);

        roomNumView = (TextView) v.findViewById(R.id.room_num);
        tagView = (TextView)  v.findViewById(R.id.text_view_tag);

        Typeface boldItalic = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");

        roomNumView.setTypeface(boldItalic);

        roomDesView = (TextView) v.findViewById(R.id.room_des);

    }

    public void setSourceInfo(String from, String tabKey){
        this.from = from;
        this.tabKey = tabKey;
    }

    /**
     * index is 0-based and the stored position is index + 1, so the first cell reports 1. The
     * model is kept even when it or its creator is null; in that case the views keep their
     * previous content while onClick still acts on a non-null model.
     */
    public void setData(int index, LiveModel live) {
        this.live = live;
        if (live == null || live.creator == null)
            return;

        live.position = index + 1;
        loadPortrait(this.bgImage, live.creator.getPortrait());
        setTextOrHide(tagView, live.text);
        setPeopleNum(roomNumView, live.online_users);
        setDescText(roomDesView, live.name);
    }

    /**
     * Null or empty text makes the label GONE so it takes no space; a non-empty value makes it
     * visible again, which matters when the cell is filled with another model.
     */
    private void setTextOrHide(TextView mLabelView, String text) {
        if (TextUtils.isEmpty(text))
            mLabelView.setVisibility(GONE);
        else {
            mLabelView.setVisibility(VISIBLE);
            mLabelView.setText(text);
        }
    }

    private void loadPortrait(SimpleDraweeView imageView, String imgurl) {
        // Both size arguments are one third of the screen width, e.g. 360 px on a 1080 px wide
        // screen.
        ImageLoader2.displayBanner(imgurl, imageView, 0, ResourceUtils.getScreenSize().getWidth() / 3, ResourceUtils.getScreenSize().getWidth() / 3);
    }

    /**
     * Clearing first leaves the view empty for zero or negative counts. Below 10000 the plain
     * number is shown at the digit size, so 9999 stays "9999"; from 10000 up the count is divided
     * by 10000 and followed by the unit string at the smaller size.
     */
    private void setPeopleNum(TextView showView, int peoplenum) {
        showView.setText("");
        if (peoplenum > 0) {

            if (peoplenum < 10000) {
                String peopleNumText = String.valueOf(peoplenum) ;
                RichTextBuilder peoplenumBuilder = RichTextBuilder.of(peopleNumText).setTextSize(numTextSize);
                showView.setText(peoplenumBuilder.build());
            } else {

                // %.1f rounds to one decimal using the default locale's separator, e.g. 12345
                // gives "1.2" and 99999 gives "10.0".
                String peopleNumBigText = String.format("%.1f", peoplenum * 1.0f / 10000);
                RichTextBuilder peopleNumBuilder = RichTextBuilder.of(peopleNumBigText).setTextSize(numTextSize);

                String people_unit = getContext().getString(R.string.unit_wan);
                RichTextBuilder unitBuilder = RichTextBuilder.of(people_unit).setTextSize(unitTextSize);
                showView.setText(RichTextBuilder.concat(peopleNumBuilder.build(), unitBuilder.build()));
            }

        }

    }

    private void setDescText(TextView desView, String roomDes) {
        desView.setText(roomDes);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until setData has supplied a model; the tab key gets a fixed suffix and the
        // position is the one set in setData.
        if (live != null)
            DMGT.enterRoom(getContext(), live, 0, "", from, this.tabKey+"_radio_social", live.position);
    }
}
