/*
 * Inflates a remind layout, puts the given text into its label, and shows that view as a short
 * toast centred on the screen.
 */
package com.cyvozo.gift.giftwall.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvozo.gift.R;

public class LevelRemindToast {
    public static void showLevelRemind(Context context, String text) {
        // With a null parent, the layout's root layout_* attributes are not applied.
        View levelView = LayoutInflater.from(context).inflate(R.layout.gift_dialog_userlevel_remind, null);
        TextView tv = (TextView) levelView.findViewById(R.id.gift_user_level_remind_tv);
        tv.setText(text);

        Toast gulu = new Toast(context);
        // Zero x and y offsets keep the toast exactly at the centre.
        gulu.setGravity(Gravity.CENTER, 0, 0);
        gulu.setDuration(Toast.LENGTH_SHORT);
        gulu.setView(levelView);
        gulu.show();
    }
}
