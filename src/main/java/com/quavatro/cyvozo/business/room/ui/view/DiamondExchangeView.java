/*
 * Panel for exchanging points for gold inside a room dialog. onLoad inflates the layout, wires the
 * grid and buttons, and creates a ConversionPresenter that reports back through the
 * ConversionPointListener methods here. onShow asks the presenter for the product list and
 * BalanceManager for the account, whose callback writes the point and gold labels. Grid clicks
 * choose the product. Button clicks go through RoomVisitorAspect to handleClick, which either
 * dismisses the dialog given by setDialog or sends a signed redeem request. After a successful
 * redemption the balance is fetched again.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointModel;
import com.quavatro.cyvozo.business.commercial.gain.model.conversion.ConversionUtils;
import com.quavatro.cyvozo.business.room.presenter.ConversionPresenter;
import com.quavatro.cyvozo.business.room.ui.adapter.ConversionPointAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

public class DiamondExchangeView extends CyvoZoBaseView implements View.OnClickListener, AdapterView.OnItemClickListener, ConversionPointListener {

    private static final String TAG = DiamondExchangeView.class.getSimpleName();
    private Dialog dialog;
    private SimpleDraweeView closeButton;
    private GridView gridView;
    private TextView pointText;
    private TextView goldText;
    /**
     * Replaced in onLoad before the adapter is built, and the adapter is then given this same
     * list.
     */
    private ArrayList<ConversionPointModel> pointList = new ArrayList<>();
    private ConversionPresenter presenter;
    private ConversionPointAdapter adapter;
    private Button exchangeButton;
    private ConversionPointModel selectedProduct;

    public DiamondExchangeView(Context context) {
        super(context);
    }

    public DiamondExchangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dialog that the close button dismisses. If it is never set, close does nothing.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.setContentView(R.layout.layout_diamond_exchange);
        presenter = new ConversionPresenter(this);
        gridView = (GridView) this.findViewById(R.id.grid_room_exchange);
        gridView.setOnItemClickListener(this);
        closeButton = (SimpleDraweeView) this.findViewById(R.id.room_exchange_close);
        closeButton.setOnClickListener(this);
        exchangeButton = (Button) this.findViewById(R.id.btn_room_exchange);
        exchangeButton.setOnClickListener(this);
        pointText = (TextView) this.findViewById(R.id.tv_room_exchange_point);
        goldText = (TextView) this.findViewById(R.id.tv_room_exchange_gold);

        pointList = new ArrayList<>();
        // The cast needs the view's context to be an Activity, or a ClassCastException is thrown.
        adapter = new ConversionPointAdapter(pointList, (Activity) this.getContext());
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShow() {
        super.onShow();
        this.presenter.requestConversionPoints();
        BalanceManager.getInstance().requestUserAccount().subscribe(balanceCallback);
    }

    public void setPointAndGold(int point, double gold) {
        this.pointText.setText(GlobalContext.getString(R.string.charge_cyvozo_point) + point);
        // The gold value goes through formatSilver, so large amounts are shown shortened with a
        // unit suffix.
        this.goldText.setText(GlobalContext.getString(R.string.conversion_diamond) + this.formatSilver(gold));
    }

    /**
     * Shared by onShow and onBaseModelReceived, so both refreshes update the same labels.
     */
    private Action1<BeanResponse<UserAccountResultModel>> balanceCallback = new Action1<BeanResponse<UserAccountResultModel>>() {
        @Override
        public void call(BeanResponse<UserAccountResultModel> userAccountResultModelObjectResponse) {
            onResponse(userAccountResultModelObjectResponse);
        }

        public void onResponse(BeanResponse<UserAccountResultModel> response) {
            if (!response.success) {
                handleFailure(response);
            } else {
                handleSuccess(response);
            }
        }

        private void handleSuccess(BeanResponse<UserAccountResultModel> response) {
            UserAccountResultModel result = response.getData();
            // The labels change only when data and account are present and dm_error is 0.
            // Otherwise they keep their earlier text.
            if (result != null && result.account != null && result.dm_error == 0) {
                int point = result.account.point;
                setPointAndGold(result.account.point, result.account.gold);
            }
        }

        private void handleFailure(BeanResponse<UserAccountResultModel> response) {

        }
    };

    /**
     * Marks the row in the adapter for highlighting and records the product that the exchange
     * button will redeem.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        selectedProduct = (ConversionPointModel) adapter.getItem(position);
    }

    @Override
    public void onClick(View view) {
        // Hands the click to RoomVisitorAspect.aroundOnClick as a closure over this view, the
        // clicked view and a join point built from onClickStaticPart. handleClick holds the
        // per-button logic.
        RoomVisitorAspect.getInstance().aroundOnClick(new DiamondExchangeViewClickClosure(new Object[]{this, view, Factory.makeJP(onClickStaticPart, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static and given the panel explicitly, so it reads the panel's fields through view.
     */
    static final void handleClick(DiamondExchangeView view, View v, JoinPoint jpInfo) {
        switch (v.getId()) {
            case R.id.room_exchange_close:
                if (view.dialog != null)
                    view.dialog.dismiss();
                break;
            case R.id.btn_room_exchange:
                // Nothing happens without a selection. A successful list load preselects the first
                // product, so this only stays null before that or after a failed load.
                if (view.selectedProduct != null) {
                    int nonce = ConversionUtils.randomNonce();
                    long timestamp = ConversionUtils.currentTimeSeconds();
                    // The string joins product_id, nonce, timestamp, uid and session with '#', in
                    // that order, and its MD5 is sent together with the same nonce and timestamp.
                    String signValue = view.selectedProduct.product_id + "#" + nonce + "#" + timestamp + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession();
                    String md5 = Md5Utils.md5OfBytes(signValue.getBytes());
                    view.presenter.redeemProduct(view.selectedProduct.product_id, nonce, timestamp, md5);
                }
                break;
        }
    }

    /**
     * Filled by the static initializer below, so it exists before any onClick runs.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    private static void initJoinPoints() {
        Factory factory = new Factory("DiamondExchangeView.java", DiamondExchangeView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.DiamondExchangeView", "android.view.View", "view", "", "void"), 129);
    }

    static {
        initJoinPoints();
    }

    /**
     * Example traces: 99999 gives "99999". 123456 becomes 12.3456, rounded down to "12.3" plus the
     * suffix for the 10000 divisor. 2500000 gives "250" plus that suffix. 123456789 becomes
     * 1.2345, shown as "1.2" plus the suffix for the 100000000 divisor. 50000000000 gives "500"
     * plus that suffix. Anything from 999 times 100000000 upward is shown as "999+" with that
     * suffix.
     */
    private String formatSilver(double silver) {
        String result;
        double f = 10000;
        double l = 100000;
        double m1 = 1000000;
        double k1 = 100000000;
        if (silver < l) {
            result = String.valueOf((int) silver);
        } else if (silver >= l && silver < m1) {
            double s = silver / f;
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(s) + "万";
        } else if (silver >= m1 && silver < k1) {
            result = (int) (silver / f) + "万";
        } else if (silver >= k1 && silver < 100 * k1) {
            double s = silver / k1;
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(s) + "亿";
        } else if (silver < 999 * k1) {
            result = (int) (silver / k1) + "亿";
        } else {
            result = "999+" + "亿";
        }
        return result;
    }

    /**
     * A null model, a non-zero dm_error, or a null or empty list leaves the grid unchanged.
     * Otherwise the first product becomes the selection, and the new items are appended to the
     * list the adapter shows.
     */
    @Override
    public void onConversionListLoaded(ConversionPointListModel model) {
        if (model != null && model.dm_error == 0 && model.list != null && model.list.size() >= 1) {
            this.selectedProduct = model.list.get(0);
        } else {
            return;
        }
        pointList.addAll(model.list);
        adapter.setModels(pointList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getConversionListFail() {
        // A fixed toast text is shown for any list request failure.
        ToastUtils.show("请求失败");
    }

    /**
     * Handles the redemption result. On success it dispatches message 2079, refreshes the balance
     * through balanceCallback and shows a success toast. On failure it shows the server's
     * error_msg, or a generic failure text when there is none.
     */
    @Override
    public void onBaseModelReceived(BaseModel model) {
        if (model != null && model.dm_error == 0) {
            MessageDispatcher.getInstance().dispatch(2079, 0, 0, null);
            BalanceManager.getInstance().requestUserAccount().subscribe(balanceCallback);
            ToastUtils.show(GlobalContext.getString(R.string.charge_conversion_success));
        } else {
            if (model == null || TextUtils.isEmpty(model.error_msg)) {
                ToastUtils.show(GlobalContext.getString(R.string.operation_failure));
            } else {
                ToastUtils.show(model.error_msg);
            }
        }
    }


}
