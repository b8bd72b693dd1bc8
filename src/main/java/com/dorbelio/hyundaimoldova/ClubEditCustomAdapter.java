/*
 * Shows one row per string map, with a text label and an image downloaded from the remote server.
 * For each row, getView puts the map's "name" entry into the text view. It then appends the map's
 * "value" entry to a fixed profile-images URL and decodes the HTTP response into the image view
 * before returning. Rows are recycled through a holder stored in the view tag, so each row view is
 * inflated and searched only once.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ClubEditCustomAdapter extends ArrayAdapter<HashMap<String,String>> {

	Context context;
	int layoutResourceId;
	ArrayList<HashMap<String,String>> data = null;
	
	
	public ClubEditCustomAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String,String>> rows) {
	 super(context, layoutResourceId, rows);
	 // Allows every operation, network access included, on the thread that builds the adapter.
	 // This lets getView below open connections on the thread that binds the rows.
	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	StrictMode.setThreadPolicy(policy);
	 this.layoutResourceId = layoutResourceId;
	 this.context = context;
	 this.data = rows;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
	 View row = convertView;
	 AutomobilesHolder holder = null;
	
	 if (row == null) {
		
		 // The context must be an Activity, or this cast throws ClassCastException.
		 LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		 row = inflater.inflate(layoutResourceId, parent, false);
	
		 holder = new AutomobilesHolder();
		 holder.txtName = (TextView) row.findViewById(R.id.clubEditProfileRowName);
		 holder.imgView = (ImageView) row.findViewById(R.id.clubEditProfileRowValue);
		
		 row.setTag(holder);
		
	} else {
		 // A recycled row already carries the holder set in the branch above, so no view lookups
		 // are repeated.
		 holder = (AutomobilesHolder) row.getTag();
	}
	
	holder.txtName.setText(data.get(position).get("name"));
	URL newurl = null;
	try {
		// The "value" entry becomes the file name under the images path; a missing entry is
		// appended as the text "null".
		newurl = new URL("http://mobile-backend.example/mobileapplication/files/users/profile/images/"+data.get(position).get("value"));
	} catch (MalformedURLException e) {
		e.printStackTrace();
	}
	try {
		// Nothing is cached, so every bind downloads and decodes the image again, including
		// rebinding while scrolling. On IOException the recycled row keeps its previous bitmap.
		InputStream in = newurl.openConnection().getInputStream();
		holder.imgView.setImageBitmap(BitmapFactory.decodeStream(in));
		in.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	 
	return row;
	
	}
	
	static class AutomobilesHolder {
		 TextView txtName;
		 ImageView imgView;
	}
}
