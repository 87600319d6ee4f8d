/*
 * Hosts a LabelView under a title bar. init picks a portrait or landscape layout and sets the
 * title bar so that back closes the hosting activity and the save subtitle stores the labels and
 * then closes it. It then passes the user and origin from the view's extras to the embedded
 * LabelView. Clicks on this view build a join point and a closure and go through
 * RoomVisitorAspect, ending in handleRbtnClick.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LabelTagView extends CyvoZoBaseView implements View.OnClickListener {

    /**
     * Describes onClick once for the class; each click builds its runtime join point from this
     * static part.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private LabelView labelView;

    static {
        initJoinPoints();
    }

    /**
     * Records onClick(View) as a method-execution signature, so the aspect receives that method's
     * details with each click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("LabelTagView.java", LabelTagView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.user.label.tag.LabelTagView",
                "android.view.View", "v", "", "void"), 73);
    }

    public LabelTagView(Context context) {
        super(context);
    }

    public LabelTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the view with id rbtn triggers a save, and every other id is ignored. This relies on
     * init having already set labelView.
     */
    static final void handleRbtnClick(LabelTagView target, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.rbtn:
                target.labelView.saveLabels();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The click runs through the visitor aspect, which then calls handleRbtnClick
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // Order matters: LabelTagViewClickClosure reads index 0 as this view, index 1 as the
        // clicked view and index 2 as the join point.
        Object[] os = {this, v, point};
        aspect.aroundOnClick(new LabelTagViewClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void init() {
        super.init();
        // Orientation is read only when init runs, so a different layout is chosen only if init
        // runs again.
        if (ResourceUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.label_tag_view_land);
        } else {
            setContentView(R.layout.label_tag_view);
        }
        GlobalTitleBar titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ResourceUtils.getString(R.string.label_forme));
        titleBar.setStyle(2);
        titleBar.setSubTitle(getContext().getResources().getString(R.string.global_save));
        // The cast assumes the hosting context is an CyvoZoBaseActivity; any other host fails here
        // on click.
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) LabelTagView.this.getContext()).finish();
            }
        });

        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                // finish is called as soon as saveLabels returns, whether it sent a request or
                // only showed a toast.
                labelView.saveLabels();
                ((CyvoZoBaseActivity) LabelTagView.this.getContext()).finish();
            }
        });

        // Both click paths call labelView, so they depend on this assignment having run before any
        // click arrives.
        labelView = (LabelView) findViewById(R.id.label_view);

        UserModel user = null;
        String from = "";
        // The user and origin are read only when a current_user entry exists. Otherwise user stays
        // null and from stays empty, so LabelView starts no load.
        Bundle bundle = getViewParam().extras;
        if (bundle != null && bundle.getSerializable("current_user") != null) {
            user = (UserModel) bundle.getSerializable("current_user");
            from = bundle.getString("from", "");
        }

        // from is set before setUser, because setUser starts the label load when the user is
        // non-null.
        labelView.setFrom(from);
        labelView.setUser(user);

    }

}
