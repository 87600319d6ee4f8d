/*
 * Shows the user's portrait with a text link beside it and opens one shared AvatarGetDialog when
 * either is tapped. setPortraitImage loads the same image into the inline portrait and into the
 * dialog's viewer. Tapping the portrait asks the dialog for page 0, which is the photo viewer once
 * a portrait has been loaded. Tapping the text asks for page 1, which is past the single viewer
 * page, so the dialog opens on its action menu alone. The context must be an Activity, because the
 * dialog casts it.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class AvatarEditorView extends LinearLayout implements View.OnClickListener {
    SimpleDraweeView portraitView;
    TextView modifyAvatarText;

    /**
     * Always returns 0, whatever the dialog's current page is.
     */
    public int getCurrent() {
        return 0;
    }

    public AvatarEditorView(Context context) {
        super(context);
        initViews();
    }

    public AvatarEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from both constructors, after the field initializers, so the dialog built here is not
     * cleared by the null initializer of getDialog.
     */
    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.avatar_editor_layout, this);
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        modifyAvatarText = (TextView) findViewById(R.id.tv_modify_avatar);
        modifyAvatarText.setOnClickListener(this);
        getDialog = new AvatarGetDialog(getContext());
    }

    private AvatarGetDialog getDialog = null;

    public void setPortraitImage(String portraitImage) {
        ImageLoader.loadImage(portraitView, portraitImage, ImageRequest.CacheChoice.DEFAULT);
        // The dialog rebuilds its pager from this image, so it must be called before a tap for
        // page 0 to show the viewer. Until then the gallery is empty and page 0 also opens the
        // menu alone.
        getDialog.loadPortrait(portraitImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_portrait:
                if (getDialog != null) {
                    getDialog.showPage(0);
                    getDialog.show();
                }
                break;
            case R.id.tv_modify_avatar:
                if (getDialog != null) {
                    getDialog.showPage(1);
                    getDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels all pending requests of the shared LocalImageLoader singleton, not only those
        // started by this view.
        com.quavatro.cyvozo.mechanism.localimage.LocalImageLoader.getInstance().cancelRequests();
        super.onDetachedFromWindow();
    }
}
