/*
 * Builds the host's function-center grid. setData stores the camera, live and plugin state,
 * buildItems turns it into an ordered list of typed rows, and setAdapter hands that list to the
 * adapter on first use. The list runs: live-tool header, live tools (share is dropped for secret
 * or newbie hosts), a camera slot replaced by flash or mirror, an optional game-audio toggle, then
 * an interactive header with sing, love and server plugins. Later calls patch single rows in place
 * and notify the adapter, and the view subscribes to EventBus while attached.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.CreatorFunctionalCenterModel;
import com.quavatro.cyvozo.business.room.model.RoomPluginItemModel;
import com.quavatro.cyvozo.business.room.model.RoomPluginModel;
import com.quavatro.cyvozo.business.room.roomhavefun.model.RoomHaveFunEvent;
import com.quavatro.cyvozo.business.room.ui.adapter.FunctionalCenterAdapter;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.bzswitch.BzSwitchManager;
import com.quavatro.cyvozo.common.helper.FunctionalDotManager;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.CameraUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionalCenterItemView extends BaseItemView {

    private static final String TAG = FunctionalCenterItemView.class.getSimpleName();
    private final int defaultSpan = 1, spanCount = 4;
    /**
     * Stays null until buildItems runs. The span lookup reads row types from this list by adapter
     * position.
     */
    private ArrayList<RecyclerItemModel> items = null;
    private Context hostContext;
    private FunctionalCenterAdapter adapter;
    /**
     * Reused by the live-tool loop as the item being built; after buildItems it holds whichever
     * item the last iteration created.
     */
    CreatorFunctionalCenterModel.FunctionalCenterItem currentItem;
    private VideoManager videoManager;
    private RoomPluginModel roomPluginModel;
    private boolean secret = false;
    private View.OnClickListener clickListener;
    private LiveModel liveModel;
    private RecyclerView recyclerView;
    /**
     * buildItems reads this flag, so setGameMuteShow has to be called before setData for the
     * game-audio toggle to appear.
     */
    private boolean gameMuteShown = false;
    private boolean multi = false;
    /**
     * Passed unchanged to the adapter constructor.
     */
    private int itemCount;

    public FunctionalCenterItemView(Context context, View.OnClickListener clickListener, int count) {
        super(context);
        hostContext = context;
        this.clickListener = clickListener;
        this.itemCount = count;
        this.initRecyclerView();
        // Registers at construction. The attach hook only re-registers after a detach, because
        // EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes on detach so a page removed by the pager stops receiving events;
        // onAttachedToWindow subscribes again if the view returns.
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.host_function_center_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    public void setGameMuteShow() {
        gameMuteShown = true;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.functional_center_recyclerView);
        SafeGridLayoutManager gridLayoutManager = new SafeGridLayoutManager(getContext(), spanCount);
        // Row type decides the width: types 0 and 2 are category headers spanning all spanCount
        // columns, while type 1, type 3 and any other type take one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerItemModel item = items.get(position);
                switch (item.getType()) {
                    case 0: //分类按钮就独自占用1排
                    case 2:
                        return spanCount;
                    case 1:  //实体按钮占用一格
                        return defaultSpan;
                    default:
                        return defaultSpan;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Stores the state that buildItems reads, rebuilds the row list, then attaches the adapter.
     */
    public void setData(VideoManager videoManager, LiveModel liveModel, boolean secret, RoomPluginModel roomPluginModel, boolean multi) {
        this.videoManager = videoManager;
        this.secret = secret;
        this.liveModel = liveModel;
        this.roomPluginModel = roomPluginModel;
        this.multi = multi;
        buildItems();
        setAdapter();
    }

    private void buildItems() {
        Context context = getContext();
        // Without a context, the previous list, possibly null, is left in place.
        if (context != null) {
            items = new ArrayList<>();
            CreatorFunctionalCenterModel.FunctionalCenterItem button = new CreatorFunctionalCenterModel.FunctionalCenterItem();
            button.setName(getContext().getResources().getString(R.string.creator_functional_center_live_tool));
            // The type 0 header sits at index 0, so live tools start at index 1.
            items.add(new RecyclerItemModel(0, button));

            //直播工具
            String[] liveToolNames = ResourceUtils.getContext().getResources().getStringArray(R.array.live_tool_name);
            // Icons line up by index with the live_tool_name strings. The loop runs over the
            // names, so that array may have at most six entries.
            int[] liveToolResId = {
                    R.drawable.creator_functional_center_share_selector,
                    R.drawable.creator_functional_center_live_title_selector,
                    R.drawable.creator_functional_center_beauty_selector,
                    R.drawable.creator_functional_center_mirror_selector,
                    R.drawable.creator_functional_center_camera_selector,
                    R.drawable.creator_functional_center_sound_console_selector
            };

            int liveToolCount = liveToolNames.length;
            for (int i = 0; i < liveToolCount; i++) {
                currentItem = new CreatorFunctionalCenterModel.FunctionalCenterItem();
                // The drawable id doubles as the item id and is what the checks below compare
                // against.
                currentItem.setId(liveToolResId[i]);
                currentItem.setName(liveToolNames[i]);
                currentItem.setResId(liveToolResId[i]);

                // Skipping share shifts every later live tool down one index, which is why
                // updateCameraItem picks index 3 rather than 4 for these hosts.
                if ((liveToolResId[i] == R.drawable.creator_functional_center_share_selector && (isSecret() || isNewbieUser()))
                        ) {//私密直播或新手主播不显示分享按钮
                    continue;
                }

                if (liveToolResId[i] == R.drawable.creator_functional_center_beauty_selector) {
                    // Stored beauty levels 0 to 3 mean on. A missing key yields -1, and anything
                    // outside 0..3 means off.
                    int level = PreferenceManager.getInstance().getInt("beauty_effect_level", -1);
                    // When selectedIndex is 1, the label is fixed and only the switch state
                    // varies. Otherwise an on state gets the live_beautiful_face_off label and an
                    // off state gets live_beautiful_face_on.
                    if (RecordResourceManager.getInstance().selectedIndex == 1) {
                        currentItem.setName(ResourceUtils.getString(R.string.live_beautiful_face));
                        if (level == 0 || level == 1 || level == 2 || level == 3) {
                            currentItem.setSwitchState(true);
                        } else {
                            currentItem.setSwitchState(false);
                        }
                    } else {
                        if (level == 0 || level == 1 || level == 2 || level == 3) {
                            currentItem.setName(ResourceUtils.getString(R.string.live_beautiful_face_off));
                            currentItem.setSwitchState(true);
                        } else {
                            currentItem.setName(ResourceUtils.getString(R.string.live_beautiful_face_on));
                            currentItem.setSwitchState(false);
                        }
                    }

                }
                if (liveToolResId[i] == R.drawable.creator_functional_center_mirror_selector) {
                    // Mirror state comes from the mirror_switch preference, which defaults to off.
                    boolean mirrorSwitch = PreferenceManager.getInstance().getBoolean("mirror_switch", false);
                    currentItem.setSwitchState(mirrorSwitch);
                    currentItem.setName(mirrorSwitch ? ResourceUtils.getString(R.string.live_mirror_on) : ResourceUtils.getString(R.string.live_mirror_off));
                }
                // Type 1 rows are single-cell tool buttons.
                items.add(new RecyclerItemModel(1, currentItem));
            }

            //提取flash+mirror
            updateCameraItem();

            addGameMuteItem();
             /*
            交互工具
             */
            addToolItems();
        }

    }

    /**
     * Appends the game-audio toggle only when setGameMuteShow was called. Its state comes from the
     * SHOW_GAME_AUDIO_MUTE preference, which defaults to false.
     */
    private void addGameMuteItem() {
        if (gameMuteShown) {
            CreatorFunctionalCenterModel.FunctionalCenterItem gameMute = new CreatorFunctionalCenterModel.FunctionalCenterItem();
            gameMute.setId(R.drawable.creator_functional_center_gamemute_selector);
            gameMute.setName(ResourceUtils.getContext().getResources().getString(R.string.game_audio));
            gameMute.setResId(R.drawable.creator_functional_center_gamemute_selector);
            boolean isAudioMute = PreferenceManager.getInstance().getBoolean("SHOW_GAME_AUDIO_MUTE", false);
            gameMute.setSwitchState(isAudioMute);
            items.add(new RecyclerItemModel(1, gameMute));
        }
    }

    /**
     * Swaps one live-tool slot for a camera-dependent button. Facing 0 gives a flash item whose
     * state and label follow whether the flash is on; facing 1 gives a mirror item from the
     * mirror_switch preference. Does nothing without a VideoManager.
     */
    private void updateCameraItem() {
        if (videoManager != null) {
            CreatorFunctionalCenterModel.FunctionalCenterItem item = new CreatorFunctionalCenterModel.FunctionalCenterItem();
            // Any facing other than 0 or 1 leaves the new item without an id, name or icon set
            // here.
            switch (videoManager.getCameraFacing()) {
                case 0:
                    item.setId(R.drawable.creator_functional_center_flash_selector);
                    item.setSwitchState(CameraUtils.isFlashOn(videoManager.getCamera()));
                    item.setName(CameraUtils.isFlashOn(videoManager.getCamera()) ?
                            ResourceUtils.getString(R.string.live_flashlight_off) : ResourceUtils.getString(R.string.live_flashlight_on));
                    item.setResId(R.drawable.creator_functional_center_flash_selector);
                    break;
                case 1:
                    item.setId(R.drawable.creator_functional_center_mirror_selector);
                    boolean mirrorSwitch = PreferenceManager.getInstance().getBoolean("mirror_switch", false);
                    item.setSwitchState(mirrorSwitch);
                    item.setName(mirrorSwitch ? ResourceUtils.getString(R.string.live_mirror_on) : ResourceUtils.getString(R.string.live_mirror_off));
                    item.setResId(R.drawable.creator_functional_center_mirror_selector);
                    break;
            }
            // With share present the list is header(0), share(1), title(2), beauty(3), mirror(4),
            // so index 4 is the mirror tool; without share the mirror tool sits at 3. replaceAll
            // swaps every element equal to that one for the new row.
            Collections.replaceAll(items, items.get((isSecret() || isNewbieUser()) ? 3 : 4), new RecyclerItemModel(1, item));
        }
    }

    /**
     * Refreshes the flash-or-mirror slot using a 1-based index, so index 5 replaces and redraws
     * items[4]. Unlike updateCameraItem, this resets the flash variant to the off state. Does
     * nothing before the adapter exists or while items is empty.
     */
    public void setFlightOrMirrorIcon(int index) {
        if (null != videoManager && null != adapter) {
            if (!CollectionUtils.isEmpty(items)) {
                CreatorFunctionalCenterModel.FunctionalCenterItem item = new CreatorFunctionalCenterModel.FunctionalCenterItem();
                switch (videoManager.getCameraFacing()) {
                    case 0:
                        item.setId(R.drawable.creator_functional_center_flash_selector);
                        item.setName(ResourceUtils.getString(R.string.live_flashlight_on));
                        item.setSwitchState(false);
                        item.setResId(R.drawable.creator_functional_center_flash_selector);
                        break;
                    case 1:
                        item.setId(R.drawable.creator_functional_center_mirror_selector);
                        boolean mirrorSwitch = PreferenceManager.getInstance().getBoolean("mirror_switch", false);
                        item.setSwitchState(mirrorSwitch);
                        item.setName(mirrorSwitch ? ResourceUtils.getString(R.string.live_mirror_on) : ResourceUtils.getString(R.string.live_mirror_off));
                        item.setResId(R.drawable.creator_functional_center_mirror_selector);
                        break;
                }
                Collections.replaceAll(items, items.get(index - 1), new RecyclerItemModel(1, item));
                adapter.notifyItemChanged(index - 1);
            }
        }
    }

    private boolean isSecret() {
        return secret;
    }

    protected boolean isNewbieUser() {
        // Returns false when the live model or its newbie info is missing.
        return null != liveModel && null != liveModel.newbie && liveModel.newbie.is_newbie;
    }

    private void addToolItems() {
        // The interactive header appears only if at least one interactive source qualifies. In
        // multi mode, the love tool therefore still depends on sing or plugins being available.
        if (isSingAvailable() || isLianxianAvailable() || hasPlugins()) {
            //互动工具分类标题
            CreatorFunctionalCenterModel.FunctionalCenterItem button = new CreatorFunctionalCenterModel.FunctionalCenterItem();
            button.setName(getContext().getResources().getString(R.string.creator_functional_center_interactive_tool));
            items.add(new RecyclerItemModel(2, button));

            int[] interactiveToolResId = {
                    R.drawable.creator_functional_center_sing_selector,
                    R.drawable.creator_functional_center_lianxian_selector,
                    R.drawable.love
            };
            // Names are read by the same index as the three icons, so interactive_tool_name needs
            // at least three entries.
            String[] interactiveToolNames = ResourceUtils.getContext().getResources().getStringArray(R.array.interactive_tool_name);
            int interactiveToolResIdLength = interactiveToolResId.length;
            for (int i = 0; i < interactiveToolResIdLength; i++) {
                // Sing is added only for non-multi rooms with the business switch on.
                if (R.drawable.creator_functional_center_sing_selector == interactiveToolResId[i] && isSingAvailable() && !multi) {
                    //K歌
                    CreatorFunctionalCenterModel.FunctionalCenterItem subbutton = new CreatorFunctionalCenterModel.FunctionalCenterItem();
                    subbutton.setId(interactiveToolResId[i]);
                    subbutton.setName(interactiveToolNames[i]);
                    subbutton.setResId(interactiveToolResId[i]);
                    items.add(new RecyclerItemModel(3, subbutton));
                }

                if (R.drawable.creator_functional_center_lianxian_selector == interactiveToolResId[i] && isLianxianAvailable() && !multi) { //连线
                    CreatorFunctionalCenterModel.FunctionalCenterItem subbutton = new CreatorFunctionalCenterModel.FunctionalCenterItem();
                    subbutton.setId(interactiveToolResId[i]);
                    subbutton.setName(interactiveToolNames[i]);
                    subbutton.setResId(interactiveToolResId[i]);
                    subbutton.setHaveRedDot(false);
                    items.add(new RecyclerItemModel(3, subbutton));
                }
                // The love tool is the multi-mode entry and is added only when multi is true.
                if (R.drawable.love == interactiveToolResId[i] && multi) {
                    CreatorFunctionalCenterModel.FunctionalCenterItem subbutton = new CreatorFunctionalCenterModel.FunctionalCenterItem();
                    subbutton.setId(interactiveToolResId[i]);
                    subbutton.setName(interactiveToolNames[i]);
                    subbutton.setResId(interactiveToolResId[i]);
                    subbutton.setHaveRedDot(false);
                    items.add(new RecyclerItemModel(3, subbutton));

                }
            }
        }

        //添加动态配置的互动工具
        if (hasPlugins()) {
            // Dot states are loaded before the per-plugin isDotShown lookups below, which key on
            // the plugin id as a string.
            FunctionalDotManager.getInstance().loadDotStates();
            List<RoomPluginItemModel> plugins = roomPluginModel.plugins;
            for (int i = 0, len = plugins.size(); i < len; i++) {
                RoomPluginItemModel plugin = plugins.get(i);
                CreatorFunctionalCenterModel.FunctionalCenterItem button = new CreatorFunctionalCenterModel.FunctionalCenterItem();
                button.setId(plugin.id);
                button.setName(plugin.name);
                // Server plugins have no local icon, so the resource id is 0 and the plugin's
                // image reference is stored instead.
                button.setResId(0);
                button.setUrl(plugin.url);
                button.setImg(plugin.img);
                button.setAttribute(plugin.attribute);

                boolean haveRedDot = FunctionalDotManager.getInstance().isDotShown(String.valueOf(plugin.id));
                button.setHaveRedDot(haveRedDot);

                // Plugins with attribute 3 are built but not listed.
                if (plugin.attribute != 3) {
                    items.add(new RecyclerItemModel(3, button));
                }
            }
        }
    }

    /**
     * 判断是否配置了动态配置的互动工具
     */
    private boolean hasPlugins() {
        // Plugins show only when the live has no link address (ptype 0, no link_info, or a blank
        // adr), the host is not a newbie, and the plugin list is non-empty. For example, ptype 1
        // with a non-blank adr hides them.
        if ((null == liveModel
                || liveModel.ptype == 0
                || null == liveModel.link_info
                || StringUtils.isBlank(liveModel.link_info.adr))
                && (null == liveModel.newbie || !liveModel.newbie.is_newbie)
                && null != roomPluginModel
                && null != roomPluginModel.plugins
                && !CollectionUtils.isEmpty(roomPluginModel.plugins)) {

            return true;
        }

        return false;

    }

    private boolean isLianxianAvailable() {

        return false;
    }

    public boolean isSingAvailable() {
        // Sing availability follows BzSwitchManager's switch.
        return BzSwitchManager.getInstance().isSwitchOn();
    }

    public void setAdapter() {
        // Runs only while no adapter exists and a host context is set, so the first successful
        // call fixes the adapter and its click listener.
        if (hostContext != null && adapter == null) {
            adapter = new FunctionalCenterAdapter(hostContext, clickListener, itemCount);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener v) {
        clickListener = v;
    }

    //更新功能的开关
    public void updateSwitchItem(int position, boolean on, String name) {
        if (adapter != null && !CollectionUtils.isEmpty(items)) {
            RecyclerItemModel Item = items.get(position);
            if (Item != null && Item.getData() != null && Item.getData() instanceof CreatorFunctionalCenterModel.FunctionalCenterItem) {
                CreatorFunctionalCenterModel.FunctionalCenterItem item = (CreatorFunctionalCenterModel.FunctionalCenterItem) Item.getData();
                item.setSwitchState(on);
                item.setName(name);
                adapter.notifyItemChanged(position);
            }
        }
    }

    //更新功能的红点
    public void updateRedDotItem(int position, boolean haveRedDot) {
        if (adapter != null && !CollectionUtils.isEmpty(items)) {
            RecyclerItemModel Item = items.get(position);
            if (Item != null && Item.getData() != null && Item.getData() instanceof CreatorFunctionalCenterModel.FunctionalCenterItem) {
                CreatorFunctionalCenterModel.FunctionalCenterItem item = (CreatorFunctionalCenterModel.FunctionalCenterItem) Item.getData();
                item.setHaveRedDot(haveRedDot);
                adapter.notifyItemChanged(position);
            }
        }
    }

    public void onEventMainThread(RoomHaveFunEvent event) {

    }

    /**
     * Returns the layout manager's vertical scroll extent for the grid, or 0 when the recycler
     * view was not found.
     */
    public int getRecycleRealHeight(){
        if (recyclerView != null){
            return recyclerView.computeVerticalScrollExtent();
        }else {
            return 0;
        }
    }
}
