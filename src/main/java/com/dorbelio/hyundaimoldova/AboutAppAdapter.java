/*
 * Binds AboutApp rows to the two text views of a row layout for the about list. getView reuses
 * recycled row views and keeps their text views in a holder stored as the view's tag, so lookups
 * happen only when a row is first inflated.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AboutAppAdapter extends ArrayAdapter<AboutApp> {
	Context context; 
    int layoutResourceId;    
    /**
     * The same list the superclass was given; getView indexes it by position.
     */
    ArrayList<AboutApp> data = null;
    
    public AboutAppAdapter(Context context, int layoutResourceId, ArrayList<AboutApp> items) {
        super(context, layoutResourceId, items);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AutomobilesHolder holder = null;
        
        if(row == null)
        {
            // The context must be an Activity, because it is cast to one to get its layout
            // inflater.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row to it; the list adds it itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new AutomobilesHolder();
            holder.txtLeft = (TextView)row.findViewById(R.id.aboutTextView1);
            holder.txtRight = (TextView)row.findViewById(R.id.aboutTextView2);
            
            
            // Keeping the holder on the row lets a recycled row skip findViewById on later calls.
            row.setTag(holder);
        }
        else
        {
            holder = (AutomobilesHolder)row.getTag();
        }
        
        AboutApp item = data.get(position);
        holder.txtLeft.setText(item.left);
        holder.txtRight.setText(item.right);
        
        
        return row;
    }
    
    /**
     * Caches the left and right text views of one inflated row.
     */
    static class AutomobilesHolder
    {
        TextView txtLeft;
        TextView txtRight;
   
    }
}
