/*
 * Shows a contribution ranking for a linked live room. The constructor binds every view, wires the
 * reset and close listeners and then calls loadRankList, whose HTTP callback hands the model to
 * showRankList. That method sorts entries by point, highest first, fills three podium slots and
 * gives the rest to a list adapter. The reset button, visible only when type is 1, leads through
 * showResetDialog to a clear message for the current link user or for all. liveModel and linkModel
 * are dereferenced in the request and reset paths.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendLinkInfoCell;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 贡献榜
public class MultiLinkLoveRankListDialog extends Dialog {

    private View closeLayout;
    private TextView titleMView;
    private TextView titleSView;
    private SimpleDraweeView firstPortrait;
    private TextView firstName;
    private TextView firstValue;
    private SimpleDraweeView secondPortrait;
    private TextView secondName;
    private TextView secondValue;
    private SimpleDraweeView thirdPortrait;
    private TextView thirdName;
    private TextView thirdValue;
    private ListView listView;

    private ReflectiveListAdapter<MakeFriendRankModel> rankAdapter;
    private Context context;

    private View resetLayout;
    private Button resetBtn;
    private LiveLinkModel linkModel;
    private LiveModel liveModel;


    /**
     * Type 1 makes the reset layout visible; any other value leaves the layout's own visibility.
     * loadRankList runs last because its response handler writes into the view fields bound above.
     */
    public MultiLinkLoveRankListDialog(@NonNull Context context, int type, LiveModel liveModel, LiveLinkModel linkModel) {
        super(context, R.style.LeftShowDialog);
        this.context = context;
        this.linkModel = linkModel;
        this.liveModel = liveModel;
        setContentView(R.layout.make_friend_value_list_layout);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // An empty ColorDrawable is transparent, replacing the style's window background; height
        // wraps the content while width keeps the style's value.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        setCancelable(true);
        this.setCanceledOnTouchOutside(true);


        closeLayout = findViewById(R.id.layoutButton);
        titleMView = (TextView) findViewById(R.id.listTitleText);
        titleSView = (TextView) findViewById(R.id.listValueText);
        firstPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait_lv1);
        firstName = (TextView) findViewById(R.id.user_name_lv1);
        firstValue = (TextView) findViewById(R.id.user_value_lv1);
        secondPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait_lv2);
        secondName = (TextView) findViewById(R.id.user_name_lv2);
        secondValue = (TextView) findViewById(R.id.user_value_lv2);
        thirdPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait_lv3);
        thirdName = (TextView) findViewById(R.id.user_name_lv3);
        thirdValue = (TextView) findViewById(R.id.user_value_lv3);
        listView = (ListView) findViewById(R.id.listview);

        resetLayout = findViewById(R.id.resetLayout);
        resetBtn = (Button) findViewById(R.id.resetLoveValue);

        // The reset listener dismisses this dialog and then calls showResetDialog; the close
        // listener below only dismisses.
        resetBtn.setOnClickListener(new MultiLinkLoveRankListDialog$1(this));

        closeLayout.setOnClickListener(new MultiLinkLoveRankListDialog$2(this));

        if (type == 1) {
            resetLayout.setVisibility(View.VISIBLE);
        }
        loadRankList();
    }


    /**
     * Package-private so MultiLinkLoveRankListDialog$1 can call it after dismissing this dialog;
     * the choice dialog is built from the stored context, not from this dialog.
     */
    final void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] Items = {"清空当前主播", "全部清空"};
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chooser is cancelled first. Item 0 clears for the current link user id only;
                // any other index sends the id array holding 0. The toast shows right after
                // sending, without waiting for any reply.
                dialog.cancel();
                if (which == 0) {
                    MultiLinkMessageSender.sendLinkRankClearLive(UserManager.getInstance().getUid(), liveModel.id, new int[]{linkModel.getLinkUserId()});
                } else {
                    MultiLinkMessageSender.sendLinkRankClearLive(UserManager.getInstance().getUid(), liveModel.id, new int[]{0});
                }
                ToastUtils.show("重置真爱值");
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Requests the list for this room and link user together with the current uid. A null response
     * or null data changes nothing on screen; a failure shows the message in a toast and dismisses
     * the dialog.
     */
    private void loadRankList() {
        MultiLinkNetManager.getRankList(new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                // Unchecked cast: the callback treats every successful response as an
                // ObjectResponse of MakeFriendRankListModel.
                handleRankResponse((ObjectResponse<MakeFriendRankListModel>) response);
            }

            public void handleRankResponse(ObjectResponse<MakeFriendRankListModel> rsp) {
                if (rsp != null && rsp.getData() != null) {
                    showRankList(rsp.getData());
                }

            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show("获取贡献榜失败!!!" + msg);
                dismiss();
            }
        }, liveModel.id, linkModel.getLinkUserId(), UserManager.getInstance().getUid(), 0, 10).subscribe(new DefaultSubscriber("MakeFriendLoveValueListDialog-->initData"));

    }

    /**
     * Values strictly above 10000 are shown in units of ten thousand with one decimal and the 万
     * suffix: 12345 gives 12345 / 10000.0 = 1.2345, printed as 1.2万. Exactly 10000, and zero or
     * negative values, print as plain integers. String.format uses the default locale, so the
     * decimal separator follows it.
     */
    public static String formatLoveValue(int value) {
        if (value > 10000) {
            return String.format("%.1f", value / 10000.0) + "万";
        }
        return String.valueOf(value);
    }

    /**
     * A null model dismisses the dialog; a null tips or title keeps the layout's text for that
     * view.
     */
    private void showRankList(MakeFriendRankListModel loveList) {
        if (loveList == null) {
            dismiss();
            return;
        }
        if (loveList.getTips() != null) {
            titleSView.setText(loveList.getTips());
        }
        if (loveList.getTitle() != null) {
            titleMView.setText(loveList.getTitle());
        }

        // A null list becomes empty, so all three podium slots fall back to the placeholder name
        // and 0.
        List<MakeFriendRankModel> rank_list = loveList.getRank_list();
        if (rank_list == null) {
            rank_list = new ArrayList<>();
        }

        Collections.sort(rank_list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPoint((MakeFriendRankModel) lhs, (MakeFriendRankModel) rhs);
            }

            public int compareByPoint(MakeFriendRankModel lhs, MakeFriendRankModel rhs) {
                // Descending order: comparing 50 with 30 returns 30 - 50 = -20, so 50 comes first.
                // Collections.sort reorders the model's own list in place.
                return rhs.getPoint() - lhs.getPoint();
            }
        });

        // Sorted positions 0, 1 and 2 fill the first, second and third slots; a missing slot gets
        // the placeholder name and 0 while its portrait is left unchanged.
        if (rank_list.size() > 0) {
            MakeFriendRankModel user = rank_list.get(0);
            // The portrait URL is built for a 100 by 100 image and loaded through the small image
            // cache.
            String url = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 100, 100);
            ImageLoader.displayImage(firstPortrait, url, ImageRequest.CacheChoice.SMALL);
            firstName.setText(user.getNick());
            firstValue.setText(formatLoveValue(user.getPoint()) + "音票");
        } else {
            firstName.setText("虚位以待");
            firstValue.setText("0音票");
        }

        if (rank_list.size() > 1) {
            MakeFriendRankModel user = rank_list.get(1);
            String url = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 100, 100);
            ImageLoader.displayImage(secondPortrait, url, ImageRequest.CacheChoice.SMALL);
            secondName.setText(user.getNick());
            secondValue.setText(formatLoveValue(user.getPoint()) + "音票");
        } else {
            secondName.setText("虚位以待");
            secondValue.setText("0音票");
        }

        if (rank_list.size() > 2) {
            MakeFriendRankModel user = rank_list.get(2);
            String url = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 100, 100);
            ImageLoader.displayImage(thirdPortrait, url, ImageRequest.CacheChoice.SMALL);
            thirdName.setText(user.getNick());
            thirdValue.setText(formatLoveValue(user.getPoint()) + "音票");
        } else {
            thirdName.setText("虚位以待");
            thirdValue.setText("0音票");
        }

        // With three or fewer entries no adapter is set here, so the list view keeps whatever it
        // held before.
        if (rank_list.size() <= 3) {
            return;
        }
        // subList is a view over the sorted list from index 3 on, so 7 entries give 4 list rows,
        // ranks 4 to 7.
        List<MakeFriendRankModel> subLinkInfos = rank_list.subList(3, rank_list.size());
        rankAdapter = new ReflectiveListAdapter<MakeFriendRankModel>(MakeFriendLinkInfoCell.class);
        listView.setAdapter(rankAdapter);
        rankAdapter.setItems(subLinkInfos);
        // scroll the list so the current user's entry is visible
        for (int i = 1; i < subLinkInfos.size(); i++) {
            // The search starts at sub-list index 1, so a match in the first row is never scrolled
            // to. A match at index i selects row i - 1, leaving one row above it: index 5 selects
            // row 4.
            if (subLinkInfos.get(i).getId() == UserManager.getInstance().getUid()) {
                final int finalI = i;
                // Posted to the list view's message queue so the selection runs after this method
                // returns and the adapter items are in place.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(finalI - 1);
                    }
                });
                // Only the first matching entry is used.
                break;
            }
        }

    }

}
