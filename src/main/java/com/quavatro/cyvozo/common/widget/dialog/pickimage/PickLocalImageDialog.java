/*
 * Dialog that shows local images in a grid, lets the user switch albums, and either opens a
 * follow-up dialog for a picked image or starts the camera. Construction records the activity and
 * a fresh dialog stack in PickImageState, builds the views, then starts an ImageScanner whose
 * callback fills the album list and the grid. Tapping the title opens
 * ChoosePhotoAlbumChooseDialog, which calls back onPhotoAlbumChosen. The request code set by the
 * caller decides which capture or crop path a tapped cell leads to, and the shared state is
 * cleared when the window detaches or a dismiss listener is set.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoItem;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.cell.ImgThumbnailCell;
import com.quavatro.cyvozo.mechanism.localimage.ImageLoader;
import com.quavatro.cyvozo.mechanism.localimage.ImageScanner;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PickLocalImageDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        ChoosePhotoAlbumChooseDialog.OnPhotoAlbumChosenListener {
    private ImageButton backButton;
    private TextView titleView;

    private GridView gridView;
    private ArrayList<PhotoItem> images;
    private ReflectiveListAdapter<PhotoItem> imageAdapter;
    /**
     * Read only when a cell is tapped, so setRequestCode may be called any time before that.
     */
    private int requestCode = 1001;
    /**
     * Assigned by the scan callback and handed by reference to the album chooser, which changes
     * the selected flags of its elements.
     */
    private ArrayList<PhotoAlbum> albums;
    private ImageScanner scanner;

    public PickLocalImageDialog(Activity context) {
        super(context, R.style.BottomShowDialog);
        // Order matters: initViews reads PickImageState.activity to size the thumbnails, and the
        // scan callback updates views that initViews builds.
        initDialogState(context);
        initViews(context);
        startScan();
    }

    private void initDialogState(Activity context) {
        // The context must be an CyvoZoBaseActivity, or this cast throws ClassCastException.
        PickImageState.activity = (CyvoZoBaseActivity) context;
        this.setOwnerActivity(context);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Each new picker replaces the shared stack, dropping dialogs pushed by an earlier one;
        // pushing itself lets a later send dismiss the picker too.
        PickImageState.dialogStack = new Stack<>();
        PickImageState.dialogStack.push(this);

    }

    private void initViews(Activity context) {
        setContentView(R.layout.dialog_pickimage);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_arrow_up, 0);
        setTitleText(ResourceUtils.getString(R.string.userhome_all_photos));

        gridView = (GridView) findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        // The size is static on the cell class, so it applies to every ImgThumbnailCell; equal
        // height gives square cells.
        ImgThumbnailCell.thumbnailWidth = CommonUtils.computeGridItemWidth(PickImageState.activity);
        ImgThumbnailCell.thumbnailHeight = ImgThumbnailCell.thumbnailWidth;
        imageAdapter = new ReflectiveListAdapter<>(ImgThumbnailCell.class);
        gridView.setAdapter(imageAdapter);

        // The grid starts empty and stays so until the scan finishes.
        images = new ArrayList<>();
        imageAdapter.setItems(images);
    }

    private void setTitleText(String titleTxt) {
        titleView.setText(titleTxt);
    }

    public void setRequestCode(int takePictureRequestCode) {
        requestCode = takePictureRequestCode;
    }

    private void startScan() {
        scanner = new ImageScanner(getContext());
        scanner.scan(new LocalScanCallback());
    }

    @Override
    public void onClick(View v) {
        RoomVisitorAspect.aspectOf().aroundOnClick(new PickLocalImageClickClosure(new Object[]{this, v, Factory.makeJP(onClickJP, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the closure can call it with the dialog passed in: the title opens the album
     * chooser on the same owner activity and album list, back dismisses, and other ids do nothing.
     */
    static final void handleClick(PickLocalImageDialog pickDialog, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.title:

                ChoosePhotoAlbumChooseDialog dialog = new ChoosePhotoAlbumChooseDialog(pickDialog.getOwnerActivity(), pickDialog.albums);
                dialog.setOnPhotoAlbumChosenListener(pickDialog);
                dialog.show();

                break;
            case R.id.back:

                pickDialog.dismiss();

                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the localimage ImageLoader cache on every dismiss, including the one a camera tap
        // triggers and the one a send triggers through the stack.
        ImageLoader.getInstance().clearCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoItem item = imageAdapter.getItem(position);
        // A camera cell dismisses the picker first, then starts a capture chosen by requestCode:
        // 2035, 2036 and 15 or 16 have their own starters, 9 and 8 pass their own value, and any
        // other code captures with 1001, so requestCode 42 still captures with 1001.
        if (item.camera) {
            dismiss();
            if (this.requestCode == 2035) {
                CommonUtils.startCaptureForEdit(((CyvoZoBaseActivity) getOwnerActivity()), requestCode);
            } else if (this.requestCode == 9) {
                CommonUtils.startCapture(((CyvoZoBaseActivity) getOwnerActivity()), 9);
            } else if (this.requestCode == 2036) {
                CommonUtils.startCaptureForPhoto(((CyvoZoBaseActivity) getOwnerActivity()), requestCode);
            } else if (this.requestCode == 8) {
                CommonUtils.startCapture(((CyvoZoBaseActivity) getOwnerActivity()), 8);
            } else if (this.requestCode == 16 || this.requestCode == 15) {
                DMGT.openIdCardCapture((CyvoZoBaseActivity) getOwnerActivity(), requestCode);
            } else {
                CommonUtils.startCapture(((CyvoZoBaseActivity) getOwnerActivity()), 1001);
            }

        } else {
            // The picker stays open on this path. A missing file only shows a toast; otherwise
            // requestCode picks the follow-up, e.g. 2036 crops with type 5, 15 or 16 with 11, any
            // unlisted code with 1, and 9 shows the string data dialog for the path.
            File file = new File(item.path);
            if (!file.exists()) {
                ToastUtils.show(ResourceUtils.getString(R.string.userhome_pic_noexsists));
            } else {
                if (requestCode == 2035) {
                    TipDialogs.showCropDialogDefaultScale(getContext(), file, 3);
                } else if (this.requestCode == 9) {
                    TipDialogs.showStringDataDialog(getContext(), item.path, 9);
                } else if (this.requestCode == 2036) {
                    TipDialogs.showCropDialogDefaultScale(getContext(), file, 5);
                } else if (this.requestCode == 8) {
                    TipDialogs.showCropDialogDefaultScale(getContext(), file, 8);
                } else if (requestCode == 16 || this.requestCode == 15) {
                    TipDialogs.showCropDialogDefaultScale(getContext(), file, 11);
                } else {
                    TipDialogs.showCropDialogDefaultScale(getContext(), file, 1);

                }
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Setting a listener also empties the shared stack and clears the shared activity at that
        // moment, so a later send no longer dismisses this picker through the stack.
        super.setOnDismissListener(listener);
        PickImageState.dialogStack.clear();
        PickImageState.activity = null;
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the shared state once the window goes away, so the static fields stop holding the
        // activity and the dialogs.
        super.onDetachedFromWindow();
        PickImageState.dialogStack.clear();
        PickImageState.activity = null;
    }

    @Override
    public void onPhotoAlbumChosen(PhotoAlbum photoAlbum) {
        setTitleText(photoAlbum.name);
        imageAdapter.setItems(photoAlbum.images);
    }

    /**
     * Scanner callback: shows a loading dialog when scanning starts, then fills albums and the
     * grid when it ends.
     */
    private class LocalScanCallback implements ImageScanner.ScanCallback {
        private LoadingDialog loadingDialog = null;

        @Override
        public void onStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onScanFinished(ArrayList<PhotoAlbum> photoAlbumList) {
            CommonUtils.dismissDialogSafely(loadingDialog);
            // Kept as returned; only the empty result with mounted storage replaces it below.
            albums = photoAlbumList;

            if (CollectionUtils.isEmpty(photoAlbumList)) {
                // With no albums and unmounted storage, there is only a toast and the grid stays
                // empty; with storage mounted, a toast plus one placeholder album at index 0 whose
                // images fill the grid.
                if (!CommonUtils.isExternalStorageMounted()) {
                    ToastUtils.show(ResourceUtils.getString(R.string.userhome_sdcard_unmounted_tip));
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.userhome_local_photoalbum_unavailable));
                    albums = new ArrayList<>();
                    PhotoAlbum allPhotoAlbum = new PhotoAlbum(ResourceUtils.getString(R.string.userhome_allphotos));
                    albums.add(0, allPhotoAlbum);
                    imageAdapter.setItems(albums.get(0).images);
                }
            } else {
                // With albums found, the first album is titled, shown and marked selected, which
                // the chooser's rows then reflect.
                setTitleText(photoAlbumList.get(0).name);
                photoAlbumList.get(0).selected = true;
                imageAdapter.setItems(photoAlbumList.get(0).images);
            }
        }
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PickLocalImageDialog.java", PickLocalImageDialog.class);
        onClickJP = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog", "android.view.View", "v", "", "void"), 204);
    }

    /**
     * Set by the static block above; an initializer here would overwrite it, since static
     * initializers run in textual order.
     */
    private static JoinPoint.StaticPart onClickJP;
}
