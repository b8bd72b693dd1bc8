/*
 * Binds News records to rows of the given layout, showing the title in the language chosen by the
 * "lang" preference and an image read from internal storage. Rows are recycled through a holder
 * kept in each row's tag. The constructor sets a permissive StrictMode thread policy, so the file
 * reads and bitmap decoding in getView are allowed on the calling thread.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.text.Html;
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

public class NewsAdapter extends ArrayAdapter<News>{
	
	Context context;

	int layoutResourceId;    

	ArrayList<News> data=null;
	   
	public NewsAdapter(Context context, int resource,  ArrayList<News> items) {
  
	  super(context, resource, items);
	  // permitAll applies to the thread running the constructor, which is the UI thread when
	  // NewsActivity creates the adapter in onCreate.
	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);
	     
	  this.layoutResourceId = resource;
	  this.context = context;
	  // data is the same list handed to the superclass, so add and clear calls on the adapter
	  // change what getView reads.
	  this.data = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  View row = convertView;
	  CurrencyValuteHolder holder = null;
	  
	  // The two child views are looked up only when a new row is inflated; recycled rows reuse the
	  // holder from their tag.
	  if(row == null) {
		  LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		  row = inflater.inflate(layoutResourceId, parent, false);
		  holder = new CurrencyValuteHolder();
		  holder.title = (TextView) row.findViewById(R.id.newsRowTitle);
		  holder.imgView = (ImageView) row.findViewById(R.id.newsRowImageView);
	  
		  row.setTag(holder);
	  }
	  else {
		  holder = (CurrencyValuteHolder)row.getTag(); 
	  }
	  
	  News item = data.get(position);
	  
	  String title = Html.fromHtml(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? (item.title_ro) : (item.title_ru)).toString();
	  holder.title.setText(title);
	  
	  String text = Html.fromHtml(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? (item.preview_ro) : (item.preview_ru)).toString();
	  
  	  // Clearing first keeps a recycled row from showing the previous item's picture when this
  	  // item has no image file.
  	  holder.imgView.setImageDrawable(null);
  	  // Names of 4 characters or fewer count as no image. The file is resolved in getFilesDir(),
  	  // where NewsActivity saved it.
  	  if (item.image != null && item.image.length() > 4){
  		File file = new File(getContext().getFilesDir()+"/"+item.image);
  		if (file.exists()){
  			Bitmap bitmap = null;
  			try {
  				FileInputStream stream = new FileInputStream(file);
  				// A file that fails to decode yields a null bitmap, which leaves the view empty.
  				bitmap = BitmapFactory.decodeStream(stream);
  				stream.close();
  			} catch (IOException e) {
  			}
  			holder.imgView.setImageBitmap(bitmap);
  		}
  	  }
	  return row;
	  
	}
	
	/**
	 * Caches a row's title and image views so findViewById is not repeated on every bind.
	 */
	static class CurrencyValuteHolder {
	  TextView title;
	  ImageView imgView;
	}
	
}
