/*
 * Draws the podium header of a gift contributor list: ranks one, two and three, each with avatar,
 * name, gender, coin count, heart and tag row. setData stores the ranked list and the hide-tip
 * state, then renderContributions fills each slot by index 0, 1 and 2. Tapping a slot opens that
 * contributor's room through GiftContributorShareUtils, using the same stored list. initViews must
 * have bound the child views before setData, setHideTipVisibility or renderContributions run,
 * since those methods use the fields without null checks.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.newcontributor.gift.GiftContributorShareUtils;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.util.ArrayList;

public class GiftNormalContributorHeader extends CustomBaseViewLinear {
    private GiftContributorListModel  contributorListModel;
    /**
     * Ranked contributors, with index 0 as rank one. The click listeners read it at tap time, so
     * they always use the last list passed to setData.
     */
    private ArrayList<GiftContributorModel> contributorList;

    /**
     * Visible only when the viewer is the host and the list model's open_all equals 1. Both
     * setData and setHideTipVisibility apply this rule.
     */
    private View                      hostHideTipLayout;
    private LinearLayout              topTwoStatusLayout;
    private LinearLayout              topThreeStatusLayout;

    private LinearLayout              topOneStatusLayout;
    private SimpleDraweeView          topOneAvatar;
    private TextView                  topOneName;


    private ImageView                 topOneGender;
    private ImageView                 topOneLevelIcon;
    private ImageView                 topOneDignitaryIcon;

    private SimpleDraweeView          topTwoAvatar;
    private TextView                  topTwoName;
    private ImageView                 topTwoGender;

    private ImageView                 topTwoDignitaryIcon;

    private SimpleDraweeView          topThreeAvatar;
    private TextView                  topThreeName;
    private ImageView                 topThreeGender;

    private ImageView                 topThreeDignitaryIcon;

    /**
     * Holds whichever value the type constructor or setType gave it, or 0 when neither was used.
     */
    private int headerType;

    /**
     * For every rank, renderContributions sets the mosaic and name-seize views to GONE in both
     * branches. The secret icon is shown only for an entry whose hide equals 1.
     */
    private View topOneMosaic;
    private ImageView topOneSecretIcon;
    private TextView topOneNameSeize;
    private View topTwoMosaic;
    private ImageView topTwoSecretIcon;
    private TextView topTwoNameSeize;
    private View topThreeMosaic;
    private ImageView topThreeSecretIcon;
    private TextView topThreeNameSeize;

    /**
     * Each heart takes a blue background when its contributor's gender is 1 and a red one for any
     * other value.
     */
    private ImageView heartLv1Icon;
    private ImageView heartLv2Icon;
    private ImageView heartLv3Icon;

    /**
     * These use the italic typeface loaded in initViews and show the contribution through
     * MakeFriendLoveValueListDialog.formatLoveValue.
     */
    private TextView topOneCoinCount;
    private TextView topTwoCoinCount;
    private TextView topThreeCoinCount;

    private TextView topOneStats;
    private TextView topTwoStats;
    private TextView topThreeStats;

    /**
     * Containers that UserViewHelper.setVerifyTags fills from the user's selected verify list,
     * level and gender.
     */
    private LinearLayout flowLayoutOne;
    private LinearLayout flowLayoutTwo;
    private LinearLayout flowLayoutThree;

    /**
     * headerType keeps its default of 0 unless setType is called later.
     */
    public GiftNormalContributorHeader(Context context) {
        super(context);

    }

    public void setType(int headerType) {
        this.headerType = headerType;
    }

    /**
     * Sets headerType only after super(context) returns.
     */
    public GiftNormalContributorHeader(Context context, int type) {
        super(context);
        this.headerType = type;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_new_normal_contributor_header;
    }

    /**
     * Looks up every child of gift_new_normal_contributor_header, wires the three tap targets and
     * sets the coin typeface. The id names do not follow a single pattern: the rank one and rank
     * three avatars use the gift_new_contributor prefix, while most other views use
     * gift_contributor.
     */
    @Override
    protected void initViews() {
        hostHideTipLayout = findViewById(R.id.host_hide_tip_layout);

        topTwoStatusLayout = (LinearLayout) findViewById(R.id.gift_contributor_two_status_llyt);

        topThreeStatusLayout = (LinearLayout) findViewById(R.id.gift_contributor_three_status_llyt);

        topOneStatusLayout = (LinearLayout) findViewById(R.id.gift_contributor_one_status_llyt);

        topTwoAvatar = (SimpleDraweeView) findViewById(R.id.gift_contributor_top_two_img);

        topOneAvatar = (SimpleDraweeView) findViewById(R.id.gift_new_contributor_top_one_img);

        topThreeAvatar = (SimpleDraweeView) findViewById(R.id.gift_new_contributor_top_three_img);

        topOneName = (TextView) findViewById(R.id.gift_contributor_top_one_name_tv);

        topTwoName = (TextView) findViewById(R.id.gift_contributor_top_two_name_tv);

        topThreeName = (TextView) findViewById(R.id.gift_contributor_top_three_name_tv);


        topOneGender = (ImageView) findViewById(R.id.gift_contributor_top_one_gender_iv);
        topTwoGender = (ImageView) findViewById(R.id.gift_contributor_top_two_gender_iv);
        topThreeGender = (ImageView) findViewById(R.id.gift_contributor_top_three_gender_iv);

        topOneLevelIcon = (ImageView) findViewById(R.id.gift_contributor_top_one_level_iv);

        topOneDignitaryIcon = (ImageView) findViewById(R.id.gift_contributor_top_one_dignitary_iv);
        topTwoDignitaryIcon = (ImageView) findViewById(R.id.gift_contributor_top_two_dignitary_iv);
        topThreeDignitaryIcon = (ImageView) findViewById(R.id.gift_contributor_top_three_dignitary_iv);

        topTwoCoinCount = (TextView) findViewById(R.id.gift_contributor_top_two_coin_count_tv);
        heartLv2Icon = (ImageView) findViewById(R.id.iv_gender_heart_lv2);

        topThreeCoinCount = (TextView) findViewById(R.id.gift_contributor_top_three_coin_count_tv);

        topOneCoinCount = (TextView) findViewById(R.id.gift_contributor_top_one_coin_count_tv);
        heartLv1Icon = (ImageView) findViewById(R.id.iv_gender_heart_lv1);
        heartLv3Icon = (ImageView) findViewById(R.id.iv_gender_heart_lv3);

        // 状态
        topOneStats = (TextView) findViewById(R.id.gift_contributor_top_one_stats_tv);
        // The status text views are bound here, but renderContributions never sets their text. It
        // only hides their parent status layouts.
        topTwoStats = (TextView) findViewById(R.id.gift_contributor_top_two_stats_tv);
        topThreeStats = (TextView) findViewById(R.id.gift_contributor_top_three_stats_tv);

        // 马赛克
        topThreeMosaic = findViewById(R.id.gift_contributor_top_three_mosaic_iv);
        // The mosaic views are bound as plain Views because only their visibility is changed.
        topOneMosaic = findViewById(R.id.gift_contributor_top_one_mosaic_iv);
        topTwoMosaic = findViewById(R.id.gift_contributor_top_two_mosaic_iv);

        topOneSecretIcon = (ImageView) findViewById(R.id.gift_new_contributor_top_one_secret_iv);
        topTwoSecretIcon = (ImageView) findViewById(R.id.gift_new_contributor_top_two_secret_iv);
        topThreeSecretIcon = (ImageView) findViewById(R.id.gift_new_contributor_top_three_secret_iv);

        topOneNameSeize = (TextView) findViewById(R.id.gift_contributor_top_one_name_seize_tv);
        topTwoNameSeize = (TextView) findViewById(R.id.gift_contributor_top_two_name_seize_tv);
        topThreeNameSeize = (TextView) findViewById(R.id.gift_contributor_top_three_name_seize_tv);

        // 点击事件
        findViewById(R.id.gift_contributor_top_two_item_llyt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ClickFilter.isFastClick flags this tap as a rapid repeat on
                // the same view, so a double tap opens at most one room.
                if (ClickFilter.isFastClick(v))
                    return;
                // The size check guards index 1. If the list has fewer than two entries, or none
                // has been set, tapping rank two does nothing.
                if (contributorList != null && contributorList.size() >= 2) {
                    GiftContributorShareUtils.openUserRoom(context, contributorList.get(1));
                }
            }
        });
        // Rank one needs at least one entry. The list is read when the tap happens, not when the
        // listener is created.
        findViewById(R.id.gift_contributor_top_one_item_llyt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v))
                    return;
                if (contributorList != null && contributorList.size() >= 1) {
                    GiftContributorShareUtils.openUserRoom(context, contributorList.get(0));
                }
            }
        });

        findViewById(R.id.gift_contributor_top_three_item_llyt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v))
                    return;
                // Rank three needs three entries, so it stays inert for a two-person list.
                if (contributorList != null && contributorList.size() >= 3) {
                    GiftContributorShareUtils.openUserRoom(context, contributorList.get(2));
                }
            }
        });

        // The font comes from the app assets through TypefaceCache and is applied to all three
        // coin counts together.
        Typeface typeface = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
        topOneCoinCount.setTypeface(typeface);
        topTwoCoinCount.setTypeface(typeface);
        topThreeCoinCount.setTypeface(typeface);

        flowLayoutOne = (LinearLayout) findViewById(R.id.flowlayout_one);
        flowLayoutTwo = (LinearLayout) findViewById(R.id.flowlayout_two);
        flowLayoutThree = (LinearLayout) findViewById(R.id.flowlayout_three);

    }

    /**
     * The list is stored before the null check. With a null contributor, taps therefore use the
     * new list, while the hide tip and slots keep their previous look. Example: ishost true and
     * open_all 1 shows the tip, and open_all 0 hides it.
     */
    public void setData(boolean ishost, GiftContributorListModel contributor, ArrayList<GiftContributorModel> contributorModels) {
        this.contributorListModel = contributor;
        this.contributorList = contributorModels;
        if (contributor != null) {
            if (ishost && contributor.open_all == 1) {
                hostHideTipLayout.setVisibility(View.VISIBLE);
            } else {
                hostHideTipLayout.setVisibility(View.GONE);
            }
            renderContributions(contributorModels);

        }
    }

    /**
     * Applies the same hide-tip rule as setData without redrawing the slots. Example: ishost false
     * hides the tip even when isOpenAll is 1.
     */
    public void setHideTipVisibility(boolean ishost, int isOpenAll) {

        if (ishost && isOpenAll == 1) {
            hostHideTipLayout.setVisibility(View.VISIBLE);
        } else {
            hostHideTipLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills slot n from list index n-1. A null or empty list returns at once, leaving whatever the
     * previous render drew.
     */
    private void renderContributions(ArrayList<GiftContributorModel> contributorModels) {

        if (contributorModels == null || contributorModels.size() == 0) {
            return;
        }

        GiftContributorModel giftTopOneContributorModel = contributorModels.get(0);
        // A null entry at index 0 leaves rank one exactly as it was. The lower ranks are still
        // processed.
        if (giftTopOneContributorModel != null) {
            // With a null user, avatar, name, gender, coins, heart and tags are not refreshed, but
            // the hide branch below still sets visibility.
            if (giftTopOneContributorModel.user != null) {
                loadAvatar(giftTopOneContributorModel.user.getPortrait(), topOneAvatar, 50, 50);
                topOneName.setText(UserViewHelper.getDisplayNickName(giftTopOneContributorModel.user.nick, giftTopOneContributorModel.user.id));
                UserViewHelper.setGenderIcon(topOneGender, giftTopOneContributorModel.user.gender);
                topOneCoinCount.setText(MakeFriendLoveValueListDialog.formatLoveValue(giftTopOneContributorModel.contribution));
                // Example: gender 1 gives the blue heart. Gender 0, 2 or any other value gives the
                // red heart.
                if (giftTopOneContributorModel.user.gender == 1) {
                    heartLv1Icon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                } else {
                    heartLv1Icon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                }
               UserViewHelper.setVerifyTags(giftTopOneContributorModel.user.getSelectedVerifyList(), flowLayoutOne, giftTopOneContributorModel.user.level, giftTopOneContributorModel.user.gender);
            }

            // A hidden contributor shows only the secret icon in place of avatar, gender, level,
            // dignitary and name. The coin count and heart are not touched here, so the amount
            // stays on screen.
            if (giftTopOneContributorModel.hide == 1) {
                topOneMosaic.setVisibility(View.GONE);
                topOneSecretIcon.setVisibility(View.VISIBLE);

                topOneAvatar.setVisibility(View.GONE);
                topOneGender.setVisibility(View.GONE);
                topOneLevelIcon.setVisibility(View.GONE);
                topOneDignitaryIcon.setVisibility(View.GONE);
                topOneName.setVisibility(View.GONE);
                topOneNameSeize.setVisibility(View.GONE);
                topOneStatusLayout.setVisibility(View.GONE);

            } else {
                // The status layout and level icon end up GONE in both branches. Rank one is the
                // only rank that controls a level icon.
                topOneStatusLayout.setVisibility(View.GONE);

                topOneMosaic.setVisibility(View.GONE);
                topOneSecretIcon.setVisibility(View.GONE);

                topOneAvatar.setVisibility(View.VISIBLE);
                topOneGender.setVisibility(View.VISIBLE);
                topOneLevelIcon.setVisibility(View.GONE);
                topOneName.setVisibility(View.VISIBLE);
                topOneNameSeize.setVisibility(View.GONE);

                // In this branch the dignitary icon's visibility is not set directly. It is left
                // to setPrivilegeIcon, which gets the entry's privilege_info.
                UserViewHelper.setPrivilegeIcon(topOneDignitaryIcon, giftTopOneContributorModel.privilege_info);
            }

        }

        // Rank three is nested inside rank two, so it is drawn only when rank two exists. With
        // fewer entries, the avatar, name and coin count of the missing slots are cleared.
        if (contributorModels.size() > 1) {

            // This runs only when at least two entries exist.
            GiftContributorModel giftTopTwoContributorModel = contributorModels.get(1);
            if (giftTopTwoContributorModel != null) {
                if (giftTopTwoContributorModel.user != null) {
                    loadAvatar(giftTopTwoContributorModel.user.getPortrait(), topTwoAvatar, 50, 50);
                    topTwoName.setText(UserViewHelper.getDisplayNickName(giftTopTwoContributorModel.user.nick, giftTopTwoContributorModel.user.id));
                    UserViewHelper.setGenderIcon(topTwoGender, giftTopTwoContributorModel.user.gender);
                    topTwoCoinCount.setText(MakeFriendLoveValueListDialog.formatLoveValue(giftTopTwoContributorModel.contribution));
                    if (giftTopTwoContributorModel.user.gender == 1) {
                        heartLv2Icon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                    } else {
                        heartLv2Icon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                    }
                    UserViewHelper.setVerifyTags(giftTopTwoContributorModel.user.getSelectedVerifyList(), flowLayoutTwo, giftTopTwoContributorModel.user.level, giftTopTwoContributorModel.user.gender);
                }

                // Same hide rule as rank one, without a level icon. Only the secret icon stays
                // visible among the identity views.
                if (giftTopTwoContributorModel.hide == 1) {
                    topTwoMosaic.setVisibility(View.GONE);
                    topTwoSecretIcon.setVisibility(View.VISIBLE);

                    topTwoAvatar.setVisibility(View.GONE);
                    topTwoGender.setVisibility(View.GONE);
                    topTwoDignitaryIcon.setVisibility(View.GONE);
                    topTwoName.setVisibility(View.GONE);
                    topTwoNameSeize.setVisibility(View.GONE);
                    topTwoStatusLayout.setVisibility(View.GONE);

                } else {
                    // A visible contributor gets avatar, gender and name shown. The mosaic, secret
                    // and name-seize views stay hidden.
                    topTwoStatusLayout.setVisibility(View.GONE);

                    topTwoName.setVisibility(View.VISIBLE);
                    topTwoMosaic.setVisibility(View.GONE);
                    topTwoSecretIcon.setVisibility(View.GONE);
                    topTwoAvatar.setVisibility(View.VISIBLE);
                    topTwoGender.setVisibility(View.VISIBLE);
                    topTwoNameSeize.setVisibility(View.GONE);

                    UserViewHelper.setPrivilegeIcon(topTwoDignitaryIcon, giftTopTwoContributorModel.privilege_info);
                }

            }
            // Example: a list of three or more fills rank three from index 2. A list of exactly
            // two takes the else branch.
            if (contributorModels.size() > 2) {
                GiftContributorModel giftTopThreeContributorModel = contributorModels.get(2);
                if (giftTopThreeContributorModel != null) {
                    if (giftTopThreeContributorModel.user != null) {
                        loadAvatar(giftTopThreeContributorModel.user.getPortrait(), topThreeAvatar, 50, 50);
                        topThreeName.setText(UserViewHelper.getDisplayNickName(giftTopThreeContributorModel.user.nick, giftTopThreeContributorModel.user.id));
                        UserViewHelper.setGenderIcon(topThreeGender, giftTopThreeContributorModel.user.gender);
                        topThreeCoinCount.setText(MakeFriendLoveValueListDialog.formatLoveValue(giftTopThreeContributorModel.contribution));
                        if (giftTopThreeContributorModel.user.gender == 1) {
                            heartLv3Icon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                        } else {
                            heartLv3Icon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                        }
                        UserViewHelper.setVerifyTags(giftTopThreeContributorModel.user.getSelectedVerifyList(), flowLayoutThree, giftTopThreeContributorModel.user.level, giftTopThreeContributorModel.user.gender);
                    }

                    // The hide rule for rank three matches ranks one and two. The secret icon
                    // replaces name, avatar, gender and dignitary.
                    if (giftTopThreeContributorModel.hide == 1) {
                        topThreeStatusLayout.setVisibility(View.GONE);

                        topThreeName.setVisibility(View.GONE);
                        topThreeMosaic.setVisibility(View.GONE);
                        topThreeSecretIcon.setVisibility(View.VISIBLE);
                        topThreeAvatar.setVisibility(View.GONE);
                        topThreeGender.setVisibility(View.GONE);
                        topThreeDignitaryIcon.setVisibility(View.GONE);
                        topThreeNameSeize.setVisibility(View.GONE);

                    } else {
                        // The status layout is hidden in both branches, as for the other ranks.
                        topThreeStatusLayout.setVisibility(View.GONE);

                        topThreeName.setVisibility(View.VISIBLE);
                        topThreeMosaic.setVisibility(View.GONE);
                        topThreeSecretIcon.setVisibility(View.GONE);

                        topThreeAvatar.setVisibility(View.VISIBLE);
                        topThreeGender.setVisibility(View.VISIBLE);
                        topThreeNameSeize.setVisibility(View.GONE);


                        // The privilege icon is set only for a visible entry. A hidden entry has
                        // its dignitary icon forced to GONE instead.
                        UserViewHelper.setPrivilegeIcon(topThreeDignitaryIcon, giftTopThreeContributorModel.privilege_info);
                    }

                }
            } else {
                // clearSlot resets only the image, name and coin text. Gender, heart, tags and
                // visibility flags keep whatever the last render set for that rank.
                clearSlot(topThreeAvatar, topThreeName, topThreeCoinCount);
            }
        } else {
            // Example: a one-entry list clears ranks two and three, while rank one is drawn from
            // index 0.
            clearSlot(topTwoAvatar, topTwoName, topTwoCoinCount);
            clearSlot(topThreeAvatar, topThreeName, topThreeCoinCount);
        }

    }

    /**
     * Blanks one rank's avatar, name and coin count.
     */
    private void clearSlot(SimpleDraweeView avatar, TextView name, TextView coinCount) {
        // The cast picks the Uri overload of setImageURI for a null argument, which would
        // otherwise be ambiguous between overloads.
        avatar.setImageURI((Uri) null);
        name.setText("");
        coinCount.setText("");
    }

    /**
     * Every rank calls this with 50 by 50 dp. Because it is protected, a subclass can override it
     * to change how all three avatars load.
     */
    protected void loadAvatar(String portrait, SimpleDraweeView headImg, int widtDp, int heightDp) {

        PortraitLoader.loadPicWithDpSize(portrait, headImg, 0, widtDp, heightDp);
    }

}
