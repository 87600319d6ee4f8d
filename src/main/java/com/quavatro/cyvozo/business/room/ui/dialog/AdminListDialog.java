/*
 * Shows the room admin list in a dialog styled RightShowDialog: the constructor inflates the
 * layout, loads the AdminListView once and makes the dialog its click listener, so the view's back
 * button closes the dialog.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import org.aspectj.lang.JoinPoint;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.view.AdminListView;

/**
 * 房间管理员列表
 */
public class AdminListDialog extends Dialog implements View.OnClickListener {
    private AdminListView adminListView;

    public AdminListDialog(Context context) {
        super(context, R.style.RightShowDialog);

         /*content*/
        setContentView(R.layout.dialog_admin_list);

        /*AdminListView*/
        adminListView = (AdminListView) findViewById(R.id.admin_list);
        //初始化
        adminListView.onLoad();
        //设置按钮点击监听
        adminListView.setClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled here; clicks from any other view of the list are ignored.
        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onClickBody(AdminListDialog target, View v, JoinPoint joinPoint) {
        // Forwards straight to onClick; the join point is not used.
        target.onClick(v);
    }
}
