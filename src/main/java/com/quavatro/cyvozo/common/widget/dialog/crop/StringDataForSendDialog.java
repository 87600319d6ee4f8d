/*
 * Dialog that previews a local image file with cancel and send buttons. onClick hands each click
 * to the RoomVisitorAspect around advice through StringDataForSendClickClosure, and handleClick
 * runs only when that advice proceeds. Send posts a SendPathEvent when the source type is 9, then
 * dismisses every dialog still held in PickImageState.dialogStack, and finally this dialog.
 */
package com.quavatro.cyvozo.common.widget.dialog.crop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickImageState;
import com.quavatro.cyvozo.common.widget.photodraweeview.PhotoDraweeView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class StringDataForSendDialog extends CropBaseDialog implements View.OnClickListener {

    private PhotoDraweeView imageView;
    private TextView cancelButton, sendButton;
    private int sourceType;
    private String imagePath;

    public StringDataForSendDialog(Context context, String path, int type) {
        super(context);
        imagePath = path;
        sourceType = type;
        // The layout must be in place before initViews, or its findViewById calls return null.
        setContentView(R.layout.layout_send_image);
        initViews();
    }

    private void initViews() {
        imageView = (PhotoDraweeView) this.findViewById(com.quavatro.cyvozo.common.R.id.image);
        cancelButton = (TextView) this.findViewById(R.id.tv_cancel);
        sendButton = (TextView) this.findViewById(R.id.tv_send);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        ImageLoader.display(imageView, "file://" + imagePath, ImageRequest.CacheChoice.DEFAULT);
    }

    @Override
    public void onClick(View v) {
        // The state array order must match the casts in StringDataForSendClickClosure.run.
        RoomVisitorAspect.aspectOf().aroundOnClick(new StringDataForSendClickClosure(new Object[]{this, v, Factory.makeJP(onClickJP, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the closure can call it with the dialog passed in; views other than the two
     * buttons are ignored.
     */
    static final void handleClick(StringDataForSendDialog dialog, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_send:
                dialog.sendAndDismiss();
                break;
        }
    }

    private void sendAndDismiss() {
        if (sourceType == 9) {
            EventBus.getDefault().post(new SendPathEvent(imagePath));
        }
        // The image picker pushes itself onto this stack, so a send closes the picker together
        // with this preview.
        if (PickImageState.dialogStack != null) {
            for (Dialog dialog : PickImageState.dialogStack) {
                dialog.dismiss();
            }
        }

        dismiss();
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("StringDataForSendDialog.java", StringDataForSendDialog.class);
        onClickJP = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.widget.dialog.crop.StringDataForSendDialog", "android.view.View", "v", "", "void"), 44);
    }

    /**
     * Assigned by the static block above; an initializer on this declaration would overwrite that
     * value, since static initializers run in textual order.
     */
    private static JoinPoint.StaticPart onClickJP;
}
