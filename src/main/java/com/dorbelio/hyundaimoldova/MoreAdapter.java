/*
 * Adapter that fills each list row with an icon and a label. The label is in Romanian or Russian
 * as the stored language flag says. Rows are reused through a holder kept in each row's tag, so
 * the child views are looked up only once per inflated row.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MoreAdapter extends ArrayAdapter<MoreIcon> {

	Context context;

	int layoutResourceId;

	public MoreAdapter(Context context, int layoutResourceId, ArrayList<MoreIcon> icons) {
		super(context, layoutResourceId, icons);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MoreIconHolder holder = null;
		
		if(row == null) {
			// The context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new MoreIconHolder();
			holder.icon = (ImageView) row.findViewById(R.id.moreRowIcon);
			holder.label = (TextView) row.findViewById(R.id.moreRowLabel);
			
			row.setTag(holder);
		}
		else {
			// A recycled row already carries the holder set when it was inflated.
			holder = (MoreIconHolder)row.getTag();
		}
		
		MoreIcon item = getItem(position);
		holder.icon.setImageResource(item.icon);
		// The flag defaults to true, which picks name_ro; it is read again for every row shown.
		holder.label.setText(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? item.name_ro : item.name_ru);
		return row;
	}
	
	static class MoreIconHolder {
		ImageView icon;
		TextView label;
	}
}
