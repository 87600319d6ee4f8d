/*
 * A ListView adapter that renders blacklisted users from a list it holds by reference rather than
 * as a copy. Rows reuse a tagged ViewHolder2, so findViewById runs only when a row view is first
 * inflated. Each bound row shows the portrait, the verification, gender and level icons, the
 * display name and the description. A description of 15 or more characters is cut to 14 plus an
 * ellipsis. setBlacklist only swaps the reference, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class BlackListAdapter extends BaseAdapter {

    private final static String TAG = BlackListAdapter.class.getSimpleName();

    ArrayList<UserModel> blacklist;
    Context context;
    LayoutInflater inflater;

    /**
     * The list is stored as given, so later changes the caller makes to it show after the next
     * notifyDataSetChanged.
     */
    public BlackListAdapter(ArrayList<UserModel> blacklist, Context c) {
        this.blacklist = blacklist;
        this.context = c;

        inflater = LayoutInflater.from(context);
    }

    public void setBlacklist(ArrayList<UserModel> blacklist) {
        this.blacklist = blacklist;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than throwing.
        if (blacklist != null) {
            return blacklist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        // An index at or past the end returns null instead of throwing.
        if (blacklist != null && index < blacklist.size()) {
            return blacklist.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift when earlier rows are removed.
        return index;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;

        if (convertView == null) {
            holder = new ViewHolder2();
            // Inflated with a null parent, as the lint suppression allows, so the list does not
            // apply the root's layout_ attributes.
            convertView = inflater.inflate(R.layout.layout_blacklist, null);
            holder.portrait = (SimpleDraweeView) convertView.findViewById(R.id.user_portrait);
            holder.userType = (SimpleDraweeView) convertView.findViewById(R.id.img_user_type);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.img_gender);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.img_level);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_username);
            holder.description = (TextView) convertView.findViewById(R.id.black_desc);

            convertView.setTag(holder);
        }

        // The holder is read back from the tag on both paths, so a recycled view reuses its cached
        // children.
        holder = (ViewHolder2) convertView.getTag();

        // Unlike getItem, this position is not range-checked; ListView only asks for positions
        // below getCount.
        UserModel user = blacklist.get(position);
        if (user != null) {
            ImageLoader.displayImage(holder.portrait, ImageUrlBuilder.buildDefaultScaleUrl(user.getPortrait()), ImageRequest.CacheChoice.SMALL);
            UserViewHelper.setVerifiedIcon(holder.userType, user.verified_url, user);
            UserViewHelper.setGenderIcon(holder.genderIcon, user.gender);
            UserViewHelper.setLevelIcon(holder.levelIcon, user.level, user.gender);
            holder.nickname.setText(UserViewHelper.getDisplayNickName(user.nick, user.id));
            String desc = user.description;
            // For example, a 20-character description becomes its first 14 characters plus
            // "......", and one of exactly 15 characters is also cut to 14.
            if (desc.length() >= 15) {
                desc = desc.substring(0, 14) + "......";
            }
            holder.description.setText(desc);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so binding skips repeated lookups.
     */
    class ViewHolder2 {
        SimpleDraweeView portrait;
        SimpleDraweeView userType;
        ImageView genderIcon;
        ImageView levelIcon;
        TextView nickname;
        TextView description;
    }
}
