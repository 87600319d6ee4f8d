/*
 * Bottom sheet that shows one grid cell per ShareItem and shares the same shareData through
 * whichever item is tapped. Each cell gets a ShareItemClickListener bound to this dialog, which
 * calls the item's share with getShareData and may then dismiss the dialog. The owner activity set
 * in the constructor is what the items and onShareResult hand to the global share client.
 */
package com.quavatro.cyvozo.widget.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;

import java.util.List;

public class ShareDialog extends Dialog{

    private final List<ShareItem> shareItems;
    /**
     * Passed unchanged to ShareItem.share, which casts it to ShareParam, so any other type fails
     * only when a cell is tapped.
     */
    private Object shareData;

    public ShareDialog(@NonNull Activity context, @NonNull List<ShareItem> shareItems, @NonNull Object shareData) {
        super(context, R.style.ReactShareDialog);
        this.shareItems = shareItems;
        this.shareData = shareData;
        setCanceledOnTouchOutside(true);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_240);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setGravity(Gravity.BOTTOM);
        w.setAttributes(lp);
        // ShareItem.share and onShareResult both take this owner activity from the dialog.
        this.setOwnerActivity(context);
    }

    public Object getShareData() {
        return shareData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View container = layoutInflater.inflate(R.layout.widget_share_container, null);
        GridLayout gridLayout = (GridLayout) container.findViewById(R.id.widget_share_container_grid);
        for (ShareItem shareItem : shareItems) {
            View shareView = shareItem.createView(getContext(), layoutInflater);
            shareView.setOnClickListener(new ShareItemClickListener(this, shareItem));
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Each cell takes a quarter of the screen width; on a 1080 px wide screen a cell is
            // 270 px. Cells are added in list order.
            layoutParams.width = ScreenUtils.getScreenWidth(getContext()) / 4;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridLayout.addView(shareView, layoutParams);
        }
        setContentView(container);
    }

    /**
     * Forwards an activity result, together with the owner activity, to the global share client,
     * since a Dialog does not receive activity results itself.
     */
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        ShareClients.getGlobalShareClient().onActivityResult(getOwnerActivity(), requestCode, resultCode, data);
    }

}
