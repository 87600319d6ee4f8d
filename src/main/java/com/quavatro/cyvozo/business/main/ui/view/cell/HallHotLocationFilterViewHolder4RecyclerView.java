/*
 * Shows the area filter row with the area name saved for the current user, or the all-country text
 * when none is saved, and posts a TypeInfo(1) event when tapped. The text is set once in the
 * constructor, and bindData does nothing.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.event.TypeInfo;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

/**
 * 地区过滤
 */
public class HallHotLocationFilterViewHolder4RecyclerView extends BaseRecycleViewHolder {
    private TextView locationText;

    public HallHotLocationFilterViewHolder4RecyclerView(View itemView) {
        super(itemView);
        setupViews();
    }

    @Override
    public void bindData(Object data, int position) {

    }

    private void setupViews() {
        locationText = (TextView) itemView.findViewById(R.id.tv_location);

        // The key is CHOICE_AREA_NAME_ID, then "_", then the user id. The default is the hall_hot
        // string, so an unsaved choice falls into the all-country branch below.
        String city = PreferenceManager.getInstance().getString("CHOICE_AREA_NAME_ID" + "_" + UserManager.getInstance().getUid(), ResourceUtils.getString(R.string.hall_hot));
        if(city.equals("") || city.equals(ResourceUtils.getString(R.string.hall_hot)) ){
            locationText.setText(ResourceUtils.getString(R.string.allcountry));
        }else{
            locationText.setText(city);
        }


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only posts TypeInfo(1) through EventBus.getDefault().
                EventBus.getDefault().post(new TypeInfo(1));
            }
        });
    }
}
