/*
 * Lists users with portrait, badges, name and a check mark, and keeps each user's selection in a
 * map keyed by the UserModel itself. Each fill of the map gives a false entry to the users
 * appended since the last fill. toggleSelection flips one entry and redraws, getSelectedCount
 * counts true entries for users still in the list, and getSelectionMap hands out the live map.
 * clearUsers empties both list and map, so the next addUsers fills the map from index zero again.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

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
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class ReduceUserAdapter extends BaseAdapter {

   private static final String logTag = ReduceUserAdapter.class.getSimpleName();
   private ArrayList<UserModel> users;
   /**
    * Holder of the row bound most recently; every getView call overwrites it.
    */
   private ReduceUserAdapter.ReduceUserViewHolder holder;
   /**
    * Keyed by UserModel, so lookups depend on its equals and hashCode; getView, getSelectedCount
    * and toggleSelection unbox the stored Boolean, so every listed user needs an entry.
    */
   private HashMap<UserModel, Boolean> selectedMap;
   private Context context;


   public ReduceUserAdapter(ArrayList<UserModel> users) {
      this.users = users;
      // Inflation uses the application context, not any context supplied by the caller.
      this.context = AppContextUtils.getAppContext().getApplicationContext();
      this.selectedMap = new HashMap<>();
      this.initSelectionMap();
   }

   public void initSelectionMap() {

      if(this.users != null && this.users.size() != 0) {
         // Starts at the map's current size so only newly appended users get false and existing
         // choices stay: with 10 users mapped and 5 appended, i runs from 10 to 14. This lines up
         // only while each earlier user is a distinct key.
         for(int i = this.selectedMap.size(); i < this.users.size(); ++i) {
            this.selectedMap.put(this.users.get(i), false);
         }

      }
   }

   public void clearUsers() {
      // Clears the list object passed to the constructor, because the adapter stores that
      // reference and does not copy it.
      this.users.clear();
      this.selectedMap.clear();
      this.notifyDataSetChanged();
   }

   public void addUsers(ArrayList<UserModel> users) {
      this.users.addAll(users);
      // Must run before the refresh so getView finds an entry for each new user.
      this.initSelectionMap();
      this.notifyDataSetChanged();
   }

   public int getSelectedCount() {
      int ret = 0;

      // Walks the list rather than the map, so only users currently shown are counted.
      for(int i = 0; i < this.users.size(); ++i) {
         if(this.selectedMap.get(this.users.get(i)).booleanValue()) {
            ++ret;
         }
      }

      return ret;
   }

   /**
    * Returns the live map, so changes a caller makes show up on the next redraw.
    */
   public HashMap<UserModel, Boolean> getSelectionMap() {
      return this.selectedMap;
   }

   @Override
   public int getCount() {
      return this.users.size();
   }

   @Override
   public Object getItem(int position) {
      return this.getUser(position);
   }

   public UserModel getUser(int position) {
      return this.users.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null) {
         // Inflated against the list with attachToRoot false, so the row layout parameters resolve
         // but the list itself adds the row.
         convertView = LayoutInflater.from(this.context).inflate(R.layout.reduce_user_item, parent, false);
         // This local holder is only stored in the tag; the field is set from the tag just below.
         ReduceUserAdapter.ReduceUserViewHolder holder = new ReduceUserAdapter.ReduceUserViewHolder(convertView);
         convertView.setTag(holder);
      }

      this.holder = (ReduceUserAdapter.ReduceUserViewHolder)convertView.getTag();
      if(this.users != null && this.users.size() != 0) {
         UserModel user = this.users.get(position);
         this.loadPortrait(this.holder.portraitView, user.getPortrait());
         CommonUtils.setUserVerifiedIcon(this.holder.typeView, user.rank_veri, new Object[0]);
         this.holder.nameView.setText(user.nick);
         CommonUtils.setGenderIcon(this.holder.genderView, user.gender);
         CommonUtils.hideLevelIcon(this.holder.levelView, user.level, user.gender);
         UserModel tag = this.users.get(position);
         // The check icon is set in both branches so a recycled row never shows the previous
         // user's state.
         if(this.selectedMap.get(tag).booleanValue()) {
            this.holder.checkView.setImageResource(R.drawable.live_pop_choose_on);
         } else {
            this.holder.checkView.setImageResource(R.drawable.live_pop_choose_off);
         }
      }

      return convertView;
   }

   public void toggleSelection(int position) {
      UserModel user = this.users.get(position);
      // After clearUsers the map is empty, so a toggle does nothing and does not redraw.
      if(this.selectedMap != null && this.selectedMap.size() > 0) {
         if(this.selectedMap.get(user).booleanValue()) {
            this.selectedMap.put(user, false);
         } else {
            this.selectedMap.put(user, true);
         }

         this.notifyDataSetChanged();
      }

   }

   private void loadPortrait(SimpleDraweeView portrait, String portraitURL) {
      // Asks for a 100 by 100 sized variant of the portrait URL and loads it through the small
      // image cache.
      String imageurl = ImageUrlBuilder.buildSizedUrl(portraitURL, 100, 100);
      ImageLoader.displayImage(portrait, imageurl, ImageRequest.CacheChoice.SMALL);
   }

   public static class ReduceUserViewHolder {

      public ImageView genderView;
      public SimpleDraweeView portraitView;
      public SimpleDraweeView typeView;
      public TextView nameView;
      public ImageView levelView;
      public ImageView checkView;

      public ReduceUserViewHolder(View view) {
         this.portraitView = (SimpleDraweeView)view.findViewById(R.id.img_reduce_user_portrait);
         this.typeView = (SimpleDraweeView)view.findViewById(R.id.img_reduce_user_type);
         this.nameView = (TextView)view.findViewById(R.id.tv_reduce_user_name);
         this.genderView = (ImageView)view.findViewById(R.id.iv_reduce_user_gender);
         this.levelView = (ImageView)view.findViewById(R.id.img_reduce_user_level);
         this.checkView = (ImageView)view.findViewById(R.id.img_reduce_user_check_item);
      }
   }
}
