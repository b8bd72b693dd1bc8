/*
 * Binds UsefullInfo entries to rows of the given layout, showing the title in the language picked
 * by the "lang" preference and, when present, an image file from the app's private files
 * directory. Rows are recycled through a holder stored in the view tag. The list passed in backs
 * ArrayAdapter and is also kept as data, so add and clear from the activity change what getView
 * reads.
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

public class UsefullInfoAdapter extends ArrayAdapter<UsefullInfo> {
	Context context; 
	int layoutResourceId;    
	ArrayList<UsefullInfo> data=null;
    
	/**
	 * Caches a row's title and image views so recycled rows skip findViewById.
	 */
	static class CurrencyValuteHolder {        
		TextView title;
		ImageView imgView;
	}

	public UsefullInfoAdapter(Context context, int layoutResourceId, ArrayList<UsefullInfo> infos) {
		super(context, layoutResourceId, infos);  
		// Allows disk reads on the calling thread, since getView decodes image files
		// synchronously.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();      
		StrictMode.setThreadPolicy(policy);    
		this.layoutResourceId = layoutResourceId;        
		this.context = context;        
		this.data = infos;
	}

	@Override    
	public View getView(int position, View convertView, ViewGroup parent) {        
		View row = convertView;        
		CurrencyValuteHolder holder = null; 
		
		if (row == null) {          
			// context must be an Activity, because the inflater is taken from it.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();            
			row = inflater.inflate(layoutResourceId, parent, false);  
			holder = new CurrencyValuteHolder(); 
			holder.title = (TextView)row.findViewById(R.id.newsRowTitle);  
			holder.imgView = (ImageView)row.findViewById(R.id.newsRowImageView);
			row.setTag(holder);        
		} else {    
			holder = (CurrencyValuteHolder)row.getTag();        
		} 
		UsefullInfo info = data.get(position);  
		String title;
		if(context.getSharedPreferences("MyPreferences",  Context.MODE_PRIVATE).getBoolean("lang", true)){
			title = info.title_ro;
		}else{
			title = info.title_ru;
		}
		holder.title.setText(title);
		// Cleared first so a recycled row never keeps the previous entry's picture when this entry
		// has none or it cannot be read.
		holder.imgView.setImageBitmap(null);
		// A name of four characters or fewer counts as no image, and names resolve under
		// getFilesDir, where the activity saves downloads.
		if(info.image!=null && info.image.length()>4){
	    	File f=new File(getContext().getFilesDir() + "/" + info.image);
	    	if(f.exists()){
	    	  Bitmap b = null;
	    	try {
				FileInputStream in = new FileInputStream(f);
				// decodeStream yields null for undecodable data, which leaves the image view
				// empty.
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
			}
	    	  holder.imgView.setImageBitmap(b);
	    	}
		}
		return row;    
	}
}
