/*
 * Sheet of download, delete and cancel buttons that reports the choice to a MoreViewListener. Each
 * click, on a button or on the surrounding layout, goes through RoomVisitorAspect's around advice
 * with a join point built from the static part made at class load; the handling itself is in
 * onClickHandled. After the download or delete callback, onDismiss follows for every click.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoMoreView extends CustomBaseViewLinear implements View.OnClickListener{
    private  static final String TAG = ShortVideoMoreView.class.getSimpleName();
    public interface MoreViewListener {
        void onDownload();
        void onDelete();
        void onDismiss();
    }

    private RelativeLayout contentLayout;
    private Button downloadButton;
    private Button deleteButton;
    private Button cancelButton;

    /**
     * May be null; every callback in onClickHandled checks it first.
     */
    private MoreViewListener listener;

    public ShortVideoMoreView(Activity context) {
        super(context);
    }

    public void setOnItemClickListener(MoreViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_more_view;
    }

    @Override
    protected void initViews() {
        // All four views get this view as click listener, so onClickHandled tells them apart by
        // identity.
        contentLayout = (RelativeLayout) findViewById(R.id.contain);
        contentLayout.setOnClickListener(this);


        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);


        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.inke_color_409));
        cancelButton.getPaint().setFakeBoldText(true);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // AspectJ 织入：点击逻辑经由切面执行
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        // The closure carries this view, the clicked view and the join point as its argument
        // array, and the aspect's aroundOnClick receives it.
        aspect.aroundOnClick(new ShortVideoMoreViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Download and delete each call their own callback first; onDismiss then runs for any clicked
     * view, so cancel and taps on the background only dismiss.
     */
    static final void onClickHandled(ShortVideoMoreView moreView,View v,JoinPoint joinPoint){
        if (v == moreView.downloadButton) {
            if (moreView.listener != null) {
                moreView.listener.onDownload();
            }
        }


        if (v == moreView.contentLayout) {
        }
        if(v == moreView.deleteButton){
            if(moreView.listener!=null){
                moreView.listener.onDelete();
            }
        }
        if(moreView.listener!=null){
            moreView.listener.onDismiss();
        }
    }

    /**
     * Must exist before the first onClick passes it to Factory.makeJP, so it is built once in the
     * static initializer when the class loads.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    static {
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("ShortVideoMoreView.java", ShortVideoMoreView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoMoreView", "android.view.View", "v", "", "void"), 54);
    }


}
