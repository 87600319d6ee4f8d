/*
 * Cell for a list of downloaded accompaniments. It keeps the search cell's binding and its
 * tap-to-download or tap-to-open flow, and adds a long press that opens a delete popup at the
 * bottom of the screen. The cell is the popup's DeleteListener. When a deletion matches the bound
 * track id, it asks its adapter to remove its own row. It registers for download events in the
 * holder's secondary listener slot, not the primary one the base cell uses.
 */
package com.quavatro.cyvozo.business.room.acco.ui.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadHolder;
import com.quavatro.cyvozo.business.room.acco.ui.popup.AccoDeletePopup;
import com.quavatro.cyvozo.entity.acco.AccoModel;

public class AccoDownloadedCell extends AccoSearchCell
        implements View.OnLongClickListener,
        BindableCell<AccoModel>,
        AccoDeletePopup.DeleteListener {

    public AccoDownloadedCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews2() {
        super.initViews2();
        // Runs after super, so the base views and the click listener already exist before the long
        // press is added to the same root view.
        this.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {

        // Before the first bind there is no item, so the press is consumed without a popup;
        // returning true also stops Android from firing a click.
        if (acco == null) {
            return true;
        }

        AccoDeletePopup popup = new AccoDeletePopup(this.getContext(), acco);
        popup.setOnButtonClickListener(this);
        popup.showAtLocation(AccoDownloadedCell.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return true;
    }

    @Override
    protected void setTaskListener(AccoDownloadHolder downloadJob) {
        downloadJob.setSecondaryListener(this);
    }

    @Override
    protected boolean isRecordable() {
        return true;
    }

    @Override
    public void onDelete(AccoDeletePopup popup, AccoModel acco) {
        // Both the reported model and the bound one are checked, so the id comparison below cannot
        // dereference a null track.
        if (acco == null || acco.track == null || this.acco == null || this.acco.track == null) return;

        // Matches by track id rather than by reference, so a popup holding another AccoModel
        // instance of the same track still removes this row, at the position saved by the last
        // bind.
        if (this.acco.track.id == acco.track.id) {
            adapter.removeItem(position);
        }
    }

    @Override
    public void onDelete(AccoDeletePopup popup) {

    }

    @Override
    protected String getLogListType() {
        return "local";
    }
}
