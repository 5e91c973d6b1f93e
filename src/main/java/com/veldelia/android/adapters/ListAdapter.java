/*
 * Shows device names in a list and highlights one selected row. It extends SimpleAdapter for its
 * data handling but replaces getView with its own binding, which reads "device_name" from the same
 * list and tints the row at selectedPosition.
 */
package com.veldelia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veldelia.android.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 设备ListAdapter
 */
public class ListAdapter extends SimpleAdapter{
	private Context ctx;
    private LayoutInflater mInflater;
    private int resource;
	/**
	 * -1 matches no position, because positions start at 0, so no row is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private List<HashMap<String, String>> data = null;
	
	public ListAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
         super(context, data, resource, from, to);
         ctx = context;     	
         mInflater = LayoutInflater.from(context);
         // Unchecked cast of the same list. getView needs every map to have a non-null
         // "device_name", or toString throws.
         this.data = (List<HashMap<String, String>>) (List) data;
         this.resource = resource;
   }
	
   /**
    * The highlight is applied in getView, so a new selection shows only when the rows are rebound.
    */
   public void setSelectedPosition (int position) {
	    selectedPosition = position;
	   }
     
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
          	
         ViewHolder holder;
         if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with no parent, so the root's XML layout params are not applied.
            convertView = mInflater.inflate(resource, null);            
            holder.tvDeviceName = (TextView)convertView.findViewById(R.id.device_item_tv);
          
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder)convertView.getTag();
         }
         holder.tvDeviceName.setText(data.get(position).get("device_name").toString());
         // Both branches set the background, so a recycled row that was highlighted is cleared.
         // Example: with selectedPosition 2, only row 2 gets rgb(148, 181, 214).
         if (selectedPosition == position) {
             convertView.setBackgroundColor(Color.rgb(148, 181, 214));
        } else {
             convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        
         return convertView;
   }      
     
   public final class ViewHolder{
       public TextView tvDeviceName;
   }
}
