/*
 * Joins several child adapters into one sectioned list, each section drawn as a header row
 * followed by its child's rows. Positions are resolved by walking the sections in insertion order
 * and subtracting each section's count plus one; the same walk in getItem, getItemViewType and
 * getView keeps them in step. Header rows are drawn by an ArrayAdapter of section names whose
 * indices line up with the map order; they are disabled and share view type 0.
 */
package com.dorbelio.hyundaimoldova;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClubEditAdapter  extends BaseAdapter{
    /**
     * LinkedHashMap keeps insertion order so the n-th key matches the n-th header; names should be
     * unique, since a repeated name adds a second header while put replaces the adapter in its
     * original slot.
     */
    public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
    public final static int TYPE_SECTION_HEADER = 0;
    public final ArrayAdapter<String> headers;
    Context context;

    public ClubEditAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.zero_header_listview);
        
        this.context = context;
    }
    
    public void addSection(String section, Adapter adapter, boolean bool) {
        this.headers.add(section);
        this.sections.put(section, adapter);
    }
    
    public void clear() {
    	headers.clear();
        sections.clear();
        notifyDataSetChanged();
    }
    
    /**
     * With sections A of 2 rows and B of 3, position 0 is A's header, 1-2 are A's rows, 3 is B's
     * header and 4-6 are B's rows; getItem(4) subtracts 3 for A and returns B.getItem(0). Headers
     * return the section name, and positions past the end return null.
     */
    public Object getItem(int position) {           
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if(position == 0) return TYPE_SECTION_HEADER;
            // Child types are shifted past the header type and all earlier sections' types: if A
            // has 1 type and B has 2, B's type 1 becomes 1 + 1 + 1 = 3. Positions past the end
            // give -1.
            if(position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {               
        int sectionnum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if(position == 0) return headers.getView(sectionnum, convertView, parent);
            if(position < size) {
            	View v = adapter.getView(position - 1, convertView, parent);
            	v.setBackgroundColor(Color.WHITE);
            	TextView tv = ((TextView) v.findViewById(R.id.clubEditProfileRowName));
            	// Rows are restyled by matching their name label against localized text: the
            	// delete row becomes transparent and centred, the phone row also gets a black
            	// value, and other rows get a black, left-aligned name.
            	if (tv != null && tv.getText().toString().equalsIgnoreCase((context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Sterge":"Удалить"))) {
            		v.setBackgroundColor(Color.TRANSPARENT);
            		tv.setGravity(Gravity.CENTER);
            	}
            	else if (tv != null) {
            		if (tv.getText().toString().equalsIgnoreCase((context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Telefon":"Телефон"))) {
            			TextView tv2 = (((TextView) v.findViewById(R.id.clubEditProfileRowValue)));
            			if (tv2 != null) tv2.setTextColor(Color.BLACK);
            		}
            		tv.setTextColor(Color.BLACK);
            		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            	}
            	return v;
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

}
