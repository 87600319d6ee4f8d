/*
 * Backs a list of up to four conversion options, each cell showing a formatted gold amount and a
 * point amount with localized suffixes, with one cell drawn as selected. The caller swaps the data
 * with setModels and moves the highlight with setSelectedPosition. Neither of these refreshes the
 * view, so notifyDataSetChanged must follow them. getView reuses cells through a holder kept in
 * the view tag and sets both background and text colors on every bind, so a recycled cell cannot
 * keep an old highlight.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConversionPointAdapter extends BaseAdapter {

   /**
    * Index of the highlighted cell; it starts at 0, so the first option is highlighted until
    * setSelectedPosition is called.
    */
   private int selectedPosition = 0;
   private Context context;
   public ArrayList<ConversionPointModel> models = new ArrayList<>();
   LayoutInflater inflater;


   public ConversionPointAdapter(ArrayList<ConversionPointModel> models, Activity context) {
      this.context = context;
      this.models = models;
      this.inflater = LayoutInflater.from(context);
   }

   public void setModels(ArrayList<ConversionPointModel> models) {
      this.models = models;
   }

   @Override
   public int getCount() {
      // Caps the visible cells at four: 6 models show 4 cells, 3 models show 3, so the view never
      // asks getView for a position above 3.
      return this.models.size() <= 4?this.models.size():4;
   }

   @Override
   public Object getItem(int position) {

      return this.models.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ConversionPointAdapter.ConversionPointViewHolder holder = null;
      if(convertView == null) {
         holder = new ConversionPointAdapter.ConversionPointViewHolder();
         // Inflated without a parent, so the root layout parameters in the cell layout are not
         // resolved against the list.
         convertView = this.inflater.inflate(R.layout.cell_diamond_exchange, null);
         holder.diamondText = (TextView)convertView.findViewById(R.id.room_exchange_diamond);
         holder.pointText = (TextView)convertView.findViewById(R.id.room_exchange_point);
         convertView.setTag(holder);
      }

      // Read back from the tag for both new and recycled views, so the holder always belongs to
      // this convertView.
      holder = (ConversionPointAdapter.ConversionPointViewHolder)convertView.getTag();
      ConversionPointModel cpm = this.models.get(position);
      if(null != cpm) {
         if(this.selectedPosition == position) {
            convertView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.room_exchange_bg_red));
            holder.diamondText.setTextColor(this.context.getResources().getColor(R.color.inke_color_12));
            holder.pointText.setTextColor(this.context.getResources().getColor(R.color.inke_color_12));
         } else {
            convertView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.room_exchange_bg_white));
            holder.diamondText.setTextColor(this.context.getResources().getColor(R.color.inke_color_exchange_700));
            holder.pointText.setTextColor(this.context.getResources().getColor(R.color.inke_color_exchange_700));
         }

         // All-'#' pattern with no grouping and up to eleven fraction digits, trailing zeros
         // dropped: 12.50 prints as "12.5" and 100.0 as "100", using the default locale's decimal
         // separator.
         DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
         String gold = decimalFormat.format(cpm.gold);
         holder.diamondText.setText(gold + AppContextUtils.getString(R.string.conversion_diamond));
         holder.pointText.setText(String.valueOf(cpm.point) + AppContextUtils.getString(R.string.charge_cyvozo_point));
      }

      return convertView;
   }

   /**
    * Stores the index only, with no bounds check and no redraw.
    */
   public void setSelectedPosition(int clickPos) {
      this.selectedPosition = clickPos;
   }

   /**
    * Caches the two text views found once at inflation so rebinding skips findViewById.
    */
   class ConversionPointViewHolder {

      TextView diamondText;
      TextView pointText;

   }
}
