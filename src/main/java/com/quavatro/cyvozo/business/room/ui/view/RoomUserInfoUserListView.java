/*
 * A FriendsView whose rows are drawn with RoomUserInfoDialogUserListCell in place of the parent's
 * cell.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.business.room.cell.RoomUserInfoDialogUserListCell;
import com.quavatro.cyvozo.business.user.account.ui.view.FriendsView;

public class RoomUserInfoUserListView extends FriendsView {

    public RoomUserInfoUserListView(Context context) {
        super(context);
    }

    public RoomUserInfoUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cell class is the only behavior this class changes; both constructors just forward to
     * FriendsView.
     */
    @Override
    public Class<?> getCellClass() {
        return RoomUserInfoDialogUserListCell.class;
    }
}
