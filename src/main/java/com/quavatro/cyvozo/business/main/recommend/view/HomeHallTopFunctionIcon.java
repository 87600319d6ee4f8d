/*
 * A clickable tile that shows one sub-tab's icon and title. setData must run before any click or
 * isSameCityTab call, because both read the stored tab entity without a null check. A click
 * branches on the tab id. "more" opens a dialog placed by the tile's screen y and the container
 * height. "samecity", "theme", "prime" and "web" each open their own screen. Every non-"more"
 * click is tracked and, from position 5 up, also records the tab key and flags the tab manager for
 * an update. updateTitle renames the tab and writes the tab list to cache only when the title
 * actually changes.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.main.recommend.dialog.HomeHallFuncDialog;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeSubTabEntity;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeSubTabManager;
import com.quavatro.cyvozo.business.main.ui.ChannelActivity;
import com.quavatro.cyvozo.business.main.ui.SameCityActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

@SuppressLint("AppCompatCustomView")
public class HomeHallTopFunctionIcon extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView iconView;
    private TextView titleView;
    private HomeSubTabEntity tabData;
    private int tabPosition;
    /**
     * Stays 0 until setContainerHeight is called, and is read only when the dialog is first built.
     */
    private int containerHeight = 0;
    /**
     * Built on the first "more" click and then reused, so it keeps the screen y and container
     * height from that first click.
     */
    private HomeHallFuncDialog funcDialog;

    public HomeHallTopFunctionIcon(Context context) {
        super(context);
        initViews();
    }

    public HomeHallTopFunctionIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeHallTopFunctionIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_homehalltopicon, this);
        iconView = (SimpleDraweeView) findViewById(R.id.SD_icon);
        titleView = (TextView) findViewById(R.id.TV_title);

        this.setOnClickListener(this);
    }


    /**
     * A new height does not reach a dialog that already exists.
     */
    public void setContainerHeight(int height) {
        if (containerHeight != height) {
            containerHeight = height;
        }
    }

    /**
     * A null entity still stores the position but leaves the previous title and icon on screen.
     */
    public void setData(int position, HomeSubTabEntity tabEntity) {
        this.tabData = tabEntity;
        tabPosition = position;
        if (tabData != null) {
            titleView.setText(tabEntity.tab_title);
            // A null icon URL is replaced by an empty string before loading.
            ImageLoader.loadImage(iconView, tabData.icon == null ? "" : tabData.icon, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    public boolean isSameCityTab() {
        return TextUtils.equals(tabData.tab_id, "samecity");
    }

    /**
     * An empty title or key is ignored entirely.
     */
    public void updateTitle(String title, String urlkey) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(urlkey)) {
            return;
        }
        titleView.setText(title);
        // The key is stored only together with a title change, so a new key under an unchanged
        // title is shown nowhere and not cached.
        if (!TextUtils.equals(title, tabData.tab_title)) {
            tabData.tab_title = title;
            tabData.tab_key = urlkey;
            HomeSubTabManager.getInstance().saveTabsToCache();
        }
    }

    @Override
    public void onClick(View view) {
        String tabId = tabData.tab_id;
        if (TextUtils.equals("more", tabId)) {
            int location[] = new int[2];
            // The y coordinate on screen becomes the dialog's anchor.
            getLocationOnScreen(location);
            int y = location[1];
            if (funcDialog == null) {
                funcDialog = new HomeHallFuncDialog(getContext(), y, containerHeight);
            }
            funcDialog.showWithAnimation();
        } else {
            if (TextUtils.equals("samecity", tabId)) {
                Intent intent = new Intent(getContext(), SameCityActivity.class);
                intent.putExtra("TAB_KEY", tabData.tab_key);
                intent.putExtra("TAB_TITLE", tabData.tab_title);
                getContext().startActivity(intent);
            } else if (TextUtils.equals("theme", tabId)) {
                Intent intent = new Intent(getContext(), ChannelActivity.class);
                intent.putExtra("TAB_KEY", tabData.tab_key);
                intent.putExtra("TAB_TITLE", tabData.tab_title);
                getContext().startActivity(intent);
            } else if (TextUtils.equals("prime", tabId)) {
                DMGT.openRecGoldOfficial(getContext(), tabData.tab_title, "rec_official", tabData.tab_key);
            } else if (TextUtils.equals("web", tabId)) {
                WebKitParam webParam = new WebKitParam(tabData.url);
                InKeWebActivity.openLink(getContext(), webParam);
            }
            // Runs for every id except "more", including ids that open nothing.
            HallTrackLog.trackChannel(tabPosition, tabData.tab_key);
            // tabs beyond the first five remember their selection
            if (tabPosition >= 5) {
                // The record is read under a fixed key with a null default, and is then
                // overwritten with this tab's key.
                LocalCacheFactory.DailyRecord subLastSelect = LocalCacheFactory.getStringRecord("Hall_SubTab_LastSelect_TabKey", null);
                subLastSelect.set(tabData.tab_key);
                HomeSubTabManager.getInstance().setNeedUpdate(true);
            }
        }
    }
}
