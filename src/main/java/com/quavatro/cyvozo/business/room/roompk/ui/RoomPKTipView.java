/*
 * Shows a dismissible PK tip line. A presenter pushes text through showTip or toggles the whole
 * view with setTipVisibility, and the close icon hides it. Clicks are not handled in place:
 * onClick wraps the call in a join point and hands it to the VisitorAspect around-click advice.
 * handleCloseClick holds the close behaviour and takes the same arguments that onClick packs. The
 * static join point is built once when the class loads, before any click can happen.
 */
package com.quavatro.cyvozo.business.room.roompk.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.contract.TipContract;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomPKTipView extends FrameLayout implements View.OnClickListener, TipContract.TipView {

    private static JoinPoint.StaticPart onClickJoinPoint;
    private TextView  tipText;
    private ImageView closeButton;

    static {
        initJoinPoints();
    }

    // Static join point describing onClick, used by the woven click advice
    private static void initJoinPoints() {
        Factory factory = new Factory("RoomPKTipView.java", RoomPKTipView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.RoomPKTipView",
                        "android.view.View", "v", "", "void"), 64);
    }

    public RoomPKTipView(@NonNull Context context) {
        super(context);
        bindViews();
    }

    public RoomPKTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public RoomPKTipView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    private void bindViews() {
        // With attachToRoot true, the layout is inflated into this view, and the returned root is
        // this view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.pk_tip_layout, this, true);
        tipText = (TextView) rootView.findViewById(R.id.pk_tip);
        closeButton = (ImageView) rootView.findViewById(R.id.tip_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void showTip(String tip) {
        // A null tip leaves the text and visibility untouched. A non-null tip also makes the view
        // visible, so showing it needs no separate visibility call.
        if (tipText != null && tip != null) {
            setVisibility(VISIBLE);
            tipText.setText(tip);
        }
    }

    @Override
    public void setTipVisibility(int visibility) {
        this.setVisibility(visibility);
    }

    static final void handleCloseClick(RoomPKTipView tipView, View v, JoinPoint jp) {
        int id = v.getId();
        // Only the close icon's id reacts, hiding the whole tip with GONE so it takes no layout
        // space; clicks from other views do nothing.
        switch (id) {
            case R.id.tip_close:
                tipView.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        VisitorAspect aspect = VisitorAspect.aspectOf();
        // Packed as this view, the clicked view and the join point, the same order as the
        // parameters of handleCloseClick.
        Object[] args = {this, v, point};
        aspect.aroundClick(new RoomPkTipViewClosure(args).linkClosureAndJoinPoint(69648));
    }
}
