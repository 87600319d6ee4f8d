/*
 * Shows one ranking row: an avatar loaded at 100 by 100, a rank number, the nickname, the rank
 * text, and a gold, silver or copper crown for the first three positions. Binding stores the row's
 * RankItem so that a tap on the avatar can open a direct-message chat with that user's uid. Clicks
 * are not handled directly. onClick wraps the holder, the view and a join point into a
 * TopSpecialMenViewHolderClosure and passes it to RoomVisitorAspect.aroundOnClick, and handleClick
 * runs only when that closure is run.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TopSpecialMenViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {

    private static JoinPoint.StaticPart onClickStaticPart;

    private static final String TAG = TopSpecialMenViewHolder.class.getSimpleName();

    private SimpleDraweeView iconView;
    private TextView nameText;
    private TextView praiseText;
    private TextView rankText;
    private ImageView crownView;

    /**
     * The last bound row; handleClick reads its uid, so the avatar does nothing until a row has
     * been bound.
     */
    private TopSpecialMenEntity.RankItem model;

    public TopSpecialMenViewHolder(View itemView) {
        super(itemView);
        this.initViews();
    }

    private void initViews() {
        iconView = (SimpleDraweeView) findView(R.id.img_creator_icon);
        iconView.setOnClickListener(this);

        rankText = (TextView) findView(R.id.tv_num);
        nameText = (TextView) findView(R.id.tv_name);
        praiseText = (TextView) findView(R.id.tv_praise);
        crownView = (ImageView) findView(R.id.crown);
    }

    @Override
    public void bind(Object data, int position) {
        // A null item skips bindModel, so the views and the stored model keep whatever the
        // previous bind set.
        TopSpecialMenEntity.RankItem model = (TopSpecialMenEntity.RankItem) data;
        if (model != null) {
            this.bindModel(model, position);
        }
    }

    protected void bindModel(TopSpecialMenEntity.RankItem model, int position) {
        this.model = model;

        if (model != null) {
            String url = ImageUrlBuilder.buildSizedUrl(model.avatar, 100, 100);
            ImageLoader.loadImage(iconView, url, ImageRequest.CacheChoice.DEFAULT);
            // The shown rank is the list position plus one, so position 0 shows "1"; the reply's
            // seq field is not used here.
            rankText.setText("" + (position + 1));
            nameText.setText(model.nickname);

            // praiseText shows showRankText, and is cleared when that is empty.
            if (!TextUtils.isEmpty(model.showRankText)) {
                praiseText.setText(model.showRankText);
            } else {
                praiseText.setText("");
            }

            // Positions 0 to 2, shown as ranks 1 to 3, get one text colour, and every later row
            // gets the other.
            if (position <= 2) {
                rankText.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_100));
            } else {
                rankText.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_802));
            }

            // Positions 0, 1 and 2 get the gold, silver and copper crown backgrounds in that
            // order.
            switch (position) {
                case 0:
                    crownView.setVisibility(View.VISIBLE);
                    crownView.setBackgroundResource(R.drawable.shortvideo_topic_top_list_gold);

                    break;

                case 1:
                    crownView.setVisibility(View.VISIBLE);
                    crownView.setBackgroundResource(R.drawable.shortvideo_topic_top_list_silver);

                    break;

                case 2:
                    crownView.setVisibility(View.VISIBLE);
                    crownView.setBackgroundResource(R.drawable.shortvideo_topic_top_list_copper);

                    break;

                default:
                    // Holders are recycled, so the crown must be hidden here: a holder that showed
                    // position 0 and is rebound at position 5 would otherwise keep its gold crown.
                    crownView.setVisibility(View.GONE);

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The state array order, holder then view then join point, must match the indices that
        // TopSpecialMenViewHolderClosure.run reads.
        RoomVisitorAspect.getInstance().aroundOnClick(new TopSpecialMenViewHolderClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(TopSpecialMenViewHolder topspecialMenvh, View v, JoinPoint joinPoint) {
        // Only avatar taps act, and only once a model is bound; the join point argument is not
        // read.
        if (v == topspecialMenvh.iconView && topspecialMenvh.model != null) {
            ServiceCenter.getService(DmService.class).openUserChat(topspecialMenvh.getContext(), topspecialMenvh.model.uid);
        }
    }

    static {
        // Runs at class load so that onClickStaticPart is set before any onClick builds a join
        // point from it.
        initJoinPointStaticParts();
    }

    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("TopSpecialMenViewHolder.java", TopSpecialMenViewHolder.class);
        // Describes onClick as a public method that takes a View and returns void, and records the
        // join point kind as method execution.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topspecialmen.holder.TopSpecialMenViewHolder", "android.view.View", "view", "", "void"), 104);
    }
}
