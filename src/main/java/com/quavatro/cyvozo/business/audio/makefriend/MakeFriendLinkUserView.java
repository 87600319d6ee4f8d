/*
 * Renders one position of the make-friend link panel. bindData either fills it from an
 * AudioLinkInfo (nickname, gender-coloured heart and divider, formatted love value, portrait, mute
 * state and a same-city label) or, when the info or its user is null, hides those parts and shows
 * the empty placeholder. The position index read from XML in onInitAttributes picks the position
 * badge in initViews and is reported back with empty-view and head clicks. Clicks on the head, the
 * info area and the empty view go through onClick into RoomVisitorAspect, while handleClick holds
 * the dispatch by view id to the LinkUserClickListener. setLinkValueText and setStatus reuse the
 * last bound info, so they need a bound user.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MakeFriendLinkUserView extends com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout implements View.OnClickListener {

    /**
     * Holds one badge per position and is indexed by linkType, so linkType must be in 0..7; a
     * larger value from XML throws ArrayIndexOutOfBoundsException in initViews.
     */
    private static int[] positionBackgrounds = new int[]{R.drawable.make_friend_position_1_bg, R.drawable.make_friend_position_2_bg,
            R.drawable.make_friend_position_3_bg, R.drawable.make_friend_position_4_bg, R.drawable.make_friend_position_5_bg,
            R.drawable.make_friend_position_6_bg, R.drawable.make_friend_position_7_bg, R.drawable.make_friend_position_8_bg};

    /**
     * Position index taken from the view's XML attribute, defaulting to 0; it is passed to
     * onEmptyViewClick and onHeadClick.
     */
    private int linkType;
    /**
     * Set through setiClickLinkUserView and called in handleClick without a null check, so it has
     * to be set before the view can be clicked.
     */
    private MakeFriendLinkUserView.LinkUserClickListener listener;
    private MakeFriendLinkUserHeadView headView;

    public interface LinkUserClickListener {
        void onEmptyViewClick(int typ);

        void onUserInfoClick(AudioLinkInfo linkInfo);

        void onHeadClick(AudioLinkInfo linkInfo, int typ);
    }

    private TextView loveValueText;
    private ImageView heartImage;
    private TextView nameText;
    private ImageView bgImage;
    private View emptyView;
    private View infoLayout;
    private TextView addressText;
    private ImageView flowerImage;
    private TextView emptyText;
    private View lineView;


    /**
     * Holds the last value given to bindData, kept even when null, so a cleared position does not
     * report the previous user on click.
     */
    private AudioLinkInfo linkInfo;

    public void setiClickLinkUserView(LinkUserClickListener iClickLinkUserView) {
        listener = iClickLinkUserView;
    }

    public MakeFriendLinkUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInitAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MakeFriendLinkUserView);
        // Reads the first attribute of the MakeFriendLinkUserView styleable; when the attribute is
        // absent the view takes position 0.
        linkType = attributes.getInt(0, 0);
        attributes.recycle();
    }

    public MakeFriendLinkUserView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.make_friend_user_layout;
    }

    @Override
    protected void initViews() {
        emptyView = findViewById(R.id.emptyView);
        bgImage = (ImageView) findViewById(R.id.makeFriendUserInfoBg);
        nameText = (TextView) findViewById(R.id.name);
        heartImage = (ImageView) findViewById(R.id.heartImg);
        loveValueText = (TextView) findViewById(R.id.makeFriendLinkValueText);
        headView = (MakeFriendLinkUserHeadView) findViewById(R.id.makeFriendLinkHeadView);
        addressText = (TextView) findViewById(R.id.userInfoAddress);
        flowerImage = (ImageView) findViewById(R.id.make_friend_link_flower);
        emptyText = (TextView) findViewById(R.id.user_layout_empty_text);
        infoLayout = findViewById(R.id.userinfoLayout);
        infoLayout.setClickable(true);
        // Relies on onInitAttributes having set linkType before initViews runs.
        headView.setPositionImage(positionBackgrounds[linkType]);
        headView.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        lineView = findViewById(R.id.userInfoLine);

    }

    /**
     * Stores the new value on the bound info before formatting it, so it throws if bindData has
     * not been given a non-null info.
     */
    public void setLinkValueText(int loveValue) {
        linkInfo.love_value = loveValue;
        loveValueText.setText(formatLoveValue(linkInfo.love_value));
    }

    /**
     * Starting the breathing effect reads the bound user's gender and so needs a bound user;
     * stopping does not touch linkInfo.
     */
    public void setStatus(boolean play) {
        if (play) {
            headView.startBreathing(linkInfo.u.gender);
        } else {
            headView.stopBreathing();
        }
    }


    public void bindData(AudioLinkInfo audioLinkInfo, String myLocation) {
        linkInfo = audioLinkInfo;
        // A null info and an info without a user both count as an empty position.
        if (audioLinkInfo == null || audioLinkInfo.u == null) {
            hideUserInfo();
            return;
        }
        emptyText.setVisibility(GONE);
        emptyView.setVisibility(View.GONE);
        bgImage.setVisibility(VISIBLE);
        infoLayout.setVisibility(VISIBLE);
        nameText.setText(audioLinkInfo.u.nick);
        // Gender 0 gets the red heart and the 0xFFFD4B64 divider; every other value gets blue.
        if (audioLinkInfo.u.gender == 0) {
            heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_red);
        } else {
            heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_blue);

        }
        if (audioLinkInfo.u.gender == 0) {
            lineView.setBackgroundColor(0xFFFD4B64);
        } else {
            lineView.setBackgroundColor(0xFF52A1FE);

        }
        loveValueText.setText(formatLoveValue(audioLinkInfo.love_value));
        headView.setImage(audioLinkInfo.u.getPortrait(), audioLinkInfo.u.gender);
        headView.setMuteState(audioLinkInfo.mute == 1);
        // The location is shown only when it matches the caller's own location, as decided in
        // updateAddress.
        updateAddress(audioLinkInfo.location, myLocation);
    }

    /**
     * Values above 10000 are shown in units of 10000 to one decimal with the 万 suffix, e.g. 25300
     * gives 2.53 and prints "2.5万"; exactly 10000 stays "10000". String.format uses the default
     * locale, so the decimal separator can differ.
     */
    private String formatLoveValue(int love_value) {
        return love_value > 10000 ? String.format("%.1f", (double) love_value / 10000.00D) + "万" : String.valueOf(love_value);
    }

    /**
     * Only visibility changes here; nameText, lineView and the label icon keep whatever they last
     * showed.
     */
    private void hideUserInfo() {
        addressText.setVisibility(GONE);
        bgImage.setVisibility(GONE);
        infoLayout.setVisibility(GONE);
        headView.hide();
        emptyText.setVisibility(VISIBLE);
        emptyView.setVisibility(VISIBLE);
    }


    /**
     * 0 hides the label icon and 1 and 2 each show their own drawable; any other value leaves the
     * icon unchanged.
     */
    public void setLabel(int lable) {

        switch (lable) {
            case 0:
                flowerImage.setBackgroundResource(0);
                flowerImage.setVisibility(GONE);
                break;
            case 1:
                flowerImage.setBackgroundResource(R.drawable.make_friend_link_one);
                flowerImage.setVisibility(VISIBLE);
                break;
            case 2:
                flowerImage.setBackgroundResource(R.drawable.make_friend_link_last_one);
                flowerImage.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * The text is hidden unless both strings are non-empty and exactly equal and the city
     * extracted from them is non-empty.
     */
    public void updateAddress(String remoteAddress, String myAddress) {
        if (StringUtils.isEmpty(remoteAddress) || StringUtils.isEmpty(myAddress)) {
            addressText.setVisibility(GONE);
            return;
        }
        if (remoteAddress.equals(myAddress)) {
            String city = extractCity(myAddress);
            if (!StringUtils.isEmpty(city)) {
                addressText.setText(city);
                addressText.setVisibility(VISIBLE);
            } else {
                addressText.setVisibility(GONE);
            }
        } else {
            addressText.setVisibility(GONE);
        }
    }

    /**
     * Takes the run of CJK ideographs that follows a comma and ends right before 市. A name longer
     * than two characters is replaced by the fixed label 同城, and no match yields the empty string.
     * For "广东省,深圳市" the result is "深圳".
     */
    public static String extractCity(String address) {
        String city = "";
        Pattern p = Pattern.compile("(?<=,)([\\u4e00-\\u9fa5]+)(?=市)");
        Matcher m = p.matcher(address);
        if (m.find()) {
            city = m.group(1);
        }
        if (city.length() > 2) {
            city = "同城";
        }
        return city;
    }

    @Override
    public void onClick(View v) {
        // The join point pairs the static onClick signature with this target and the clicked view.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The woven click body runs through the aspect's around advice
        Object[] os = {this, v, point};
        aspect.aroundOnClick(new LinkUserViewClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds the static part of the onClick execution join point. The static block runs it at
     * class load, so clickJoinPoint is set before any click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MakeFriendLinkUserView.java", MakeFriendLinkUserView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendLinkUserView", "android.view.View", "v", "", "void"), 249);
    }

    /**
     * Takes the same three values that onClick packs into its closure array. The empty view
     * reports the position, the info area reports the bound info and the head reports both;
     * linkInfo is null here for an empty position.
     */
    static final void handleClick(MakeFriendLinkUserView userView, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.emptyView:
                userView.listener.onEmptyViewClick(userView.linkType);
                break;
            case R.id.userinfoLayout:
                userView.listener.onUserInfoClick(userView.linkInfo);
                break;
            case R.id.makeFriendLinkHeadView:
                userView.listener.onHeadClick(userView.linkInfo, userView.linkType);
                break;
            default:
                break;
        }
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }
}
