/*
 * Shows people as rows with a left part holding name and phone and a right part of fixed width
 * holding edit and delete areas. Taps and long presses are forwarded to optional host listeners
 * along with the position and the row's map. getView inflates list_person_item only when no
 * recycled view is offered, caches its views in a ViewHolder, sizes both parts, binds the text and
 * attaches the listeners again. Any exception during binding is printed and the row is returned as
 * far as it got. The constructor keeps the caller's list by reference and the right part's width.
 */
package com.veldelia.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersonAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	private List<Map<String, Object>> mPersonListMaps = new ArrayList<Map<String, Object>>(1);
	private onItemResetClickListener OnItemResetClickListener = null;
	private onLeftItemLongClickListener OnLeftItemLongClickListener = null;
	private onLeftItemClickListener OnLeftItemClickListener = null;
	private onRightItemOtherClickListener OnRightItemOtherClickListener = null;
	private onRightItemDelClickListener OnRightItemDelClickListener = null;
	private Context mContext = null;
	/**
	 * Width in pixels of the right part, passed straight to its LayoutParams; 0 collapses that
	 * part.
	 */
	private int mRightWidth = 0;
	private Toast toast;
	
	public List<Map<String, Object>> getPersonListMaps() {
		return mPersonListMaps;
	}
	/**
	 * The current list is cleared and refilled in place. Because the constructor stored the
	 * caller's list, that caller's list changes too. Example: built with list A, calling
	 * setPersonListMaps(B) leaves A holding B's entries. A null argument leaves the list empty.
	 */
	public void setPersonListMaps(List<Map<String, Object>> personListMaps) {
		mPersonListMaps.clear();
		if (personListMaps != null) mPersonListMaps.addAll(personListMaps);
	}
	public void setOnItemResetClickListener(onItemResetClickListener listener){
		OnItemResetClickListener = listener;
	}
	public void setOnLeftItemLongClickListener(onLeftItemLongClickListener listener){
		OnLeftItemLongClickListener = listener;
	}	
	public void setOnLeftItemClickListener(onLeftItemClickListener listener){
		OnLeftItemClickListener = listener;
	}
	public void setOnRightItemOtherClickListener(onRightItemOtherClickListener listener){
		OnRightItemOtherClickListener = listener;
	}
	public void setOnRightItemDelClickListener(onRightItemDelClickListener listener){
		OnRightItemDelClickListener = listener;
	}
	
	/**
	 * In each callback, i is the row position and item is the map read at that position when the
	 * event happens.
	 */
	public interface onLeftItemLongClickListener{
		void onLeftItemLongClick(View view,int i,Map<String, Object> item);  
	}
	public interface onLeftItemClickListener{  
		void onLeftItemClick(View view,int i,Map<String, Object> item);  
	}
	public interface onItemResetClickListener{
		void onItemResetClick(View view,int i,Map<String, Object> item);
	}
	public interface onRightItemOtherClickListener{
		void onRightItemOtherClick(View view,int i,Map<String, Object> item);
	}
	public interface onRightItemDelClickListener{  
		void onRightItemDelClick(View view,int i,Map<String, Object> item);
	} 
    private ExecutorService executorService;
    
	public PersonAdapter(Context context, List<Map<String, Object>> datas, int rightWidth){
		mContext = context;	
		mPersonListMaps  = datas;
		mRightWidth = rightWidth;
    	executorService = Executors.newCachedThreadPool();  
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		try{
			ViewHolder viewHolder = null; 
			if (convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_person_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
				viewHolder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
				viewHolder.tv_personname = (TextView) convertView.findViewById(R.id.tv_personname);
				viewHolder.tv_personphone = (TextView) convertView.findViewById(R.id.tv_personphone);
				viewHolder.item_right_updata = (RelativeLayout) convertView.findViewById(R.id.item_right_lay_other);
				viewHolder.item_right_del = (RelativeLayout) convertView.findViewById(R.id.item_right_lay_delete);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			
			// The left part fills the row width and the right part is mRightWidth wide at full
			// height. Both are set on every bind, so recycled rows get the same sizes; with
			// rightWidth 200 the right part is 200 px.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);    
			viewHolder.item_left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
			viewHolder.item_right.setLayoutParams(lp2);
			
			
			// The value is discarded, but a missing "devId" throws here and the outer catch skips
			// the text and listeners for this bind.
			mPersonListMaps.get(position).get("devId").toString();
			final String personName = mPersonListMaps.get(position).get("personName").toString();
			final String personPhone = mPersonListMaps.get(position).get("personPhone").toString();

			viewHolder.tv_personname.setText(personName);
			viewHolder.tv_personphone.setText(personPhone);
			
        	viewHolder.item_left.setOnLongClickListener(new View.OnLongClickListener() {
        		@Override
        		public boolean onLongClick(View v) {
        			if(OnLeftItemLongClickListener != null){
        				Map<String, Object> item = mPersonListMaps.get(position);
        				OnLeftItemLongClickListener.onLeftItemLongClick(v, position,item);
        			}
        			// Returning true consumes the long press, so it does not also produce a click.
        			return true;
        		}
        	});	
		    
			viewHolder.item_left.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
	    	    // Errors from the host's handler are printed and logged here, so the tap does not
	    	    // crash the list.
	    	    try {
	    	    	if(OnLeftItemClickListener != null){
	    	    		Map<String, Object> item = mPersonListMaps.get(position);
		            	OnLeftItemClickListener.onLeftItemClick(v, position,item);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("item_left", e.toString());
				}
		     }  
		    });	
			
			
			// The edit area forwards to the "other" listener with the map looked up at tap time.
			viewHolder.item_right_updata.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	if(OnRightItemOtherClickListener != null){
		    		Map<String, Object> item = mPersonListMaps.get(position);
		            OnRightItemOtherClickListener.onRightItemOtherClick(v, position,item);  
		         }
		     }  
		    });
			// The delete area passes the current position; if the host removes that map, it must
			// rebind the list so later rows get their new positions.
			viewHolder.item_right_del.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			    if(OnRightItemDelClickListener != null){
			    	Map<String, Object> item = mPersonListMaps.get(position);
			        OnRightItemDelClickListener.onRightItemDelClick(v, position, item);  
			    }
			 }
			});
         
        }catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

	/**
	 * Holds the row's views so they are found once per inflated row.
	 */
	public final class ViewHolder{
	    public LinearLayout item_left;
	    public LinearLayout item_right;
	    public TextView tv_personname;//名称
	    public TextView tv_personphone;
	    public RelativeLayout item_right_updata;	//修改
	    public RelativeLayout item_right_del;
	    
	    //报警消息图标
	    public BadgeView mBadgeView;
	}
	public interface UpdateCallback{
	    public void unReadMessage(Map<String, Object> item,int i,int unreadCount);  	    
	}  	
}
