/*
 * Feeds a ListView with one row per admin user, showing portrait, verified badge, gender and level
 * icons, display name and a shortened description. The list given to the constructor or to
 * setAdminList is used by reference for both counting and lookups, and setAdminList does not
 * notify the adapter itself. getView inflates a row only when no recycled view is passed in, and
 * keeps the row's child views in a holder stored as the view's tag so later binds skip
 * findViewById.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;

public class AdminListAdapter extends BaseAdapter {

    private static final String TAG = AdminListAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied; a null list makes getCount report zero rows.
     */
    public ArrayList<UserModel> adminList;
    Context context;
    LayoutInflater inflater;

    public AdminListAdapter(ArrayList<UserModel> adminList, Context context) {
        this.adminList = adminList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setAdminList(ArrayList<UserModel> adminList) {
        this.adminList = adminList;
    }

    @Override
    public int getCount() {
        return adminList == null ? 0 : adminList.size();
    }

    @Override
    public Object getItem(int position) {
        return adminList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows shift.
        return position;
    }

    class AdminViewHolder {
        SimpleDraweeView portraitView;
        SimpleDraweeView userTypeView;
        ImageView genderIcon;
        ImageView levelIcon;
        TextView nameText;
        TextView descText;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {

            AdminViewHolder holder = new AdminViewHolder();

            // Inflated without a parent, which is why the lint warning is suppressed.
            convertView = inflater.inflate(R.layout.layout_adminlist, null);
            holder.portraitView = (SimpleDraweeView) convertView
                    .findViewById(R.id.user_portrait);
            holder.userTypeView = (SimpleDraweeView) convertView.findViewById(R.id.img_user_type);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.img_gender);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.img_level);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
            holder.descText = (TextView) convertView.findViewById(R.id.black_desc);
            convertView.setTag(holder);
        }

        // Valid for fresh and recycled rows alike, because every row built above carries its
        // holder as tag.
        AdminViewHolder holder = (AdminViewHolder) convertView.getTag();
        UserModel user = adminList.get(position);
        // A null entry leaves a recycled row showing whatever it last displayed.
        if (user != null) {
            String thumbnail = user.getPortrait();
            ImageLoader.loadImage(holder.portraitView, ImageUrlBuilder.buildDefaultScaleUrl(thumbnail), ImageRequest.CacheChoice.SMALL);

            UserViewHelper.setVerifiedIcon(holder.userTypeView, user.verified_url, user);
            UserViewHelper.setGenderIcon(holder.genderIcon, user.gender);
            UserViewHelper.setLevelIcon(holder.levelIcon, user.level, user.gender);

            String nick = UserViewHelper.getDisplayNickName(user.nick, user.id);
            holder.nameText.setText(nick);

            String description = user.description;
            if (TextUtils.isEmpty(description)) {
                description = "";
            } else {
                // Descriptions of 15 or more characters keep the first 14 and gain six dots, so a
                // 20-character text shows 14 characters plus "......" while a 14-character text is
                // shown whole; null or empty becomes "".
                if (description.length() >= 15) {
                    description = description.substring(0, 14) + "......";
                }
            }
            holder.descText.setText(description);

        }

        return convertView;
    }

}
