/*
 * Header block with a title, three HallRecentOfficialHeadCell children and a more button. The
 * constructor binds the cells by id and gives each the fixed source and the tab key. setData fills
 * the cells from the first three lives, and the more button opens the full list under the current
 * title.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HallRecentOfficialHeadView extends FrameLayout implements View.OnClickListener{

    private TextView titleView;

    /**
     * Its length sizes cells, while setData always fills three, so the two must stay in step.
     */
    private int[] cellIds = {R.id.official_cell_1, R.id.official_cell_2, R.id.official_cell_3};
    private HallRecentOfficialHeadCell[] cells;
    private ImageView moreButton;
    private String tabKey;
    private String defaultFrom = "audio_social";

    public HallRecentOfficialHeadView(@NonNull Context context, String tabKey) {
        super(context);
        this.tabKey = tabKey;
        initViews();
    }

    private void initViews() {


        this.cells = new HallRecentOfficialHeadCell[cellIds.length];

        View v = LayoutInflater.from(getContext()).inflate(R.layout.recent_officialheadview, this);

        moreButton = (ImageView) v.findViewById(R.id.officialcard_showmore);
        moreButton.setOnClickListener(this);

        titleView = (TextView) v.findViewById(R.id.title);

        for (int i = 0; i<cellIds.length; i++) {
            cells[i] = (HallRecentOfficialHeadCell) v.findViewById(cellIds[i]);
            cells[i].setSourceInfo(defaultFrom, this.tabKey);
        }


    }

    /**
     * Lists with fewer than three entries are ignored and leave the previous content shown. With
     * exactly three the more button is hidden; with four or more it is shown and only the first
     * three appear.
     */
    public void setData(NearOfficialResponseModel.NearOfficialData datas) {
        //数据是3个的时候显示全部
        if (datas == null || datas.lives == null || datas.lives.size()<3)
            return;

        if (datas.lives.size() == 3) {
            moreButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(VISIBLE);
        }

        titleView.setText(datas.name);

        for (int i = 0; i< 3; i++) {
            cells[i].setData(i, datas.lives.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        // Passes whatever title setData last set, or the layout's initial text if setData has not
        // run.
        DMGT.openRecentOfficialList(getContext(), titleView.getText().toString(), defaultFrom, this.tabKey);
    }
}
