/*
 * Lets the user pick one local photo from the scanned albums and cast it. onCreate builds a grid
 * over an empty list, registers on EventBus and starts an ImageScanner, whose callback fills the
 * albums and shows the first one. Ticking a thumbnail's check area posts a CastPicSelectEvent,
 * which is handled here: it flags the selected item, enables the cast button and unchecks the
 * previously ticked cell. Clicks on the back, cast and cancel views pass through
 * RoomVisitorAspect's around advice into handleClick. The cast click sends the selected path to
 * CastPicManager, closes the picker and sends a track record. The static thumbnail size and
 * PickImageState.activity are shared with the cells and set before any cell exists.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.castpic.model.EmptyModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.base.BufferConfig;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickImageState;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoItem;
import com.quavatro.cyvozo.mechanism.localimage.ImageLoader;
import com.quavatro.cyvozo.mechanism.localimage.ImageScanner;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicScreen;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@BufferConfig(limit = R.color.inke_color_1, bufferSize = 256)
public class CastPicPickerActivity extends CyvoZoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CastPicAlbumChooseDialog.OnPhotoAlbumChosenListener {
    /**
     * Static join point for onClick, built once in the static initializer and turned into a
     * per-click JoinPoint inside onClick.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    private ImageButton backButton;
    private TextView cancelButton;
    private GridView gridView;
    /**
     * Creates one CastPicThumbnailCell per item; its item list is swapped when the scan finishes
     * and when another album is chosen.
     */
    private ReflectiveListAdapter<PhotoItem> adapter;
    private ArrayList<PhotoItem> photos;
    /**
     * Null until onScanFinished runs; whatever it holds at that moment is what the back button
     * hands to the album dialog.
     */
    private ArrayList<PhotoAlbum> albums;
    private ImageScanner imageScanner;
    private TextView castButton;
    private TextView castTipView;

    private TextView emptyAlbumView;
    private TextView emptyAlbumTipView;

    private CastPicDetailView detailView;
    /**
     * The photo the cast button sends; it is set only by CastPicSelectEvent and never cleared
     * here.
     */
    private PhotoItem selectedPhoto;
    /**
     * The cell whose check icon was last set, kept so the next selection can reset it.
     */
    private CastPicThumbnailCell selectedCell;

    static {
        initStaticParts();
    }

    // AspectJ join point description of onClick
    private static void initStaticParts() {
        Factory factory = new Factory("CastPicPickerActivity.java", CastPicPickerActivity.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.castpic.CastPicPickerActivity",
                "android.view.View", "v", "", "void"), 97);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Open animation; finish pairs it with the matching close animation.
        overridePendingTransition(R.anim.activity_open_fast, R.anim.empyt_anim);
        initViews();
        // Runs after initViews because the scan callback writes to the adapter and to the
        // empty-album views that initViews looks up.
        initScanner();

        // Registered once the views exist, so the event handlers can reach the adapter and the
        // cast button.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearCache();
        // Clears the shared reference only while it still points here, so a newer picker that has
        // replaced it keeps its entry.
        if (PickImageState.activity == this) {
            PickImageState.activity = null;
        }
        // Pairs with the registration in onCreate; without it the default bus would keep
        // delivering to this destroyed activity.
        unregisterEventBus();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close animation replaces the default exit transition.
        overridePendingTransition(R.anim.empyt_anim, R.anim.activity_close_fast);
    }

    // Click body, run through the visitor aspect's around advice
    static final void handleClick(CastPicPickerActivity activity, View v, JoinPoint point) {
        // Dispatches by view id; the three ids are the ones initViews gives this listener.
        switch (v.getId()) {
            case R.id.back:
                {
                    // The back view opens the album chooser rather than closing the picker; the
                    // picker is the listener, so onAlbumChosen swaps the grid contents.
                    CastPicAlbumChooseDialog dialog = new CastPicAlbumChooseDialog(activity, activity.albums);
                    dialog.setOnPhotoAlbumChosenListener(activity);
                    dialog.show();
                    break;
                }
            case R.id.cast:
                // Casting needs a selected photo that has a path; otherwise the click does
                // nothing.
                if (activity.selectedPhoto != null && activity.selectedPhoto.path != null) {
                    try {
                        // castPic runs before finish and tracking; if it throws, the catch only
                        // prints the error, the picker stays open and no track is sent.
                        CastPicManager.getInstance().castPic(activity.selectedPhoto.path, "image", "audiolive");
                        activity.finish();
                        TrackRadioPicScreen trackRadioPicScreen = new TrackRadioPicScreen();
                        // The track record takes the live id from the same manager singleton, with
                        // pos fixed to "1".
                        trackRadioPicScreen.live_id = CastPicManager.getInstance().getLiveId();
                        trackRadioPicScreen.pos = "1";
                        Trackers.sendTrackData(trackRadioPicScreen);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case R.id.cancel:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Wraps {this, v, point} in a closure for RoomVisitorAspect's around advice; handleClick
        // runs only if that advice proceeds with the closure.
        JoinPoint point = Factory.makeJP(CastPicPickerActivity.clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] os = {this, v, point};
        aspect.aroundClick(new CastPicPickerClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoItem item = adapter.getItem(position);

        // Tapping a grid item opens its detail screen with scene 2, the same scene initViews gives
        // detailView; selection is handled separately through CastPicSelectEvent.
        DMGT.openCastPicDetail(this, view, item.path, 2);
    }

    @Override
    public void onAlbumChosen(PhotoAlbum album) {
        // Only the grid items change; selectedPhoto and the cast button keep their state from the
        // previous album.
        adapter.setItems(album.images);
    }

    // UI Init
    private void initViews() {
        setContentView(R.layout.cast_pic_picker_dialog);

        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);

        this.cancelButton = (TextView) this.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.gridView = (GridView) this.findViewById(R.id.grid);
        this.gridView.setOnItemClickListener(this);
        this.castButton = (TextView) this.findViewById(R.id.cast);
        this.castButton.setOnClickListener(this);


        // True picks the replace tip; false or a missing extra picks the cast tip.
        boolean isSendCast = getIntent().getBooleanExtra("CASTING_STATUS", false);
        this.castTipView = (TextView) this.findViewById(R.id.cast_tip);
        this.castTipView.setText(isSendCast ? this.getResources().getString(R.string.audio_cast_pic_replace_tip) : this.getResources().getString(R.string.audio_cast_pic_cast_tip));
        this.emptyAlbumView = (TextView) this.findViewById(R.id.empty_album);
        this.emptyAlbumTipView = (TextView) this.findViewById(R.id.empty_album_tip);

        this.detailView = (CastPicDetailView) this.findViewById(R.id.detail_view);
        this.detailView.setFromScene(2);
        // Published before the width computation, which reads it, and before any cell is created;
        // onDestroy clears it.
        PickImageState.activity = this;
        int thumbWidth = CommonUtils.computeGridItemWidth(PickImageState.activity);
        // Cells are square, and every cell shares these static sizes; they are set before the
        // adapter exists so each cell's initViews2 reads them.
        CastPicThumbnailCell.thumbnailWidth = thumbWidth;
        CastPicThumbnailCell.thumbnailHeight = thumbWidth;
        this.adapter = new ReflectiveListAdapter<PhotoItem>(CastPicThumbnailCell.class);
        this.gridView.setAdapter(adapter);
        // Starts empty; the scan callback replaces it with album images.
        this.photos = new ArrayList<PhotoItem>();
        this.adapter.setItems(photos);
    }

    private void initScanner() {
        this.imageScanner = new ImageScanner(this);
        // Results arrive in ImageScanCallback: its onStart shows a loading dialog that
        // onScanFinished dismisses.
        this.imageScanner.scan(new ImageScanCallback());
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any non-null EmptyModel posted on the bus closes the picker.
     */
    public void onEventMainThread(EmptyModel em) {
        if (em != null) {
            this.finish();
        }
    }

    public void onEventMainThread(CastPicSelectEvent event) {
        // Flags the item whose path is the same String reference as the event's photo path, clears
        // the flag on every other item, and keeps the flags so bind shows the right icon after
        // reuse.
        List<PhotoItem> items = adapter.getItems();
        for (PhotoItem item : items) {
            if (item != null) {
                if (item.path == event.photoInfo.path) {
                    item.isSelected = true;
                    selectedPhoto = item;
                } else {
                    item.isSelected = false;
                }
            }
        }
        // Enabled even if no item matched; in that case selectedPhoto keeps its previous value.
        this.castButton.setEnabled(true);

        // Clicks post on the main thread, so this runs before the new cell sets its own checked
        // icon; tapping the same cell again resets it here and rechecks it right after.
        if (selectedCell != null) {
            selectedCell.resetCheck();
        }

        selectedCell = event.cell;
    }


    /**
     * Bridges ImageScanner to the picker's views and holds the loading dialog between onStart and
     * onScanFinished.
     */
    private class ImageScanCallback implements ImageScanner.ScanCallback {

        private LoadingDialog loadingDialog = null;

        @Override
        public void onStart() {
            loadingDialog = new LoadingDialog(CastPicPickerActivity.this);
            loadingDialog.show();
        }

        @Override
        public void onScanFinished(ArrayList<PhotoAlbum> photoAlbumList) {
            CommonUtils.dismissDialogSafely(loadingDialog);
            // Stored even when empty or null; the last branch below may replace it.
            albums = photoAlbumList;
            if (!CollectionUtils.isEmpty(photoAlbumList)) {
                emptyAlbumView.setVisibility(View.GONE);
                emptyAlbumTipView.setVisibility(View.GONE);

                // The first album becomes the title, is flagged selected for the chooser and fills
                // the grid.
                setTitle(photoAlbumList.get(0).name);
                photoAlbumList.get(0).selected = true;
                adapter.setItems(photoAlbumList.get(0).images);
            } else if (!CommonUtils.isExternalStorageMounted()) {
                // With an empty scan and no mounted storage the callback only shows a toast;
                // albums keeps the empty or null list and the empty-album views are left
                // untouched.
                ToastUtils.show(ResourceUtils.getString(R.string.userhome_sdcard_unmounted_tip));
            } else {
                emptyAlbumView.setVisibility(View.VISIBLE);
                emptyAlbumTipView.setVisibility(View.VISIBLE);
                CastPicPickerActivity.this.castTipView.setVisibility(View.GONE);
                // Otherwise a single album named with the all-photos string gives the chooser one
                // entry, and the grid shows that album's images.
                albums = new ArrayList<>();
                PhotoAlbum photoAlbum = new PhotoAlbum(ResourceUtils.getString(R.string.userhome_allphotos));
                albums.add(0, photoAlbum);
                adapter.setItems(albums.get(0).images);
            }
        }
    }
}
