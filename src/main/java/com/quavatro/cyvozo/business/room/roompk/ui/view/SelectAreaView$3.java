/*
 * Handles clicks on the my-record text. onClick routes the click through
 * RoomVisitorAspect.aroundClick in a closure. invokeClick opens an H5 dialog titled with the
 * my-record string, whose URL is the area's record URL plus the current user's uid.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.H5Entity;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectAreaView$3 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart;
    final SelectAreaView selectAreaView;

    static {
        initStaticPart();
    }

    // Static join point describing the advised onClick execution.
    private static void initStaticPart() {
        Factory factory = new Factory("SelectAreaView.java", SelectAreaView$3.class);
        // Describes the execution of a public void onClick(View view) on this class; the join
        // point built from it is what the aspect's advice sees for this click.
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.roompk.ui.view.SelectAreaView$3", "android.view.View", "view", "",
                "void"), 166);
    }

    SelectAreaView$3(SelectAreaView selectAreaView) {
        this.selectAreaView = selectAreaView;
    }

    static final void invokeClick(SelectAreaView$3 listener, View view, JoinPoint point) {
        FragmentManager fragmentManager = ((FragmentActivity) listener.selectAreaView.context).getSupportFragmentManager();
        H5Entity h5Entity = new H5Entity();
        h5Entity.setTitle(ResourceUtils.getString(R.string.room_pk_my_record));
        // Until setSelectArea has stored an entity this is null and the click opens nothing,
        // although the fragment manager and entity above are still built.
        if (listener.selectAreaView.selectArea != null) {
            // Appends the uid as a query parameter; for example, a record URL ending in /record
            // with uid 42 gives /record?uid=42.
            h5Entity.setUrl(listener.selectAreaView.selectArea.getRecord_url() + "?uid=" + UserManager.getInstance().getUid());
            PkDialogController.getInstance().showDialog(fragmentManager, "h5_dialog_fragment", h5Entity);
        }
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        // aspectOf returns the aspect's shared instance, so every click passes through the same
        // advice object.
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The array order must match the indexes SelectAreaViewClosure3 unpacks: listener,
        // view, join point.
        Object[] os = {this, view, point};
        aspect.aroundClick(new SelectAreaViewClosure3(os).linkClosureAndJoinPoint(69648));
    }
}
