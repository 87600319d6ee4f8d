/*
 * Shows a web dialog in its own layout with a clickable strip sized to a share of the usable
 * screen height, and closes the dialog when that strip is tapped. Clicks go through onClick, which
 * builds an AspectJ join point and passes a closure to RoomVisitorAspect's onPkRankDaoWebClick.
 * handleClick runs the parent click handling and then dismisses for the strip.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.user.sign.SignWebDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PKRankDaoWebDialog extends SignWebDialog {
    private View clickView;
    public PKRankDaoWebDialog(Activity activity) {
        super(activity, R.style.RoomContactsDialog);
        // Records the activity as owner so that getOwnerActivity returns it.
        this.setOwnerActivity(activity);
    }
    @Override
    public int getLayoutId() {
        return R.layout.dialog_pk_rankdaoweb;
    }

    @Override
    public void initWebView() {
        super.initWebView();
        clickView=findViewById(R.id.click_view);
        // Usable height is screen height minus the status bar. On a 1080 by 1920 screen with a 60
        // px status bar, diff is 1860 and the ratio about 0.58, so the strip is (int)(1860 × 0.29)
        // = 539 px; a ratio of 0.5 or less uses 0.26 instead.
        int diff=DensityUtils.getScreenHeight(AppContextUtils.getAppContext())-ScreenUtils.getStatusBarHeight(AppContextUtils.getAppContext());
        int dw=DensityUtils.getScreenWidth(AppContextUtils.getApplication());
        float per=(float)dw/(float)diff;
        if(per>0.5f){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(diff*0.29));
            clickView.setLayoutParams(layoutParams);
        }else{
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(diff*0.26));
            clickView.setLayoutParams(layoutParams);
        }
        // The dialog itself handles the strip's clicks through onClick.
        clickView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        RoomVisitorAspect.aspectOf().onPkRankDaoWebClick(new PkRankDaoWebClickClosure(new Object[]{this, view, Factory.makeJP(clickJoinPoint, this, this,view)}).linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart clickJoinPoint;
    static {
        bindWebClients();
    }
    private static void bindWebClients() {
        Factory factory = new Factory("PKRankDaoWebDialog.java", PKRankDaoWebDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.dialog.PKRankDaoWebDialog", "android.view.View", "v", "", "void"), 69);
    }
    static final void handleClick(PKRankDaoWebDialog pkRankDaoWebDialog, View view, JoinPoint joinPoint) {
        pkRankDaoWebDialog.superOnClick(view);
        if(view.getId()==R.id.click_view){
            pkRankDaoWebDialog.dismiss();
        }
    }


    /**
     * Lets the static handleClick reach the parent's onClick.
     */
    private void superOnClick(View view) {
        super.onClick(view);
    }

}
