/*
 * Handles a tap on the floating video preview. Control first passes through RoomVisitorAspect, and
 * only then does the real body run. If the preview is still floating, the body packs the current
 * live model, the channel styling values and the whole channel list into one bundle. It then opens
 * the room screen and reports a view event. Once the body runs, the channel screen finishes
 * whether or not a room was opened.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;

import java.util.ArrayList;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click on the floating preview. onClick hands a ChannelClickClosure to
 * RoomVisitorAspect.aroundOnClick instead of running the body directly; the body is
 * onClickBody.
 */
class ChannelActivity$1 implements View.OnClickListener {
    /**
     * Built once in the static initializer and shared by every click, so each JoinPoint made in
     * onClick only adds this listener and the clicked view.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final  ChannelActivity activity;

    static {
        initStaticParts();
    }

    /**
     * Describes the public void onClick(View view) method of this class as a method-execution
     * static part for AspectJ's reflective join point.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ChannelActivity.java", ChannelActivity$1.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.activity.ChannelActivity$1",
                "android.view.View", "view", "", "void"), 180);
    }

    ChannelActivity$1(final  ChannelActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        JoinPoint jp = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The array order (listener, then view, then join point) matches the parameters of
        // onClickBody.
        Object[] args = {this, v, jp};
        // Nothing in the body runs here directly; it runs only through the closure handed to the
        // aspect.
        aspect.aroundOnClick(new ChannelClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Reads package-private fields of the owning activity; isFloating is set once the preview
     * surface starts playing and is cleared by the close button.
     */
    static final void onClickBody(ChannelActivity$1 listener, View v, JoinPoint jp) {
        if(listener.activity.isFloating) {
            Intent intent = RoomActivity.createIntent(listener.activity);
            Bundle bundle = new Bundle();
            // The activity's LiveModel is changed in place, so from and logFrom keep these values
            // after the click, and the same values feed the report below.
            LiveModel of = listener.activity.liveModel;
            of.from = "recommend";
            of.logFrom = "live_float";
            LiveParcelableParam param = new LiveParcelableParam(of);
            bundle.putParcelable("live_info", param);
            bundle.putString("resource_bg", listener.activity.resourceBg);
            bundle.putString("resource_bg_color", listener.activity.resourceBgColor);
            bundle.putStringArrayList("channel_res_gradient_color", listener.activity.gradientColors);
            bundle.putString("resource_text", listener.activity.resourceText);
            bundle.putString("resource_icon", listener.activity.resourceIcon);
            bundle.putString("channel_from", "channel");
            bundle.putString("tab_key", listener.activity.tabKey);
            // category_key carries the same tabKey value as tab_key.
            bundle.putString("category_key", listener.activity.tabKey);
            ArrayList<LiveParcelableParam> params = new ArrayList<>();
            // Each channel model is wrapped so the list can travel as parcelables; an empty
            // channelData gives an empty list under channel_data, not a missing key.
            Iterator iterator = listener.activity.channelData.iterator();

            while(iterator.hasNext()) {
                LiveModel model = (LiveModel)iterator.next();
                LiveParcelableParam param1 = new LiveParcelableParam(model);
                params.add(param1);
            }

            bundle.putParcelableArrayList("channel_data", params);
            // The room screen receives everything nested under the single bundle_extra entry
            // rather than as top-level extras.
            intent.putExtra("bundle_extra", bundle);

            // A failed launch is only logged, and the report is then skipped because it follows
            // the launch inside the same try.
            try {
                v.getContext().startActivity(intent);
                LiveTrackReporter.sendLiveViewDefault(of.id, of.creator.id, of.logFrom, "0", of.online_users, of.distance, "live", "click", of.token, "");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Outside the if, so the channel screen closes after any tap that reaches this body,
        // floating or not.
        listener.activity.finish();

    }
}
