/*
 * Renders one row of a ranked user list: portrait, nickname, gender icon, formatted value, shown
 * rank number, a heart icon and verify tags. initViews looks up the child views once and sets the
 * value font. bindData then refills every view on each bind. A row with id -1 is blanked. A row
 * whose id equals the signed-in user's uid gets a visible marker and a different text color. Every
 * view is set in both branches, so a reused cell never keeps data from an earlier row.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class MakeFriendLinkInfoCell extends CustomBaseViewRelative implements ListCell<MakeFriendRankModel> {
    private SimpleDraweeView portraitView;
    private TextView nameText;
    private TextView goldText;
    private TextView positionText;
    private ImageView genderIcon;
    /**
     * Marker that is visible only when this row's id matches the signed-in user's uid.
     */
    private View selectView;
    private ImageView heartIcon;
    /**
     * Container that UserViewHelper fills with verify tags; it is emptied for the id -1 row.
     */
    private LinearLayout verifyLayout;

    public MakeFriendLinkInfoCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_make_friend_link_info;
    }

    @Override
    protected void initViews() {
        this.selectView = this.findViewById(R.id.selectView);
        this.positionText = (TextView) this.findViewById(R.id.text_position);
        this.portraitView = (SimpleDraweeView) this.findViewById(R.id.user_portrait);
        this.nameText = (TextView) this.findViewById(R.id.text_name);
        this.genderIcon = (ImageView) this.findViewById(R.id.img_gender);
        this.goldText = (TextView) this.findViewById(R.id.text_gold);
        this.heartIcon = (ImageView) this.findViewById(R.id.iv_gender_heart);
        // The value text uses a font file from the app's assets, and it is applied once here
        // rather than on every bind.
        Typeface valueTf = TypefaceCache.getInstance().getTypeface(this.getContext().getAssets(), "home_komet_pro_heavy_italic.otf");
        this.goldText.setTypeface(valueTf);
        this.verifyLayout = (LinearLayout) this.findViewById(R.id.flowlayout);
    }

    @Override
    public void bindData(MakeFriendRankModel model, int position) {
        // A model with id -1 gets no user data; the views are cleared so a reused cell does not
        // keep whatever the previous row drew.
        if (model.getId() == -1) {
            selectView.setVisibility(INVISIBLE);
            portraitView.setImageURI((String) null);
            genderIcon.setImageDrawable(null);
            nameText.setText("");
            goldText.setText("");
            positionText.setText("");
            // Resource id 0 removes the heart background, so no heart is drawn.
            heartIcon.setBackgroundResource(0);
            verifyLayout.removeAllViews();
        } else {
            // The highlight and the rank and value text colors are set in both branches so that a
            // reused cell loses the previous row's styling.
            if (UserManager.getInstance().getUid() == model.getId()) {
                selectView.setVisibility(VISIBLE);
                positionText.setTextColor(0xFFFF6793);
                goldText.setTextColor(0xFFFF6793);
            } else {
                selectView.setVisibility(INVISIBLE);
                positionText.setTextColor(0xFF666666);
                goldText.setTextColor(0xFF666666);
            }
            // Requests a 100 by 100 square scaled portrait and loads it through the small image
            // cache.
            String imageurl = ImageUrlBuilder.buildSquareScaleUrl(model.getPortrait(), 100, 100);
            ImageLoader.loadImage(portraitView, imageurl, ImageRequest.CacheChoice.SMALL);
            UserViewHelper.setGenderIcon(genderIcon, model.getGender());
            nameText.setText(model.getNick());
            goldText.setText(MakeFriendLoveValueListDialog.formatLoveValue(model.getPoint()));
            // The shown rank is the list position plus four: position 0 shows "4" and position 2
            // shows "6".
            positionText.setText(String.valueOf(position + 4));
            // Only gender value 1 picks the blue heart. Every other value, including ones not
            // handled elsewhere, picks the red heart.
            if (model.getGender() == 1) {
                heartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
            } else {
                heartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
            }
            // The tags shown depend on the selected verify list, the level and the gender
            // together.
            UserViewHelper.setVerifyTags(model.getSelectedVerifyList(), verifyLayout, model.getLevel(), model.getGender());
        }
    }
}
