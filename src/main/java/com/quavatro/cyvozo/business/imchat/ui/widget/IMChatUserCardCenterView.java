/*
 * Fills a chat business card with another user's profile. setCardInfo requests that user's info by
 * numeric id. On a successful response, the callback stores the UserModel, sets portrait, gender
 * icon and label, display name and verify tags, then asks AlbumPresenter for the user's album. The
 * album callback maps items to picture URLs and hands them to setAlbum, which keeps at most four,
 * shows the album layout and loads one thumbnail per URL. The stored user and URL list are shared
 * with onClick, and both keep their defaults until their requests return.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageBusinessCardContent;
import com.quavatro.cyvozo.business.imchat.entity.ChatUser;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.business.user.album.view.AlbumViewStub;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPhotoClick;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

/**
 * 私聊界面,用户名片布局.
 */
public class IMChatUserCardCenterView extends CustomBaseViewLinear implements View.OnClickListener {


    private UserHeadView headView;
    private LinearLayout levelLayout;
    private ImageView genderImage;
    private TextView nameText;
    private View cardTop;
    private View roomView;
    /**
     * Made visible by setAlbum once at least one picture URL arrives, while noAlbumLayout is
     * hidden; an empty list leaves both layouts as they are.
     */
    private RelativeLayout hasAlbumLayout;
    private RelativeLayout noAlbumLayout;
    private LinearLayout albumLayout;
    private ImageView hasAlbumImage;
    private SimpleDraweeView albumImage1;
    private SimpleDraweeView albumImage2;
    private SimpleDraweeView albumImage3;
    private SimpleDraweeView albumImage4;
    private TextView genderText;
    /**
     * Set only by a successful user-info response and null before that, so the card-top click
     * checks it before opening a home page.
     */
    private UserModel user;
    /**
     * Starts empty and is replaced by the list passed to setAlbum, already cut to four entries;
     * thumbnail n loads entry n - 1, and a preview receives the whole list.
     */
    private ArrayList<String> albumUrls = new ArrayList<>();
    private LinearLayout flowLayout;

    public IMChatUserCardCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imchat_layout_user_card_center;
    }

    @Override
    protected void initViews() {
        roomView = findViewById(R.id.room_view);
        hasAlbumLayout = (RelativeLayout) findViewById(R.id.layout_has_album);
        noAlbumLayout = (RelativeLayout) findViewById(R.id.layout_no_album);
        cardTop = findViewById(R.id.card_top);
        headView = (UserHeadView) findViewById(R.id.img_user_portrait);
        levelLayout = (LinearLayout) findViewById(R.id.user_level_layout);
        genderImage = (ImageView) findViewById(R.id.img_gender);
        nameText = (TextView) findViewById(R.id.tv_item_name);
        genderText = (TextView) findViewById(R.id.txt_gender);
        flowLayout = (LinearLayout) findViewById(R.id.flowlayout);
        initAlbumViews();
        // Both go through onClick, which also handles the four thumbnails registered in
        // initAlbumViews.
        cardTop.setOnClickListener(this);
        roomView.setOnClickListener(this);
    }

    /**
     * cardInfo is not read. Only the chat user's id is used, parsed from its string form, so a
     * non-numeric id throws NumberFormatException before any request is made. The result arrives
     * in userInfoCallback.
     */
    public void setCardInfo(IMChatMessageBusinessCardContent cardInfo, ChatUser user) {
        UserInfoCtrl.getUserInfo(userInfoCallback, Integer.parseInt(user.getId()))
                .subscribe(new DefaultSubscriber("IMChatUserCardCenterView getUserInfo()"));
    }

    private void initAlbumViews() {
        DisplayMetrics dm = AppContexts.getDisplayMetrics2();
        // Space for four thumbnails is the screen width minus 45 dp and 12 dp, the latter matching
        // the three 4 dp gaps set below. With a 1080 px screen where those come to 135 and 36 px,
        // width is 909.
        int width = dm.widthPixels - DensityUtils.dip2px(context, 45) - DensityUtils.dip2px(context, 12);
        // Integer division, so 909 / 4 gives 227 px per square thumbnail, with up to 3 px of the
        // row left over.
        int imageWidth = width / 4;
        albumLayout = (LinearLayout) findViewById(R.id.layout_album);
        hasAlbumImage = (ImageView) findViewById(R.id.card_has_album_iv);
        albumImage1 = (SimpleDraweeView) findViewById(R.id.iv_user_album_1);
        albumImage2 = (SimpleDraweeView) findViewById(R.id.iv_user_album_2);
        albumImage3 = (SimpleDraweeView) findViewById(R.id.iv_user_album_3);
        albumImage4 = (SimpleDraweeView) findViewById(R.id.iv_user_album_4);
        // Each thumbnail is forced square at imageWidth; the cast requires the thumbnails to sit
        // directly in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) albumImage1.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        albumImage1.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) albumImage2.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        // Only thumbnails 2 to 4 get a left gap, so the first one sits flush with the row start.
        params.leftMargin = DensityUtils.dip2px(context, 4);
        albumImage2.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) albumImage3.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        params.leftMargin = DensityUtils.dip2px(context, 4);
        albumImage3.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) albumImage4.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        params.leftMargin = DensityUtils.dip2px(context, 4);
        albumImage4.setLayoutParams(params);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hasAlbumImage.getLayoutParams();
        // The album background grows with the thumbnail row: for example 227 px plus 98 dp, which
        // is 227 + 294 = 521 px where 98 dp comes to 294 px.
        layoutParams.height = imageWidth + DensityUtils.dip2px(context, 98);
        hasAlbumImage.setLayoutParams(layoutParams);

        // Clicks are dispatched by id in onClick, and thumbnails that are not visible are filtered
        // out there.
        albumImage1.setOnClickListener(this);
        albumImage2.setOnClickListener(this);
        albumImage3.setOnClickListener(this);
        albumImage4.setOnClickListener(this);
    }

    /**
     * Mutates the caller's list: entries past the fourth are removed from the end backwards, so a
     * 6-item list loses indices 5 then 4 and keeps its first 4. The trimmed list itself becomes
     * albumUrls. An empty list returns without touching either layout.
     */
    public void setAlbum(ArrayList<String> albumItems) {
        if (albumItems.size() > 0) {
            if (albumItems.size() > 4) {
                for (int i = albumItems.size() - 1; i > 3; i--) {
                    albumItems.remove(i);
                }
            }
            albumUrls = albumItems;
            this.hasAlbumLayout.setVisibility(View.VISIBLE);
            noAlbumLayout.setVisibility(View.GONE);
            // The count picks how many thumbnails are shown and loaded, in order; after trimming,
            // the default branch only sees exactly 4. Unused slots are set to GONE so they take no
            // room in the row.
            switch (albumItems.size()) {
                case 1:
                    albumImage1.setVisibility(View.VISIBLE);
                    albumImage2.setVisibility(View.GONE);
                    albumImage3.setVisibility(View.GONE);
                    albumImage4.setVisibility(View.GONE);
                    loadAlbumImage(1);
                    break;
                case 2:
                    albumImage1.setVisibility(View.VISIBLE);
                    albumImage2.setVisibility(View.VISIBLE);
                    albumImage3.setVisibility(View.GONE);
                    albumImage4.setVisibility(View.GONE);
                    loadAlbumImage(1);
                    loadAlbumImage(2);
                    break;
                case 3:
                    albumImage1.setVisibility(View.VISIBLE);
                    albumImage2.setVisibility(View.VISIBLE);
                    albumImage3.setVisibility(View.VISIBLE);
                    albumImage4.setVisibility(View.GONE);
                    loadAlbumImage(1);
                    loadAlbumImage(2);
                    loadAlbumImage(3);
                    break;
                default:
                    albumImage1.setVisibility(View.VISIBLE);
                    albumImage2.setVisibility(View.VISIBLE);
                    albumImage3.setVisibility(View.VISIBLE);
                    albumImage4.setVisibility(View.VISIBLE);
                    loadAlbumImage(1);
                    loadAlbumImage(2);
                    loadAlbumImage(3);
                    loadAlbumImage(4);
                    break;
            }

        }
    }

    /**
     * n is 1-based and reads albumUrls at n - 1, so it must not exceed the list size; values
     * outside 1 to 4 do nothing. Each load requests 76 by 76 dp, with the small default head as
     * placeholder.
     */
    private void loadAlbumImage(int n) {
        switch (n) {
            case 1:
                if (albumImage1 != null) {
                    PortraitLoader.loadPicWithDpSize(albumUrls.get(0), albumImage1, R.drawable.default_head_small, 76, 76);
                }
                break;
            case 2:
                if (albumImage2 != null) {
                    PortraitLoader.loadPicWithDpSize(albumUrls.get(1), albumImage2, R.drawable.default_head_small, 76, 76);
                }
                break;
            case 3:
                if (albumImage3 != null) {
                    PortraitLoader.loadPicWithDpSize(albumUrls.get(2), albumImage3, R.drawable.default_head_small, 76, 76);
                }
                break;
            case 4:
                if (albumImage4 != null) {
                    PortraitLoader.loadPicWithDpSize(albumUrls.get(3), albumImage4, R.drawable.default_head_small, 76, 76);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any navigation or tracking happens.
        if (ClickFilter.isFastClick(v)) return;
        switch (v.getId()) {
            case R.id.card_top:
                // user is null until the info request succeeds, and ids of 0 or below are ignored.
                if (user != null && user.id > 0) {
                    DMGT.openUserHomePage(getContext(), user.id);
                }
                break;
            case R.id.iv_user_album_1:
                // The visibility check keeps a tap on an unused slot from previewing an index that
                // albumUrls does not hold.
                if (albumImage1.getVisibility() == View.VISIBLE) {
                    previewAlbumPhoto(0);
                }
                break;
            case R.id.iv_user_album_2:
                if (albumImage2.getVisibility() == View.VISIBLE) {
                    previewAlbumPhoto(1);
                }
                break;
            case R.id.iv_user_album_3:
                if (albumImage3.getVisibility() == View.VISIBLE) {
                    previewAlbumPhoto(2);
                }
                break;
            case R.id.iv_user_album_4:
                if (albumImage4.getVisibility() == View.VISIBLE) {
                    previewAlbumPhoto(3);
                }
                break;
        }
    }


    /**
     * Opens the preview on the full albumUrls list starting at position, in the preview type, with
     * the card user's id. It then records a photo-click event whose entry is the message page.
     */
    private void previewAlbumPhoto(int position) {
        DMGT.openPhotoPreview(getContext(), albumUrls, position, "type_preview", user.id);
        TrackPhotoClick trackPhotoClick = new TrackPhotoClick();
        trackPhotoClick.enter = "msg_page";
        Trackers.sendTrackData(trackPhotoClick);
    }

    /**
     * The generic HttpCallback is used raw, so onSuccess casts the response to the bean type
     * before handling it.
     */
    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleResponse((BeanResponse<UserResultModel>) response);
        }

        // A failed request leaves the card as it was, with user still null and no album requested.
        @Override
        public void onFail(int code, String msg) {

        }

        public void handleResponse(BeanResponse<UserResultModel> rsp) {
            // A null response or null data ends handling silently; only a response that also
            // reports success updates the view.
            if (rsp == null || rsp.getData() == null) {
                return;
            }
            UserResultModel model = rsp.getData();
            if (model == null) return;
            if (rsp.isSuccess()) {
                user = model.user;
                headView.setPortrait(user.portrait,user.head_frame_url);
                if (genderImage != null) {
                    UserViewHelper.setGenderIcon(genderImage, user.gender);
                    // Gender 1 shows 男, and every other value shows 女.
                    switch (user.gender) {
                        case 1:
                            genderText.setText("男");
                            break;
                        default:
                            genderText.setText("女");
                            break;
                    }
                }
                // The name is computed by the helper from both nick and id rather than taken from
                // nick directly.
                String username = UserViewHelper.getDisplayNickName(user.nick, user.id);
                if (nameText != null) {
                    nameText.setTextColor(AppContexts.getResources2().getColor(R.color.inke_color_100));
                    nameText.setText(username);
                }
                UserViewHelper.setVerifyTags(user.getSelectedVerifyList(), flowLayout, user.level,user.gender);
                // The album is requested only after the user arrives, so user.id is already set
                // when a thumbnail preview needs it.
                loadAlbum(user.id);
            }
        }
    };

    /**
     * Builds a new presenter on each call. Its view stub receives the loaded items, maps them in
     * order to their pic URLs and passes the list to setAlbum. The false flag is passed through to
     * loadAlbum unchanged.
     */
    private void loadAlbum(int id) {
        AlbumPresenter presenter = new AlbumPresenter(new AlbumViewStub() {
            @Override
            public void onAlbumLoaded(ArrayList<AlbumItem> albumItems) {
                ArrayList<String> imgUrls = new ArrayList<>();
                for (AlbumItem albumItem : albumItems) {
                    imgUrls.add(albumItem.pic);
                }
                setAlbum(imgUrls);
            }
        });
        presenter.loadAlbum(id, false);
    }


}
