/*
 * Shows a centred, cancelable dialog that ranks users by love value for one linked user in a live
 * room, and starts fetching that ranking as soon as it is built. The constructor wires the views
 * and click handlers, then calls loadRankData, whose HTTP callback passes the parsed model to
 * bindRankData; a failure shows a toast and closes the dialog. bindRankData sorts the entries by
 * points, fills three fixed podium slots from the first three, and hands any remaining entries to
 * a list adapter. When creator is 1 a reset control appears; it either posts a ResetLoveValueEvent
 * or, for audio clubs, offers a choice that calls AudioLinkSender directly. formatLoveValue is a
 * static helper that shortens large point counts for display.
 */
package com.quavatro.cyvozo.business.audio.club.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendLinkInfoCell;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.ResetLoveValueEvent;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MakeFriendLoveValueListDialog extends Dialog {
    /**
     * Supplies the user id (u.id) used both as the rank query target and as the reset target. It
     * is dereferenced without a null check, so callers must pass a non-null value with a non-null
     * u.
     */
    private AudioLinkInfo linkInfo;
    private TextView titleText;
    private TextView valueText;
    private LiveModel liveModel;
    /**
     * Kept for building the clear-options AlertDialog, which is shown after this dialog has
     * already been dismissed by the reset click.
     */
    private Context context;

    private SimpleDraweeView firstPortrait;
    private TextView firstName;
    private TextView firstValue;
    private ImageView firstGenderIcon;
    private ImageView firstHeartIcon;

    private SimpleDraweeView secondPortrait;
    private TextView secondName;
    private TextView secondValue;
    private ImageView secondGenderIcon;
    private ImageView secondHeartIcon;

    private SimpleDraweeView thirdPortrait;
    private TextView thirdName;
    private TextView thirdValue;
    private ImageView thirdGenderIcon;
    private ImageView thirdHeartIcon;
    private ListView listView;
    /**
     * Created anew on each bind with MakeFriendLinkInfoCell as the row type, and stays null when
     * three or fewer entries arrive.
     */
    private ReflectiveListAdapter<MakeFriendRankModel> rankAdapter;
    private View resetLayout;
    private View buttonLayout;
    private Button resetButton;
    private LinearLayout firstFlowLayout;
    private LinearLayout secondFlowLayout;
    private LinearLayout thirdFlowLayout;

    /**
     * A creator value of 1 reveals the reset controls; any other value leaves resetLayout at its
     * layout-defined visibility. All view lookups must finish before loadRankData at the end,
     * because its callback writes into these fields.
     */
    public MakeFriendLoveValueListDialog(@NonNull Context context, int creator, LiveModel liveModel, AudioLinkInfo linkInfo) {
        super(context, R.style.Room_User_BottomShowDialog);
        this.context = context;
        this.linkInfo = linkInfo;
        this.liveModel = liveModel;
        setContentView(R.layout.make_friend_value_list_layout);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width computed here is the screen width less 60dp; for example, a 1080px screen at
        // density 3 gives 1080 - 180 = 900px.
        params.width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 60.0F);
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

        firstHeartIcon = (ImageView) findViewById(R.id.iv_gender_heart_lv1);
        firstGenderIcon = (ImageView) findViewById(R.id.img_gender_lv1);

        secondHeartIcon = (ImageView) findViewById(R.id.iv_gender_heart_lv2);
        secondGenderIcon = (ImageView) findViewById(R.id.img_gender_lv2);

        thirdHeartIcon = (ImageView) findViewById(R.id.iv_gender_heart_lv3);
        thirdGenderIcon = (ImageView) findViewById(R.id.img_gender_lv3);

        listView = (ListView) findViewById(R.id.listview);
        resetLayout = findViewById(R.id.resetLayout);
        resetButton = (Button) findViewById(R.id.resetLoveValue);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list dialog is dismissed before either branch runs, so the clear-options
                // chooser is not stacked over it.
                MakeFriendLoveValueListDialog.this.dismiss();
                // Audio clubs reset through the chooser and AudioLinkSender. Other rooms only post
                // a ResetLoveValueEvent carrying the room id and linked user id, which leaves the
                // reset to whichever EventBus subscriber handles that event.
                if (liveModel.isAudioClub()) {
                    showClearOptions();
                } else {
                    EventBus.getDefault().post(new ResetLoveValueEvent(MakeFriendLoveValueListDialog.this.liveModel.id, MakeFriendLoveValueListDialog.this.linkInfo.u.id));
                }
            }
        });

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MakeFriendLoveValueListDialog.this.dismiss();
            }
        });

        if (creator == 1) {
            resetLayout.setVisibility(View.VISIBLE);
        }

        // The typeface is loaded from assets through the shared cache and applied only to the
        // three podium value labels, not to list rows.
        Typeface valueTf = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf");
        firstValue.setTypeface(valueTf);
        secondValue.setTypeface(valueTf);
        thirdValue.setTypeface(valueTf);

        firstFlowLayout = (LinearLayout) findViewById(R.id.flowlayout_lv1);
        secondFlowLayout = (LinearLayout) findViewById(R.id.flowlayout_lv2);
        thirdFlowLayout = (LinearLayout) findViewById(R.id.flowlayout_lv3);

        loadRankData();
    }


    /**
     * Offers two items. Index 0 resets only the current linked user; any other index passes -1,
     * which resetLoveValue reads as a reset for every user in the room.
     */
    private void showClearOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] Items = {"清空当前主播", "全部清空"};
        builder.setItems(Items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (which == 0) {
                    resetLoveValue(liveModel.id, linkInfo.u.id);
                } else {
                    resetLoveValue(liveModel.id, -1);
                }
            }
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A linkUserId of -1 is sent as a one-element array holding 0, the form used to reset
     * everyone; any other id is sent as a one-element array of itself. The success toast is shown
     * right after the send call, without waiting for a reply.
     */
    private void resetLoveValue(String liveId, int linkUserId) {
        if (linkUserId != -1) {
            AudioLinkSender.getInstance().resetLoveValue(UserManager.getInstance().getUid(), liveId, new int[]{linkUserId});
            ToastUtil.show("重置成功");
        } else {
            AudioLinkSender.getInstance().resetLoveValue(UserManager.getInstance().getUid(), liveId, new int[]{0});
            ToastUtil.show("所有用户真爱值重置成功");
        }
    }

    /**
     * Requests the first page (offset 0, limit 10) of the "love" ranking for the linked user,
     * passing the room id and the current uid. When liveModel is null nothing is requested, and
     * the layout keeps its default content.
     */
    private void loadRankData() {
        if (this.liveModel != null) {
            int offset = 0;
            int limit = 10;
            LiveNetManager.getMakeFriendRankList(
                    new HttpCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            // The cast assumes the response is a BeanResponse carrying a
                            // MakeFriendRankListModel.
                            onRankResponse((BeanResponse<MakeFriendRankListModel>) response);
                        }

                        public void onRankResponse(BeanResponse<MakeFriendRankListModel> rsp) {
                            // A null response or null data skips binding entirely and leaves the
                            // dialog open with its layout defaults.
                            if (rsp != null &&
                                    rsp.getData() != null) {
                                bindRankData(rsp.getData());
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // On failure the server message is appended to the toast and the
                            // dialog closes, so no empty ranking is left on screen.
                            ToastUtil.show("获取贡献榜失败!!!" + msg);
                            dismiss();
                        }
                    }
                    , this.liveModel.id, this.linkInfo.u.id, UserManager.getInstance().getUid(), offset, limit, "love").subscribe(new DefaultSubscriber("MakeFriendLoveValueListDialog-->initData"));
        }
    }

    /**
     * Handles three ranges. Values of 10,000,000 and above are capped at a fixed string. Values
     * from 1,000,000 to 9,999,999 are divided by 10,000 and shown with one decimal and a w suffix:
     * 1,234,567 becomes 123.45667 and then 123.5w. Anything lower, including negatives, is printed
     * as plain digits, so 999,999 stays 999999.
     */
    public static String formatLoveValue(int loveValue) {
        String loveStr;
        if (loveValue >= 10000000) {
            loveStr = "999.9w+";
        } else if (loveValue > 999999) {
            double wanLove = loveValue / 10000.0D;
            // String.format uses the default locale, so on some devices the decimal separator is a
            // comma.
            String n = String.format("%.1f", wanLove);
            loveStr = n + "w";
        } else {
            loveStr = String.valueOf(loveValue);
        }
        return loveStr;
    }

    /**
     * A null model dismisses the dialog. Title and tips replace the layout text only when present,
     * and a null rank list is treated as empty, so all three podium slots show their placeholder.
     */
    private void bindRankData(MakeFriendRankListModel rank) {
        if (rank == null) {
            this.dismiss();
        } else {
            if (rank.getTips() != null) {
                this.valueText.setText(rank.getTips());
            }
            if (rank.getTitle() != null) {
                this.titleText.setText(rank.getTitle());
            }
            List<MakeFriendRankModel> rank_list = rank.getRank_list();
            if (rank_list == null) {
                rank_list = new ArrayList<>();
            }
            // Sort by love value, highest first
            Collections.sort(rank_list,
                    new Comparator() {
                        @Override
                        public int compare(Object o, Object o1) {
                            return comparePoints((MakeFriendRankModel) o, (MakeFriendRankModel) o1);
                        }

                        public int comparePoints(MakeFriendRankModel o1, MakeFriendRankModel o2) {
                            // Subtracting o1's points from o2's gives a negative result when o1
                            // has more points, which places it first. Equal points return 0, and
                            // because Collections.sort is stable, tied entries keep their server
                            // order.
                            return o2.getPoint() - o1.getPoint();
                        }
                    });

            String imageurl;
            // A podium slot is filled only if the sorted list reaches its index. Otherwise the
            // gender icon is hidden, the name gets a fixed placeholder, and the value is cleared,
            // while the portrait and heart icon are left unchanged.
            if (rank_list.size() > 0) {
                MakeFriendRankModel info = rank_list.get(0);
                // Portrait URLs are requested as 100x100 squares and loaded into the small image
                // cache.
                imageurl = ImageUrlBuilder.buildSquareScaleUrl(info.getPortrait(), 100, 100);
                ImageLoader.displayImage(this.firstPortrait, imageurl, ImageRequest.CacheChoice.SMALL);
                this.firstName.setText(info.getNick());
                this.firstValue.setText(formatLoveValue(info.getPoint()));
                this.firstGenderIcon.setVisibility(View.VISIBLE);
                UserViewHelper.setGenderIcon(this.firstGenderIcon, info.getGender());
                // Gender 1 picks the blue heart; every other value, including unknown ones, gets
                // the red heart.
                if (info.getGender() == 1) {
                    firstHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                } else {
                    firstHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                }
                // Verify labels are drawn into this slot's own flow layout, using the entry's
                // level and gender.
                UserViewHelper.showVerifyLabels(info.getSelectedVerifyList(), firstFlowLayout, info.getLevel(), info.getGender());
            } else {
                this.firstGenderIcon.setVisibility(View.GONE);
                this.firstName.setText("虚位以待");
                this.firstValue.setText("");
            }
            // The second slot follows the first slot's rules using index 1, so it is filled only
            // when at least two entries exist.
            if (rank_list.size() > 1) {
                MakeFriendRankModel info = rank_list.get(1);
                imageurl = ImageUrlBuilder.buildSquareScaleUrl(info.getPortrait(), 100, 100);
                ImageLoader.displayImage(this.secondPortrait, imageurl, ImageRequest.CacheChoice.SMALL);
                this.secondName.setText(info.getNick());
                this.secondValue.setText(formatLoveValue(info.getPoint()));
                this.secondGenderIcon.setVisibility(View.VISIBLE);
                UserViewHelper.setGenderIcon(this.secondGenderIcon, info.getGender());
                if (info.getGender() == 1) {
                    secondHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                } else {
                    secondHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                }
                UserViewHelper.showVerifyLabels(info.getSelectedVerifyList(), secondFlowLayout, info.getLevel(), info.getGender());
            } else {
                this.secondGenderIcon.setVisibility(View.GONE);
                this.secondName.setText("虚位以待");
                this.secondValue.setText("");
            }
            // The third slot uses index 2 and needs at least three entries.
            if (rank_list.size() > 2) {
                MakeFriendRankModel info = rank_list.get(2);
                imageurl = ImageUrlBuilder.buildSquareScaleUrl(info.getPortrait(), 100, 100);
                ImageLoader.displayImage(this.thirdPortrait, imageurl, ImageRequest.CacheChoice.SMALL);
                this.thirdName.setText(info.getNick());
                this.thirdValue.setText(formatLoveValue(info.getPoint()));
                this.thirdGenderIcon.setVisibility(View.VISIBLE);
                UserViewHelper.setGenderIcon(this.thirdGenderIcon, info.getGender());
                if (info.getGender() == 1) {
                    thirdHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                } else {
                    thirdHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                }
                UserViewHelper.showVerifyLabels(info.getSelectedVerifyList(), thirdFlowLayout, info.getLevel(), info.getGender());
            } else {
                this.thirdGenderIcon.setVisibility(View.GONE);
                this.thirdName.setText("虚位以待");
                this.thirdValue.setText("");
            }
            if (rank_list.size() > 3) {
                // Entries from the fourth onward go to the list. subList is a view over the sorted
                // rank_list, so rows keep the descending order; for example, 10 entries put 3 on
                // the podium and 7 rows in the list.
                final List<MakeFriendRankModel> subLinkInfos = rank_list.subList(3, rank_list.size());
                rankAdapter = new ReflectiveListAdapter<MakeFriendRankModel>(MakeFriendLinkInfoCell.class);
                listView.setAdapter(rankAdapter);
                rankAdapter.setItems(subLinkInfos);
                // Searches list rows from index 1 upward and stops at the first row whose id
                // equals the current uid. Selecting i - 1 puts the row above the user's row at the
                // top, so the user's own row appears second: overall rank 7 is list index 3, which
                // gives selection 2. Starting at 1 keeps the selection index non-negative.
                for (int i = 1; i < subLinkInfos.size(); i++) {
                    if (subLinkInfos.get(i).getId() == UserManager.getInstance().getUid()) {
                        final int finalI = i;
                        // Posted so the selection runs after the ListView has laid out the
                        // adapter's new rows.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(finalI - 1);
                            }
                        });
                        break;
                    }
                }
            }
        }
    }
}
