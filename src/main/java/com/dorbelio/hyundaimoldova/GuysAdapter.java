/*
 * Binds Guy records to list rows showing the phone, a name in the language set by the "lang"
 * preference, and a photo decoded from the app's files directory. Child views are cached in a
 * holder stored in each row's tag, so findViewById runs only for newly inflated rows.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GuysAdapter extends ArrayAdapter<Guy> {

	/**
	 * Must be an Activity, since getView casts it to get a layout inflater.
	 */
	Context context; 
    int layoutResourceId;    
    /**
     * The same list handed to ArrayAdapter, so items added through add or addAll are visible
     * through data.
     */
    ArrayList<Guy> data = null;

    public GuysAdapter(Context context, int layoutResourceId, ArrayList<Guy> guys) 
    {
		super(context, layoutResourceId, guys);
		// Lifts StrictMode limits for the calling thread, letting getView read photo files on the
		// UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
    	
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = guys; 
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        CurrencyValuteHolder holder = null;
        
        // A null convertView means there is no row to reuse, so one is inflated and its views
        // cached; otherwise the cached holder is reused.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new CurrencyValuteHolder();
            holder.txtName = (TextView)row.findViewById(R.id.GuyNameLabel);
            holder.txtPhone = (TextView)row.findViewById(R.id.GuyPhoneLabel);
            holder.imgView = (ImageView) row.findViewById(R.id.GuyImageView);
            
            row.setTag(holder);
        }
        else
        {
            holder = (CurrencyValuteHolder)row.getTag();
        }
        
        Guy guy = data.get(position);
        holder.txtPhone.setText(guy.phone);
        // lang true, the default, shows name_ro; false shows name_ru.
        holder.txtName.setText((context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? guy.name_ro : guy.name_ru));
        // The photo name is relative to getFilesDir(), where saveFromURLToInternal wrote it. If
        // the file is missing, the IOException is caught, b stays null and the image view is
        // cleared.
        File f = new File(getContext().getFilesDir() + "/" + guy.photo);
		Bitmap b = null;
		try {
			FileInputStream stream = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.imgView.setImageBitmap(b);
        return row;
    }
    
    /**
     * Caches one row's three child views.
     */
    static class CurrencyValuteHolder
    {
        TextView txtPhone;
        TextView txtName;
        ImageView imgView;
    }
}
