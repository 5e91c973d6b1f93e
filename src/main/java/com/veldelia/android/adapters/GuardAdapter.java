/*
 * Shows guard time slots, one map per row, and forwards taps on each row control to an optional
 * listener, passing the position and the row's map. getView inflates guard_time_item only when no
 * recycled view is offered and caches its controls in a ViewHolder. It then fills the id, times,
 * cycle and next-day box, and shows the four detail rows only when "flag" is 1. Listeners are
 * attached again on every bind and read the map again at tap time. The list is shared by reference
 * through the constructor, getter and setter, and addItem appends without notifying, so the host
 * must call notifyDataSetChanged.
 */
package com.veldelia.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelia.android.activity.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;
import java.util.Map;

public class GuardAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, Object>> mtimeListMaps;
	/**
	 * Returns the backing list itself, so edits made through it change what the rows show.
	 */
	public List<Map<String, Object>> getMtimeListMaps() {
		return mtimeListMaps;
	}
	/**
	 * Replaces the backing list; getCount and getView read the new list from then on.
	 */
	public void setMtimeListMaps(List<Map<String, Object>> mtimeListMaps) {
		this.mtimeListMaps = mtimeListMaps;
	}
	/**
	 * Each listener may stay null, in which case taps on the matching control do nothing.
	 */
	private onOpenCloseClickListener mOpenCloseClickListener;
	private onStartTimeClickListener mStartListener;
	private onEndTimeClickListener mEndListener;
	private onTimeRepeatClickListener mTimeRepeatListener;
	private onNextDayCheckedChangeListener mNextDayListener;
	private OnVeldeliaToggleButtonClickListener mVeldeliaToggleButtonListener;
	private onDeleteGuardClickListener mDeleteGuardClickListener;
	public void setmDeleteGuardClickListener(
			onDeleteGuardClickListener mDeleteGuardClickListener) {
		this.mDeleteGuardClickListener = mDeleteGuardClickListener;
	}
	public void setmOpenCloseClickListener(
			onOpenCloseClickListener mOpenCloseClickListener) {
		this.mOpenCloseClickListener = mOpenCloseClickListener;
	}
	public void setmStartListener(onStartTimeClickListener mStartListener) {
		this.mStartListener = mStartListener;
	}
	public void setmEndListener(onEndTimeClickListener mEndListener) {
		this.mEndListener = mEndListener;
	}
	public void setmTimeRepeatListener(
			onTimeRepeatClickListener mTimeRepeatListener) {
		this.mTimeRepeatListener = mTimeRepeatListener;
	}
	public void setmNextDayListener(
			onNextDayCheckedChangeListener mNextDayListener) {
		this.mNextDayListener = mNextDayListener;
	}
	public void setmVeldeliaToggleButtonListener(
			OnVeldeliaToggleButtonClickListener mVeldeliaToggleButtonListener) {
		this.mVeldeliaToggleButtonListener = mVeldeliaToggleButtonListener;
	}
	public GuardAdapter(Context context, List<Map<String, Object>> timeList){
		mContext = context;	
		mtimeListMaps = timeList;
	}
	/**
	 * In each callback, i is the row position and item is the map found at that position when the
	 * tap happens.
	 */
	public interface onOpenCloseClickListener{  
		void onOpenCloseClick(View view,int i,Map<String, Object> item);  
	}
	public interface onDeleteGuardClickListener{
		void onDeleteGuardClick(View view,int i,Map<String, Object> item);
	}
	public interface onStartTimeClickListener{  
		void onStartTimeClick(View view,int i,Map<String, Object> item);  
	}
	public interface onEndTimeClickListener{  
		void onEndTimeClick(View view,int i,Map<String, Object> item);  
	}
	public interface onTimeRepeatClickListener{  
		void onTimeRepeatClick(View view,int i,Map<String, Object> item);  
	}
	public interface onNextDayCheckedChangeListener{
		void onNextDayCheckedChange(CompoundButton buttonView, boolean isChecked,int i,Map<String, Object> item);  
	}
	/**
	 * The toggle library's click callback has no view, so only the position and map are passed on.
	 */
	public interface OnVeldeliaToggleButtonClickListener{
		void onVeldeliaToggleButtonClick(int i,Map<String, Object> item);
	}
	@Override
	public int getCount() {
		return mtimeListMaps.size();
	}
	@Override
	public Object getItem(int position) {
		return mtimeListMaps.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Appends to the shared list; the new row appears only after the list view is told the data
	 * changed.
	 */
	public void addItem(Map<String, Object> item) {
		mtimeListMaps.add(item);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder = null; 
		if (convertView==null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent drops the root's layout params from the XML, so the row
			// uses default list sizing.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.guard_time_item, null);
            viewHolder.ibDelete = (ImageButton) convertView.findViewById(R.id.delete_guard);
			viewHolder.tvId = (TextView) convertView.findViewById(R.id.time_id);
			viewHolder.tbAlive = (ToggleButton) convertView.findViewById(R.id.toggle_btn_open);
			viewHolder.tvStartTime = (TextView)convertView.findViewById(R.id.start_time);
			viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.end_time);
			viewHolder.tvCopyTime = (TextView) convertView.findViewById(R.id.copy_time);
			viewHolder.cbNextDay = (CheckBox) convertView.findViewById(R.id.is_next_day);
			viewHolder.layoutOne = (RelativeLayout) convertView.findViewById(R.id.layout_open_close);
			viewHolder.layoutStart = (RelativeLayout) convertView.findViewById(R.id.layout_start_time);
			viewHolder.layoutEnd = (RelativeLayout) convertView.findViewById(R.id.layout_end_time);
			viewHolder.layoutCopy = (RelativeLayout) convertView.findViewById(R.id.layout_copy);
			viewHolder.layoutNextDay = (RelativeLayout) convertView.findViewById(R.id.layout_next_day);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}
		final Map<String, Object> item = mtimeListMaps.get(position);
		// The casts require "Id" to be a Long and "flag" and "isSecondDay" to be Integers. The
		// time and cycle entries must be non-null. Any mismatch throws here, outside the try, so
		// getView itself fails.
		Long timeId = (Long)item.get("Id");
		Integer flag = (Integer)item.get("flag");
		String stratTime = item.get("startTime").toString();
		String endTime = item.get("endTime").toString();
		String copyTime = item.get("cycle").toString();
		Integer secondDay = (Integer)item.get("isSecondDay");
		Log.d("position", String.valueOf(position));
		try {
				viewHolder.tvId.setText(timeId.toString());
				// Unboxing a null flag throws, and the catch then skips the remaining settings.
				// Example: flag 0 turns the toggle off and hides the start, end, copy and next-day
				// rows, while the open-close row and delete button stay visible.
				if(1 == flag){
					viewHolder.tbAlive.setToggleOn();
					viewHolder.layoutStart.setVisibility(View.VISIBLE);
					viewHolder.layoutEnd.setVisibility(View.VISIBLE);
					viewHolder.layoutCopy.setVisibility(View.VISIBLE);
					viewHolder.layoutNextDay.setVisibility(View.VISIBLE);
				}else{
					viewHolder.tbAlive.setToggleOff();
					viewHolder.layoutStart.setVisibility(View.GONE);
					viewHolder.layoutEnd.setVisibility(View.GONE);
					viewHolder.layoutCopy.setVisibility(View.GONE);
					viewHolder.layoutNextDay.setVisibility(View.GONE);
				}
				// The texts are set even when the rows are hidden, so they are already correct
				// when the toggle shows them.
				viewHolder.tvStartTime.setText(stratTime);
				viewHolder.tvEndTime.setText(endTime);
				viewHolder.tvCopyTime.setText(copyTime);
				// The previous bind's handler is dropped first, so restoring the box sends nothing.
				viewHolder.cbNextDay.setOnCheckedChangeListener(null);
				// Unboxing a null "isSecondDay" throws, and the empty catch leaves the box in its
				// recycled state.
				viewHolder.cbNextDay.setChecked(secondDay == 1 ? true : false);
		} catch (Exception e) {
		}
			 
		 // These listeners replace the ones a recycled row had for its earlier position. Each
		 // captures the final position of this bind.
		 viewHolder.layoutOne.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 if(mOpenCloseClickListener != null){
		    		// The map is looked up again at tap time, so a list replaced through
		    		// setMtimeListMaps is what the listener receives.
		    		Map<String, Object> item = mtimeListMaps.get(position);
		            mOpenCloseClickListener.onOpenCloseClick(v, position,item);  
		         }
		     }  
		 });  
		 viewHolder.ibDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDeleteGuardClickListener != null){
		            Map<String, Object> item = mtimeListMaps.get(position);
					mDeleteGuardClickListener.onDeleteGuardClick(v, position, item);
				}
			}
		 });
		 // This is the toggle library's own click hook, which fires on a tap rather than on a
		 // state change.
		 viewHolder.tbAlive.setOnToggleButtonClickListener(new ToggleButton.OnToggleButtonClickListener() {
			
			@Override
			public void onToggleButtonClick() {
				if(mVeldeliaToggleButtonListener != null){
			    	 Map<String, Object> item = mtimeListMaps.get(position);
			    	 mVeldeliaToggleButtonListener.onVeldeliaToggleButtonClick(position,item);
			    }
			}
		});
		 
		 
		 viewHolder.layoutStart.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 if(mStartListener != null){
		            Map<String, Object> item = mtimeListMaps.get(position);
		            mStartListener.onStartTimeClick(v, position,item);  
		         }
		     }  
		 });  
		 viewHolder.layoutEnd.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 if(mEndListener != null){
			            Map<String, Object> item = mtimeListMaps.get(position);
			            mEndListener.onEndTimeClick(v, position,item);  
		         }
		     }  
		 });
		 viewHolder.layoutCopy.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 if(mTimeRepeatListener != null){
			            Map<String, Object> item = mtimeListMaps.get(position);
			            mTimeRepeatListener.onTimeRepeatClick(v, position,item);  
		         }
		     }  
		 });
		 // Attached only after setChecked above, so only user changes reach mNextDayListener,
		 // together with the new isChecked value.
		 viewHolder.cbNextDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mNextDayListener != null){
		            Map<String, Object> item = mtimeListMaps.get(position);
		            mNextDayListener.onNextDayCheckedChange(buttonView, isChecked,position,item);
		         }
			} 
		});
		 return convertView;
	}
    /**
     * Caches the row's controls so findViewById runs once per inflated row.
     */
    public final class ViewHolder{
        public ImageButton ibDelete;
        public TextView tvId;//id
        public ToggleButton tbAlive;
        public TextView tvStartTime;
        public TextView tvEndTime;
        public TextView tvCopyTime;
        public CheckBox cbNextDay;
        public RelativeLayout layoutOne;
        public RelativeLayout layoutStart;
        public RelativeLayout layoutEnd;
        public RelativeLayout layoutCopy;
        public RelativeLayout layoutNextDay;
    }
}
