/*
 * Backs a share dialog list with ShareItem rows kept in its own items3 list, which getCount,
 * getItem and getItems all read instead of base-class storage. Each row's ShareItemViewHolder
 * shows the item's name and image resource. It adds a remote icon when TemplateManager's marks
 * contain one for that name. Row clicks go to RoomVisitorAspect.aroundOnClick wrapped in a
 * ShareItemClickClosure, whose run calls handleClick, which in turn calls the bound item's share
 * method.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.share.ShareItem;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.MarksModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SVShareAdapter extends ArrayListAdapter {
    /**
     * The only item store this adapter uses; setItems fills it and the overridden count and lookup
     * methods read it.
     */
    private ArrayList<ShareItem> items3 = new ArrayList<>();
    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public SVShareAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        return items3.size();
    }

    /**
     * A negative position or one past the end gets a fresh placeholder with an empty name, a zero
     * image id and a share method that does nothing, so callers never receive null.
     */
    public ShareItem getItemAt(int position) {
        return (position < this.items3.size()) && (position >= 0) ? items3.get(position) : new ShareItem("", 0) {
            @Override
            public void share() {
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ItemHolder<ShareItem> createHolder(int position, LayoutInflater inflater) {
        return new ShareItemViewHolder(inflater);
    }

    @Override
    public void addItems(List items) {

    }

    /**
     * A list that CollectionUtils.isEmpty treats as null or empty leaves the current items
     * untouched; any other list replaces the contents rather than appending to them.
     */
    @Override
    public void setItems(List items) {
        if (!CollectionUtils.isEmpty(items)) {
            items3.clear();
            items3.addAll(items);
        }
    }

    @Override
    public List<ShareItem> getItems() {
        return items3;
    }

    static class ShareItemViewHolder extends InflatedHolder<ShareItem> implements View.OnClickListener {
        /**
         * Static join point description built once in the static initializer and reused by every
         * onClick to create that click's JoinPoint.
         */
        private static JoinPoint.StaticPart clickJoinPoint;
        ShareItem model;
        private TextView nameText;
        private ImageView iconImage;
        private SimpleDraweeView iconView;
        private RelativeLayout container;
        /**
         * Right margin the layout gives the remote icon, kept so bindData can restore it.
         */
        private int defaultIconRightMargin;

        static {
            createJoinPoints();
        }

        private static void createJoinPoints() {
            Factory factory = new Factory("SVShareAdapter.java", ShareItemViewHolder.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                    "com.quavatro.cyvozo.business.shortvideo.adapter.SVShareAdapter$ShareItemViewHolder",
                    "android.view.View", "v", "", "void"), 149);
        }

        public ShareItemViewHolder(LayoutInflater inflater) {
            super(inflater);
            bindViews();
        }

        private void bindViews() {
            container = (RelativeLayout) findView(R.id.ll_room_share_item);
            nameText = (TextView) findView(R.id.tv_room_share_item);
            iconImage = (ImageView) findView(R.id.iv_room_share_item);
            iconView = (SimpleDraweeView) findView(R.id.iv_room_share_item_icon);
            // Read here, before any bind, because bindData later overwrites rightMargin on this
            // same LayoutParams object.
            defaultIconRightMargin = ((FrameLayout.LayoutParams) iconView.getLayoutParams()).rightMargin;
            container.setOnClickListener(this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.room_share_dialog_item;
        }

        @Override
        public void bindData(ShareItem model, int position) {
            // A null model leaves the row as it was last bound, including the model that clicks
            // will share.
            if (model != null) {
                this.model = model;
                nameText.setText(model.getName());
                iconImage.setImageResource(model.getImageId());
                if (!TextUtils.isEmpty(findIconUrl(model.getName()))) {
                    // every fourth icon in a row gets a smaller right margin
                    if (position + 1 > 3 && (position + 1) % 4 == 0) {
                        Resources r = iconView.getContext().getResources();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                        layoutParams.rightMargin = (int) r.getDimension(R.dimen.dimens_dip_3);
                        iconView.setLayoutParams(layoutParams);
                    } else {
                        // Restores the captured default so that a holder bound again after showing
                        // a fourth-slot icon does not keep the smaller margin.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                        layoutParams.rightMargin = defaultIconRightMargin;
                        iconView.setLayoutParams(layoutParams);
                    }
                    iconView.setVisibility(View.VISIBLE);
                    ImageLoader2.displayImage(findIconUrl(model.getName()), iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Reached only through the closure's run; the view and join point are not used, and
         * nothing happens until a model has been bound.
         */
        static final void handleClick(ShareItemViewHolder holder, View v, JoinPoint joinPoint) {
            if (holder.model != null) {
                holder.model.share();
            }
        }

        @Override
        public void onClick(View v) {
            // Builds this click's join point and hands the work to the aspect's around advice,
            // which reaches handleClick only by proceeding through the closure.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            RoomVisitorAspect aspectOf = RoomVisitorAspect.aspectOf();
            Object[] arguments = {this, v, joinPoint};
            aspectOf.aroundOnClick(new ShareItemClickClosure(arguments).linkClosureAndJoinPoint(69648));
        }

        /**
         * Linear scan of the template marks that returns the icon of the first mark whose platform
         * name, as mapped by ShareUtils, equals shareWay; returns an empty string when there are
         * no marks or no match.
         */
        private String findIconUrl(String shareWay) {
            String iconUrl = "";
            ArrayList<MarksModel> marksModels = TemplateManager.getInstance().getMarks();
            if (marksModels == null || marksModels.isEmpty()) return iconUrl;
            for (MarksModel marksModel : marksModels) {
                String platformName = ShareUtils.getPlatformName(marksModel.platform);
                if (shareWay.equals(platformName)) {
                    iconUrl = marksModel.icon;
                    break;
                }
            }
            return iconUrl;
        }
    }
}
