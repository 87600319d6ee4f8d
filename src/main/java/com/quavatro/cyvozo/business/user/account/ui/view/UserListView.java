/*
 * Shows a user's fans list or following list, chosen by the view parameter's type, with a title
 * bar and an optional search row above an embedded FriendsView. onLoad inflates the layout, parses
 * the user id from the view parameter to decide whether the list is the current user's own, and
 * reveals the search row only for the user's own following list. The list itself is handled by
 * FriendsView, which receives the same view parameter and gets the load, ready and release calls
 * forwarded from this view. onShow sets the title and, for the fans list, a subtitle action that
 * opens a web page.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.follow.presenter.FollowContract;
import com.quavatro.cyvozo.business.user.follow.presenter.FollowPresenter;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcFollowSearch;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class UserListView extends CyvoZoBaseView implements View.OnClickListener, FollowContract.View2 {
    /**
     * True only when the uid in the view parameter equals the logged-in user's uid; it controls
     * whether the search row can appear.
     */
    private boolean isSelf = false;
    private FollowPresenter followPresenter;
    /**
     * Compared against "type_fans" and "type_follows"; any other value leaves the search row
     * hidden and the title unset.
     */
    private String listType;
    private GlobalTitleBar titleBar;
    private View lineView;
    private ImageView addButton;
    private TextView addText;
    private RelativeLayout searchContainer;
    private FriendsView friendsView;
    /**
     * The link opened by the fans subtitle click; nothing happens on that click while it is blank.
     */
    private String url;


    public UserListView(Context context) {
        super(context);
    }


    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.user_list);


        this.titleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        // Back closes the hosting activity, so the context must be a CyvoZoBaseActivity or the
        // cast fails.
        this.titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        this.titleBar.setVisibleTitleBarView(View.GONE);

        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);

        addText = (TextView) findViewById(R.id.tv_add);
        addText.setOnClickListener(this);

        lineView = findViewById(R.id.line);

        followPresenter = new FollowPresenter(this);
        listType = getViewParam().type;

        // The view parameter's data must be a non-null decimal user id; any other text makes
        // parseInt throw NumberFormatException and the load stops here.
        int id = Integer.parseInt(getViewParam().data.toString());
        isSelf = UserManager.getInstance().getUid() == id;

        searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        searchContainer.setOnClickListener(this);
        // Hidden by default so that only the case checked below shows it. For example, the user's
        // own fans list and another user's following list both keep it hidden.
        searchContainer.setVisibility(View.GONE);

        if (isSelf && !"type_fans".equals(listType)) {
            if ("type_follows".equals(listType)) {
                searchContainer.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }
        }

        friendsView = (FriendsView) findViewById(R.id.friends_view);
        // FriendsView must get the parameter before its onLoad, so it loads the same list type and
        // uid as this view.
        friendsView.setViewParam(getViewParam());
        friendsView.onLoad();
    }


    @Override
    public void markReady() {
        super.markReady();
        // Forwarded so that the embedded list starts its own loading at the moment this view is
        // ready.
        friendsView.markReady();
    }


    @Override
    public void onShow() {
        super.onShow();
        // Runs on every show, so the title and subtitle listener are set again each time the view
        // comes back.
        if ("type_fans".equals(listType)) {
            titleBar.setTitle(AppContexts.getString4(R.string.userhome_fans));
            titleBar.setStyle(2);
            titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
                @Override
                public void onSubTitleClick() {
                    if (!StringUtils.isBlank(url)) {
                        final WebKitParam params = new WebKitParam(AppContexts.getString4(R.string.fans_enter_skip), url);
                        InKeWebActivity.openLink(getContext(), params);
                    }

                }
            });
        } else if ("type_follows".equals(listType)) {
            titleBar.setTitle(AppContexts.getString4(R.string.userhome_followings));
            titleBar.setStyle(2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the add icon and its label send the same tracking event, then open search with
            // the "ucfollow" source tag.
            case R.id.iv_add:
            case R.id.tv_add:
                hasData();
                DMGT.openSearch(getContext(), "", "ucfollow");
                break;
            case R.id.search_container:
                DMGT.openFollowList(getContext(), "");
                break;
        }
    }

    /**
     * Despite its name, this only builds and sends one tracking event and returns nothing.
     */
    private void hasData() {
        TrackUcFollowSearch track = new TrackUcFollowSearch();
        Trackers.sendTrackData(track);
    }


    @Override
    public void onRelease() {
        super.onRelease();
        // Guarded because release can run when onLoad never assigned the embedded view.
        if (friendsView != null) {
            friendsView.onRelease();
        }
    }


}
