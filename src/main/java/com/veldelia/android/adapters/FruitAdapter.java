/*
 * Binds a list of maps to rows that show a person's name and phone. It inflates the row layout
 * only when no recycled view is offered, and keeps the row's two text views in a ViewHolder stored
 * as the view's tag. The count and items are read from the list given to the constructor, which is
 * kept by reference, so later changes to that list appear when the list view next rebinds its
 * rows.
 */
package com.veldelia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelia.android.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FruitAdapter extends BaseAdapter{
	
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Map<String, Object>> mPersonListMaps = new ArrayList<Map<String, Object>>(1);
	private Context mContext = null;

	public FruitAdapter(Context context, List<Map<String, Object>> datas){
        mContext = context;
        mPersonListMaps = datas;
    }
    @Override
    public int getCount() {
        return mPersonListMaps.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersonListMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        try{
        	ViewHolder viewHolder = null; 
            // A null convertView means there is no row to recycle. Inflating against parent with
            // attachToRoot false keeps the parent's layout params, and the list view attaches the
            // row itself.
            if (convertView==null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.person_item, parent, false);
                viewHolder = new ViewHolder();
				viewHolder.tv_personname = (TextView) convertView.findViewById(R.id.name);
                viewHolder.tv_personphone = (TextView) convertView.findViewById(R.id.phone);
                convertView.setTag(viewHolder);
            }
            else{
            	// A recycled row carries the holder that was stored by setTag when it was first
            	// inflated.
            	viewHolder = (ViewHolder) convertView.getTag();
            }
        	// The value is discarded, but a map without a non-null "devId" throws here, and the
        	// catch then returns the row without setting this position's texts.
        	mPersonListMaps.get(position).get("devId").toString();
        	// Each map needs non-null "personName" and "personPhone" entries; toString accepts any
        	// value type.
        	String personName = mPersonListMaps.get(position).get("personName").toString();
        	String personPhone = mPersonListMaps.get(position).get("personPhone").toString();
        	viewHolder.tv_personname.setText(personName);
        	viewHolder.tv_personphone.setText(personPhone);
        	
        	viewHolder.tv_personphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
        	});
        	// Returning false leaves the long press unconsumed, so it passes on to other handlers.
        	viewHolder.tv_personphone.setOnLongClickListener(new View.OnLongClickListener() {
        		@Override
        		public boolean onLongClick(View arg0) {
        			return false;
        		}
        	});
        }catch (Exception e) {
            // A failure while binding is only printed, and the partly bound row is still returned
            // so the list keeps drawing.
            e.printStackTrace();
        }
        return convertView;
    }
	
    public final class ViewHolder{
        public TextView tv_personname;
        public TextView tv_personphone;
    }
}
