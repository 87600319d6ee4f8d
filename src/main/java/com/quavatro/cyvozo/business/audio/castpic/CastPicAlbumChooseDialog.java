/*
 * A bottom-anchored dialog lists photo albums and reports the one the user taps. The constructor
 * inflates the layout, sets up the window, wires the list and the cancel view to this dialog, and
 * fills a ReflectiveListAdapter with the given albums. A row tap marks only that album selected,
 * refreshes the list, dismisses, then notifies the listener if one is set. A click on the cancel
 * view is passed to RoomVisitorAspect's aroundOnClick inside a closure, and onClickAdvice
 * dismisses the dialog.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * <p>相册选择的Dialog</p>
 */
public class CastPicAlbumChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{
    private Activity activity;

    private TextView cancelView;
    private ListView listView;

    private ReflectiveListAdapter<PhotoAlbum> adapter;
    /**
     * The caller's list, also handed to the adapter; markSelectedAlbum rewrites the selected flag
     * of its albums.
     */
    private ArrayList<PhotoAlbum> photoAlbumList;
    /**
     * Null until a listener is set, and onItemClick skips the callback while it is null.
     */
    private OnPhotoAlbumChosenListener photoAlbumChosenListener;
    /** 构造器 */

    @SuppressLint("InlinedApi")
    public CastPicAlbumChooseDialog(Activity activity, ArrayList<PhotoAlbum> photoAlbumList) {
        super(activity, R.style.LeftShowDialog);
        this.activity = activity;

        setContentView(R.layout.cast_pic_album_choose_dialog);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A no-argument ColorDrawable is transparent, so it replaces the theme's window
        // background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        this.photoAlbumList = photoAlbumList;
        // Each row is built from CastPicChooseAlbumCell, the class given to the adapter.
        adapter = new ReflectiveListAdapter<>(CastPicChooseAlbumCell.class);
        listView.setAdapter(adapter);
        adapter.setItems(this.photoAlbumList);
    }

    /**
     * Replaces any earlier listener; passing null turns off the callback.
     */
    void setOnPhotoAlbumChosenListener(OnPhotoAlbumChosenListener onPhotoAlbumChosenListener) {
        this.photoAlbumChosenListener = onPhotoAlbumChosenListener;
    }


    /**
     * Tapping cancel only dismisses the dialog; the picker stays open. Other view ids are ignored.
     */
    static final void onClickAdvice(CastPicAlbumChooseDialog v,View view, JoinPoint pos) {
        switch (view.getId()) {
            case R.id.cancel:
                v.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The join point pairs the static onClick description with this dialog as both this and
        // target, and the clicked view as argument.
        JoinPoint pos = Factory.makeJP(clickStaticPart, this, this, view);
        // The closure carries the dialog, the view and the join point in that order.
        RoomVisitorAspect.aspectOf().aroundOnClick(new CastPicAlbumChooseClickClosure(new Object[]{this, view, pos}).linkClosureAndJoinPoint(69648));
    }
    /**
     * Describes the onClick signature and is built once, when the class loads.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    static {
        Factory factory = new Factory("CastPicAlbumChooseDialog.java", CastPicAlbumChooseDialog.class);

        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.castpic.CastPicAlbumChooseDialog", "android.view.View", "v", "", "void"), 73);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the flags change so the listener gets exactly the tapped album.
        PhotoAlbum album = adapter.getItem(position);
        // 显示选中的相册
        markSelectedAlbum(photoAlbumList, position);
        adapter.notifyDataSetChanged();

        // The dialog is dismissed before the listener runs.
        this.dismiss();

        if (photoAlbumChosenListener != null) {
            photoAlbumChosenListener.onAlbumChosen(album);
        }
    }

    /**
     * With three albums and position 1, the flags become false, true, false; a position outside
     * the list clears every flag.
     */
    private void markSelectedAlbum(ArrayList<PhotoAlbum> photoAlbumList, int position) {
        for (int i = 0; i < photoAlbumList.size(); ++i) {
            PhotoAlbum photoAlum = photoAlbumList.get(i);
            if(i == position) {
                photoAlum.selected = true;
            } else {
                photoAlum.selected = false;
            }
        }
    }

    interface OnPhotoAlbumChosenListener {
        void onAlbumChosen(PhotoAlbum photoAlbum);
    }
}
