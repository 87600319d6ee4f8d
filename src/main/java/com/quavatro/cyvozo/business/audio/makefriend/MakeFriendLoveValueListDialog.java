/*
 * Dialog showing the love-value ranking for one linked user in a room. The constructor inflates
 * the layout, centres the window, wires the reset button and the button layout to the $1 and $2
 * listeners, shows the reset area only for creator == 1, and immediately requests the ranking.
 * showRankList sorts the result by point, fills three top slots and puts the rest in a list
 * scrolled towards the current user. The reset path goes through showClearMenu and clearLinkUser,
 * which send the reset through AudioLinkSender.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import com.quavatro.cyvozo.network.http.response.BeanResponse;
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
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MakeFriendLoveValueListDialog extends Dialog {
    private Context context;
    private View buttonLayout;
    private View resetLayout;
    private TextView titleText;
    private SimpleDraweeView firstPortrait;
    private TextView firstName;
    private TextView firstValue;
    private SimpleDraweeView secondPortrait;
    private TextView secondName;
    private TextView secondValue;
    private SimpleDraweeView thirdPortrait;
    private TextView thirdName;
    private TextView thirdValue;
    private TextView valueText;
    private Button resetButton;
    private ListView listView;

    private ReflectiveListAdapter<MakeFriendRankModel> rankAdapter;
    /**
     * Package-visible so the $1 listener can read the linked user's id. Its u must be non-null,
     * because loadRankData dereferences it during construction.
     */
    AudioLinkInfo linkInfo;
    LiveModel liveModel;

    public MakeFriendLoveValueListDialog(@NonNull Context context, int creator, LiveModel live, AudioLinkInfo linkInfo) {
        super(context, R.style.LeftShowDialog);
        this.context = context;
        this.linkInfo = linkInfo;
        this.liveModel = live;
        setContentView(R.layout.make_friend_value_list_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // A transparent ColorDrawable replaces the theme's window background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        buttonLayout = findViewById(R.id.layoutButton);
        titleText = (TextView) findViewById(R.id.listTitleText);
        valueText = (TextView) findViewById(R.id.listValueText);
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
        resetButton = (Button) findViewById(R.id.resetLoveValue);
        resetButton.setOnClickListener(new MakeFriendLoveValueListDialog$1(this, live));
        buttonLayout.setOnClickListener(new MakeFriendLoveValueListDialog$2(this));
        // Any creator value other than 1 leaves the reset area as the layout defines it.
        if (creator == 1) {
            resetLayout.setVisibility(View.VISIBLE);
        }
        // This runs during construction, so the request starts before show() is called.
        loadRankData();
    }

    /**
     * Item 0 clears only the linked user; the other item passes -1 to clearLinkUser.
     */
    final void showClearMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] Items = {"清空当前主播", "全部清空"};
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                if (i == 0) {
                    clearLinkUser(liveModel.id, linkInfo.u.id);
                } else {
                    clearLinkUser(liveModel.id, -1);
                }
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // A uid of -1 clears everyone, sent as 0
    private void clearLinkUser(String liveId, int uid) {
        if (uid != -1) {
            // The reset is sent under the current user's uid for the given room.
            AudioLinkSender.getInstance().resetLoveValue(UserManager.getInstance().getUid(), liveId, new int[]{uid});
        } else {
            AudioLinkSender.getInstance().resetLoveValue(UserManager.getInstance().getUid(), liveId, new int[]{0});
        }
    }

    /**
     * Asks for the love ranking of the linked user in this room for the current uid. onFail shows
     * a toast with the server message and closes the dialog, while a null response or body leaves
     * the dialog showing its layout defaults.
     */
    private void loadRankData() {
        LiveNetManager.getMakeFriendRankList(new HttpCallback<BeanResponse<MakeFriendRankListModel>>() {
            @Override
            public void onSuccess(BeanResponse<MakeFriendRankListModel> rsp) {
                if (rsp != null && rsp.getData() != null) {
                    showRankList(rsp.getData());
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                ToastUtils.show("获取贡献榜失败!!!" + msg);
                dismiss();
            }
        }, liveModel.id, linkInfo.u.id, UserManager.getInstance().getUid(), 0, 10, LiveNetManager.AudioRankListRequestParam.RANK_TYPE_LOVE)
                .subscribe(new DefaultSubscriber("MakeFriendLoveValueListDialog-->initData"));
    }

    /**
     * Uses the same rule as the link view: values above 10000 are shown in units of 10000 to one
     * decimal with 万, e.g. 123456 gives 12.3456 and prints "12.3万"; 10000 itself stays "10000".
     */
    public static String formatLoveValue(int love_value) {
        return love_value > 10000 ? String.format("%.1f", (double) love_value / 10000.00D) + "万" : String.valueOf(love_value);
    }

    private void showRankList(MakeFriendRankListModel rank) {
        if (rank == null) {
            dismiss();
            return;
        }
        if (rank.getTips() != null) {
            valueText.setText(rank.getTips());

        }
        if (rank.getTitle() != null) {
            titleText.setText(rank.getTitle());
        }

        // A null list is replaced by an empty one, so all three slots below fall back to
        // placeholders.
        List<MakeFriendRankModel> rank_list = rank.getRank_list();
        List<MakeFriendRankModel> hostRanks = rank_list;
        if (rank_list == null) {
            hostRanks = new ArrayList<MakeFriendRankModel>();
        }
        // Sorts the server's list in place, highest point first.
        Collections.sort(hostRanks, new Comparator<MakeFriendRankModel>() {
            @Override
            public int compare(MakeFriendRankModel o1, MakeFriendRankModel o2) {
                return o2.getPoint() - o1.getPoint();
            }
        });
        // Each of the three top slots shows a user when the sorted list is long enough, otherwise
        // the fixed placeholder name and a 0 value.
        if (hostRanks.size() > 0) {

            MakeFriendRankModel info1 = hostRanks.get(0);
            String imageurl = ImageUrlBuilder.buildResizedUrl(info1.getPortrait(), 100, 100);
            ImageLoader.load(firstPortrait, imageurl, ImageRequest.CacheChoice.SMALL);
            firstName.setText(info1.getNick());
            firstValue.setText(formatLoveValue(info1.getPoint()) + "音票");
        } else {
            firstName.setText("虚位以待");
            firstValue.setText("0音票");

        }

        if (hostRanks.size() > 1) {
            MakeFriendRankModel info = hostRanks.get(1);
            String imageurl = ImageUrlBuilder.buildResizedUrl(info.getPortrait(), 100, 100);
            ImageLoader.load(secondPortrait, imageurl, ImageRequest.CacheChoice.SMALL);
            secondName.setText(info.getNick());
            secondValue.setText(formatLoveValue(info.getPoint()) + "音票");
        } else {
            secondName.setText("虚位以待");
            secondValue.setText("0音票");

        }

        if (hostRanks.size() > 2) {
            MakeFriendRankModel info = hostRanks.get(2);
            String imageurl = ImageUrlBuilder.buildResizedUrl(info.getPortrait(), 100, 100);
            ImageLoader.load(thirdPortrait, imageurl, ImageRequest.CacheChoice.SMALL);
            thirdName.setText(info.getNick());
            thirdValue.setText(formatLoveValue(info.getPoint()) + "音票");
        } else {
            thirdName.setText("虚位以待");
            thirdValue.setText("0音票");

        }
        if (hostRanks.size() > 3) {
            // subList is a view over the sorted list starting at the fourth entry, so list row 0
            // is overall rank 4.
            List<MakeFriendRankModel> users = hostRanks.subList(3, hostRanks.size());
            rankAdapter = new ReflectiveListAdapter<MakeFriendRankModel>(MakeFriendLinkInfoCell.class);
            listView.setAdapter(rankAdapter);
            rankAdapter.setItems(users);
            // Scroll the list so the current user's row comes into view
            for (int i = 1; i < users.size(); i++) {
                // The scan starts at row 1, so a match in row 0 needs no scroll. For a match at
                // row 5, setSelection(4) puts the row just above it at the top, and only the first
                // match is used.
                if (users.get(i).getId() == UserManager.getInstance().getUid()) {
                    final int finalI = i;
                    // Posted to the list's queue so the selection is applied after the new
                    // adapter's rows have been handled.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(finalI - 1);
                        }
                    });
                    return;
                }
            }
        }
    }
}
