/*
 * List adapter for a menu of rows that each show an icon and a title. addItem appends entries.
 * getView fills each row from the entry at its position and inflates alert_icon_item only when no
 * recycled view is passed in.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class IconMenuAdapter extends BaseAdapter {
	/**
	 * The order of addItem calls sets the row order.
	 */
	private ArrayList<IconMenuItem> items;
	private Context context;
	
	IconMenuAdapter(Context context){
		this.context = context;
		items = new ArrayList<>();
	}

	final void addItem(Drawable icon, String title){
		items.add(new IconMenuItem(this, icon, title));
	}
	
	@Override
	public final int getCount(){
		return items.size();
	}
	
	@Override
	public final Object getItem(int position){
		// Rows are reached only through getView; this adapter returns no item objects and gives
		// every row the id 0.
		return null;
	}
	
	@Override
	public final long getItemId(int position){
		return 0L;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View view;
		if(convertView == null) {
			LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent leaves the row unattached; the list adds the returned
			// view itself.
			view = inflater.inflate(R.layout.alert_icon_item, null);
		}
		else view = convertView;
		ImageView iconView = (ImageView)view.findViewById(R.id.icon_image_view);
		TextView titleView = (TextView)view.findViewById(R.id.title_text_view);
		IconMenuItem item = items.get(position);
		iconView.setImageDrawable(item.icon);
		titleView.setText(item.title);
		return view;
	}
}
