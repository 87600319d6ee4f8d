/*
 * Shows a centered first-recharge prompt dialog. The constructor checks the enter type to pick a
 * landscape or portrait layout and window size. It also maps the enter type to a page type, which
 * is kept with the charge type for later routing. It then wires the go and close buttons to this
 * dialog's own click handler. Go opens the recharge entry through the LiveRouter service and
 * dismisses the dialog, while close only dismisses it.
 */
package com.cyvozo.gift.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.pay.PayChargeManager;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

public class FirstPayHintDialog extends CommonDialog {

    private Button goButton;
    private ImageView closeButton;
    private String sourceType;
    private String chargeType;

    /**
     * enterType must not be null, because a Java switch on a null String throws
     * NullPointerException in both helper methods.
     */
    public FirstPayHintDialog(Context context,String enterType,String type) {
        super(context);

        boolean isLand = isLandscapeType(enterType);
        View view = LayoutInflater.from(context).inflate(layoutFor(isLand), null);
        setContentView(view);
        if (!isLand) {
            // Portrait is 310x390 dp and landscape is 375x295 dp; both are converted to pixels
            // with the screen density.
            getWindow().getAttributes().width = dpToPx(context, 310);
            getWindow().getAttributes().height = dpToPx(context, 390);
        } else {
            getWindow().getAttributes().width = dpToPx(context, 375);
            getWindow().getAttributes().height = dpToPx(context, 295);
        }
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        // An enter type with no matching case gives an empty source type, which is still passed to
        // the recharge route.
        sourceType = toPageType(enterType);
        chargeType = type;

        // Must run after setContentView, since findViewById searches the content view set above.
        bindViews();
    }

    private void bindViews() {
        goButton = (Button) findViewById(R.id.btn_first_dialog_go);
        goButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.btn_first_dialog_close);
        closeButton.setOnClickListener(this);

        PayChargeManager payChargeManager = PayChargeManager.getInstance();

        payChargeManager.getFirstChargeUserModel();
    }

    /**
     * Matching is case-sensitive and exact; for example "gift_wall_game_land" gives "game" and
     * "gift_wall_liverecord" gives "record_room".
     */
    private String toPageType(String enterType) {
        String pageType = "";
        switch (enterType) {
            case "gift_wall_room":
            case "gift_wall_room_land":
            case "gift_wall_multi_room":
                pageType = "room";
                break;
            case "gift_wall_liverecord":
            case "GIFT_WALL_GAME_LIVERECORD":
                pageType = "record_room";
                break;
            case "gift_wall_chat":
                pageType = "chat";
                break;
            case "gift_wall_game":
            case "gift_wall_game_land":
            case "GIFT_WALL_GAME_LIVERECORD_LAND":
                pageType = "game";
                break;
            case "gift_wall_short_video":
                pageType = "short";
                break;

        }
        return pageType;
    }
    /**
     * Only these three enter types choose the landscape layout and size; every other value,
     * including any unknown one, falls back to portrait.
     */
    private boolean isLandscapeType(String enterType) {
        boolean isLand = false;
        switch (enterType) {
            case "gift_wall_room_land":
            case "gift_wall_game_land":
            case "GIFT_WALL_GAME_LIVERECORD_LAND":
                isLand = true;
                break;
        }
        return isLand;
    }
    private int layoutFor(boolean isLandScreen) {
        return isLandScreen ? R.layout.dialog_first_pay_land : R.layout.dialog_first_pay;
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 310 dp at density
     * 2.75 gives 852.5 + 0.5 = 853 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then the view id decides whether to route to recharge or
        // only dismiss.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_first_dialog_go) {
            LiveRouter iinkePageManager=ServiceCenter.get(LiveRouter.class);
            iinkePageManager.openRechargeEntry(getContext(),sourceType,chargeType);
            dismiss();
        }
        if (id == R.id.btn_first_dialog_close) {
            dismiss();
        }

    }


}
