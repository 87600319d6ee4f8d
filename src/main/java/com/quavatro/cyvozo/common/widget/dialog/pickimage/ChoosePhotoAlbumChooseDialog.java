/*
 * Bottom-anchored dialog listing photo albums in a ListView. Tapping a row marks that album as the
 * only selected one, refreshes the rows, dismisses, and then reports the album to the registered
 * listener. The list is the caller's own list object, so the selection flags remain on the
 * caller's PhotoAlbum objects. Clicks through onClick pass the RoomVisitorAspect around advice and
 * ChoosePhotoAlbumClickClosure before reaching handleClick.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage;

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

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.cell.ChoosePhotoAlbumCell;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChoosePhotoAlbumChooseDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private OnPhotoAlbumChosenListener listener;
    /**
     * Same list object the caller passed in; markSelected changes its elements.
     */
    private ArrayList<PhotoAlbum> albums;
    private ReflectiveListAdapter<PhotoAlbum> adapter;

    @SuppressLint("InlinedApi")
	public ChoosePhotoAlbumChooseDialog(Activity context, ArrayList<PhotoAlbum> photoAlbumList) {
        super(context, R.style.BottomShowDialog);
        setContentView(R.layout.dialog_choose_photoalbum);

        //获取对话框的窗体
        Window dialogWindow = getWindow();

        //获取对话框当前的参值
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // A no-argument ColorDrawable paints no color, so the window shows no default dialog
        // background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //设置对话框的显示位置
        dialogWindow.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        albums = photoAlbumList;
        // Each row is rendered by ChoosePhotoAlbumCell through the reflective adapter.
        adapter = new ReflectiveListAdapter<>(ChoosePhotoAlbumCell.class);
        listView.setAdapter(adapter);
        adapter.setItems(albums);
    }

    public void setOnPhotoAlbumChosenListener(OnPhotoAlbumChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        RoomVisitorAspect.aspectOf().aroundOnClick(new ChoosePhotoAlbumClickClosure(new Object[]{this, v, Factory.makeJP(onClickJP, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Dismisses for any view: the switch has no cases, so no view id changes the outcome.
     */
    static final void handleClick(ChoosePhotoAlbumChooseDialog dialog, View v, JoinPoint point) {
        dialog.dismiss();
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAlbum album = adapter.getItem(position);
        markSelected(albums, position);
        adapter.notifyDataSetChanged();
        // The dialog is dismissed before the listener runs; with no listener set, the choice only
        // updates the selection flags.
        dismiss();
        if (listener != null) {
            listener.onPhotoAlbumChosen(album);
        }
    }

    /**
     * Sets selected on exactly the element at position and clears all others, e.g. position 2 of
     * four albums leaves only index 2 true; a position outside the list clears every flag.
     */
    private void markSelected(ArrayList<PhotoAlbum> photoAlbumList, int position) {
        for (int i = 0; i < photoAlbumList.size(); i++) {
            PhotoAlbum album = photoAlbumList.get(i);
            if (i == position) {
                album.selected = true;
            } else {
                album.selected = false;
            }
        }
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChoosePhotoAlbumChooseDialog.java", ChoosePhotoAlbumChooseDialog.class);
        onClickJP = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.widget.dialog.pickimage.ChoosePhotoAlbumChooseDialog", "android.view.View", "v", "", "void"), 68);
    }

    public interface OnPhotoAlbumChosenListener {
        void onPhotoAlbumChosen(PhotoAlbum photoAlbum);
    }
    /**
     * Filled by the static block above; an initializer here would overwrite it, since static
     * initializers run in textual order.
     */
    private static JoinPoint.StaticPart onClickJP;
}
