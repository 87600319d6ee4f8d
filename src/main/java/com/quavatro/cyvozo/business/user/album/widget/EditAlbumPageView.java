/*
 * Page for viewing and editing one album photo at a time. onLoad builds the preview from the view
 * parameters, a non-grid AlbumEditDialog, and an AlbumPresenter whose callbacks update the preview
 * and post a 2102 message. currentIndex is the shared state: the more button or the starting index
 * sets it, and delete, replace and the posted messages all use it. A listener on message code 2101
 * receives a local file path and asks the presenter to replace the current photo; that listener is
 * removed when the view detaches.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.business.user.album.view.AlbumViewStub;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import java.io.File;
import java.util.ArrayList;

public class EditAlbumPageView extends CyvoZoBaseView {

    private AlbumPreviewLayout previewLayout;
    private AlbumEditDialog editDialog;
    private AlbumPresenter albumController;
    private int currentIndex;//用户当前操作的照片

    public EditAlbumPageView(Context context) {
        super(context);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.albumpage_view_edit);
        // Created before the listeners below, since their callbacks call into it.
        albumController = new AlbumPresenter(photoCallback);
        previewLayout = (AlbumPreviewLayout) findViewById(R.id.album_detail_layout);
        // Back goes through the host's onBackPressed, so the context must be a CyvoZoBaseActivity.
        // More records the tapped index before opening the dialog.
        previewLayout.setOnBackListener(new AlbumPreviewLayout.BackListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) getContext()).onBackPressed();
            }

            @Override
            public void onMore(int postion) {
                currentIndex = postion;
                editDialog.show();
            }
        });

        // The view param data must be an ArrayList of URL strings; index picks the start page and
        // type picks preview or edit mode.
        previewLayout.showImages((ArrayList<String>) getViewParam().data, getViewParam().index, getViewParam().type);

        editDialog = new AlbumEditDialog(getContext(), false);
        editDialog.setOnEventListener(new AlbumEditDialog.DeleteListener() {
            @Override
            public void onDelete() {
                // The preview drops the image first, then the presenter deletes it for the param's
                // objectType at the same index. Success comes back through onPhotoDeleted.
                previewLayout.removeImage(currentIndex);
                albumController.deletePhoto(getViewParam().objectType, currentIndex);
            }
        });

        //弹出选择界面
        if (getViewParam().type.equals("type_edit")) {
            // In edit mode the dialog opens at once for the starting photo.
            currentIndex = getViewParam().index;
            editDialog.show();
        }
        hasData();
    }

    private void hasData() {
        MessageDispatcher.getInstance().addListener(2101, uploadHandler);
    }

    private void unregisterListener() {
        MessageDispatcher.getInstance().removeListener(2101, uploadHandler);
    }

    private MessageListener uploadHandler = new MessageListener() {

        @Override
        public void handleMessage(int code, int status, int w, Object obj) {
            // The message object is a file path. A missing file shows a toast and stops; otherwise
            // the presenter replaces the photo at currentIndex.
            String path = (String) obj;
            File file = new File(path);
            if (!file.exists()) {
                ToastUtil.show(AppContexts.getString4(R.string.userhome_pic_noexsists));
                return;
            }
            albumController.replacePhoto(getViewParam().objectType, path, currentIndex);
        }
    };


    private AlbumViewStub photoCallback = new AlbumViewStub() {
        @Override
        public void onPhotoDeleted() {
            ToastUtil.show("照片删除成功");
            // Posts code 2102 with status 1 and the deleted index.
            MessageDispatcher.getInstance().postMessage(2102, 1, currentIndex, null);
        }

        @Override
        public void onPhotoReplaced(String path, int state) {
            // The preview shows the new path at once. The 2102 message with status 2 carries the
            // index and a new AlbumItem with the returned state.
            previewLayout.replaceImage(currentIndex, path);
            ToastUtil.show("照片审核中，审核通过后他人可查看");
            MessageDispatcher.getInstance().postMessage(2102, 2, currentIndex, new AlbumItem(path, state));
        }


    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener on detach stops the dispatcher from holding and calling this view
        // once it is gone.
        unregisterListener();
    }

}
