/*
 * Shows product rows with an image, a name, a labelled model line and a price, taken from a list
 * of maps. getView inflates list_products_item only when no recycled view is offered and keeps its
 * views in a ViewHolder. The image is loaded through the Universal Image Loader singleton, which
 * must be initialised before the first row binds. setProductsMaps swaps the list that the other
 * methods read.
 */
package com.veldelia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelia.android.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ProductsAdapter extends BaseAdapter {

	/**
	 * Stays null if the constructor is given null, and then getCount throws.
	 */
	private List<Map<String, Object>> productsMaps = null;
	
	private Context mContext = null;

	public ProductsAdapter(Context context, List<Map<String, Object>> datas){
		mContext = context;
		productsMaps = datas;
    }
	@Override
	public int getCount() {
		return productsMaps.size();
	}

	@Override
	public Object getItem(int position) {
		return productsMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<Map<String, Object>> getProductsMaps() {
		return productsMaps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder = null; 
        if (convertView==null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root's XML layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_products_item, null);
            
            viewHolder.ly_products = (LinearLayout) convertView.findViewById(R.id.list_products);
            viewHolder.img_products = (ImageView) convertView.findViewById(R.id.list_products_img);
            viewHolder.tv_products_name = (TextView) convertView.findViewById(R.id.list_products_name);
            viewHolder.tv_products_note = (TextView) convertView.findViewById(R.id.list_products_note);
            viewHolder.tv_products_price = (TextView) convertView.findViewById(R.id.tv_price);
            
            convertView.setTag(viewHolder);
        }
        else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
    	// Every map needs non-null "imageUrl", "type", "devName", "price", "note" and "deviceUrl"
    	// values. There is no catch here, so a missing one throws out of getView.
    	String imageUrl = productsMaps.get(position).get("imageUrl").toString();
    	String productType = productsMaps.get(position).get("type").toString();
    	String productName = productsMaps.get(position).get("devName").toString();
    	String productPrice = productsMaps.get(position).get("price").toString();
    	// These two values are discarded, but they must still be present for the row to bind.
    	productsMaps.get(position).get("note").toString();
    	productsMaps.get(position).get("deviceUrl").toString();
    	// The image loads in the background and is set on the ImageView when it arrives.
    	ImageLoader.getInstance().displayImage(imageUrl, viewHolder.img_products);
    	viewHolder.tv_products_name.setText(productName);
    	// Prefixes the product type with a fixed label.
    	viewHolder.tv_products_note.setText("型号：" + productType);
    	viewHolder.tv_products_price.setText(productPrice);
		
        return convertView;
	}
	
	public final class ViewHolder{
		public LinearLayout ly_products;
		public ImageView img_products;
		public TextView tv_products_name;
		public TextView tv_products_note;
		public TextView tv_products_price;
		public Button btn_buy;
	}

	/**
	 * Replaces the backing list; the row count follows the new list once the list view rebinds.
	 */
	public void setProductsMaps(List<Map<String, Object>> productsMaps) {
		this.productsMaps = productsMaps;
	}
}
