/*
 * Fills a list of charge packages, each a PaymentInfo shown as a card with an amount, a price, an
 * optional description and a badge, and marks one row as chosen. The chosen row is kept as an
 * index in the adapter, not in the items. Each holder reads that index during bind and switches
 * the background, text colours and tick icon to match. The file also holds an enum of payment
 * channels. Each channel pairs a type flag with an icon, a label, an optional hint text and, for
 * some channels, a package name, a scheme link and a web link.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.common.audio.UserViewHelper;

public class ChargeInfosAdapter extends ArrayListAdapter<PaymentInfo> {

    private static final String TAG = ChargeInfosAdapter.class.getSimpleName();

    /**
     * Index of the chosen row; -1 means none, so on a fresh adapter every row is drawn unselected.
     */
    private int selectedPosition = -1;

    /**
     * Kept from the constructor to fetch colour resources during bind.
     */
    private Context context2;
    private boolean selectable = false;

    public ChargeInfosAdapter(Activity context) {
        super(context);
        context2 = context;
    }


    @Override
    protected ItemHolder<PaymentInfo> createHolder(
            int position, LayoutInflater inflater) {
        // Every position gets the same holder type, whatever the position.
        return new ChargeDiamondHolder(inflater);
    }

    /**
     * 充值分类
     */
    class ChargeDiamondHolder extends InflatedViewHolder<PaymentInfo> {

        /**
         * Views are looked up once per holder, when its fields are initialised, and reused on
         * every bind.
         */
        private RelativeLayout cellBackground = (RelativeLayout) findView(R.id.rly_charge_view_cell_bg);
        private LinearLayout descLayout = (LinearLayout) findView(R.id.ll_charge_card_desc);
        private TextView diamondText = (TextView) findView(R.id.txt_cell_diamond);
        private TextView moneyText = (TextView) findView(R.id.txt_cell_charge_money);
        private TextView headDescText = (TextView) findView(R.id.tv_charge_head_desc);
        private ImageView choiceIcon = (ImageView) findView(R.id.img_charge_item_choice);
        private ImageView worthwhileIcon = (ImageView) findView(R.id.img_worthwhile);

        ChargeDiamondHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public void bind(PaymentInfo model, final int position) {

            // An empty description hides the whole description block; otherwise the block is shown
            // with the text.
            if (model.desc.isEmpty()) {
                descLayout.setVisibility(View.GONE);
            } else {
                descLayout.setVisibility(View.VISIBLE);
                headDescText.setText(model.desc);
            }


            // 设置当前选中的状态
            if (selectedPosition == position) {
                // Both branches set the same styled properties, so a recycled row does not keep
                // the look of the row it showed before.
                cellBackground.setBackgroundResource(R.drawable.charge_item_select);
                diamondText.setTextColor(context2.getResources().getColor(R.color.business_charge_confirm));
                moneyText.setTextColor(context2.getResources().getColor(R.color.business_charge_confirm));
                choiceIcon.setVisibility(View.VISIBLE);
            } else {
                cellBackground.setBackgroundResource(R.drawable.charge_item_unselect);
                diamondText.setTextColor(context2.getResources().getColor(R.color.inke_color_100));
                moneyText.setTextColor(context2.getResources().getColor(R.color.inke_color_127));
                choiceIcon.setVisibility(View.GONE);
            }
            // Only the value 1 shows the badge; 0 or any other value hides it.
            if (1 == model.worthWhile) {
                worthwhileIcon.setVisibility(View.VISIBLE);
            } else {
                worthwhileIcon.setVisibility(View.GONE);
            }

            // The count and the formatted pay_money are dropped into formatted string resources,
            // so the wording lives in the resources.
            diamondText.setText(AppContexts.getString(R.string.charge_view_balance_default, model.num));
            moneyText.setText(AppContexts.getString(R.string.charge_money, UserViewHelper.formatMoneyDecimal(model.pay_money)));

        }


        @Override
        public int getLayoutId() {
            return R.layout.charge_view_diamond_item;
        }


    }

    /**
     * Only stores the index; rows change their look at their next bind, so the list must be
     * redrawn after calling this.
     */
    public void setSelectedPosition(int selectedItem) {
        selectedPosition = selectedItem;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    //充值方式
    public enum PayChannelEnum {

        /**
         * The first three constants use the three-argument constructor, so type is 0 and the tip
         * id stays -1.
         */
        WECHATPAY(0, R.drawable.charge_view_wechat_icon, R.string.charge_view_wechat_pay),
        ALIPAY(0, R.drawable.charge_view_alipay_icon, R.string.charge_view_ali_pay),
        JDPAY(0, R.drawable.charge_view_jdpay_icon, R.string.charge_view_jd_pay),
        /**
         * From here on type is 1 and a tip string is given.
         */
        INKEPAY(1, R.drawable.charge_view_inke_pay_icon, R.string.charge_view_inke_pay, R.string.charge_view_inke_pay_tips),
        /**
         * Seven-argument form: a package name, then a scheme link, then a web link.
         */
        TMALLPAY(1, R.drawable.charge_view_tmall_pay_icon, R.string.charge_view_tmall_pay, R.string.charge_view_tmall_pay_tips, "com.taobao.taobao",
                "taobao://shop.tmall.example/index.htm?spm=a1z10.3-b.w5002-13325830058.2.EJyIJ9",
                "https://shop.tmall.example/index.htm?spm=a1z10.3-b.w5002-13325830058.2.EJyIJ9"),
        /**
         * Five-argument form: only a web link, so packageName and scheme_url stay null.
         */
        INKE_WEBPAY(1, R.drawable.charge_view_inke_web_pay_icon, R.string.charge_view_inke_web_pay, R.string.charge_view_inke_web_pay_tips, "https://pay.busi.example"),
        JDWEBPAY(1, R.drawable.charge_view_jd_pay_icon, R.string.charge_view_jd_web_pay, R.string.charge_view_jd_pay_tips, "com.jingdong.app.mall",
                "openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"jshopMain\",\"shopId\":\"669016\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}",
                "https://mall.jd.com/index-669016.html");

        /**
         * Defaults apply when a constructor does not set a field: -1 for missing resource ids,
         * null for missing links.
         */
        private int type = 0;
        private int drawableId = -1;
        private int stringId = -1;
        private int stringTipId = -1;
        private int bg_id = R.drawable.charge_view_pay_item_corner;
        public String packageName = null;
        public String scheme_url = null;
        public String http_url = null;

        private PayChannelEnum(int type, int drawableId, int stringId) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
        }

        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
        }

        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId, String http_url) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
            this.http_url = http_url;
        }

        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId, String packageName, String scheme_url, String http_url) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
            this.packageName = packageName;
            this.scheme_url = scheme_url;
            this.http_url = http_url;
        }

        public int getType() {
            return this.type;
        }

        public int getDrawableId() {
            return this.drawableId;
        }

        public int getStringId() {
            return this.stringId;
        }

        /**
         * Returns -1 for the constants built with the three-argument constructor.
         */
        public int getStringTipId() {
            return this.stringTipId;
        }
    }
}
