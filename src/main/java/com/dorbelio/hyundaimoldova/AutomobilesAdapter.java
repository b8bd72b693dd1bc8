/*
 * Binds a list of Automobile records to list rows, inflating one layout per row. getView reuses
 * recycled rows through a holder kept in the view tag. It fills name and price in Romanian or
 * Russian according to the "lang" boolean in the MyPreferences shared preferences; true, or no
 * stored value, selects Romanian. The row image is loaded from the app's private files directory.
 * Category 1 prefixes the price with "from", while category 2 appends the equipment name and takes
 * its first listed image.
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

public class AutomobilesAdapter extends ArrayAdapter<Automobile> {
	Context context;
	int layoutResourceId;
	ArrayList<Automobile> data = null;

	public AutomobilesAdapter(Context context, int layoutResourceId,
			ArrayList<Automobile> products) {
		super(context, layoutResourceId, products);

		// allows disk and network access in main UI THREAD
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// The policy applies to the thread running this constructor, so it only covers getView's
		// file reads when the adapter is built on the UI thread.
		StrictMode.setThreadPolicy(policy);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = products;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AutomobilesHolder holder = null;

		// A row is inflated and its views are looked up only once; recycled rows return the cached
		// holder from their tag.
		if (row == null) {
			// The context must be an Activity, or this cast fails.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new AutomobilesHolder();
			holder.txtName = (TextView) row
					.findViewById(R.id.automobilesNameLabel);
			holder.txtPrice = (TextView) row
					.findViewById(R.id.automobilesPriceLabel);
			holder.imgView = (ImageView) row
					.findViewById(R.id.automobilesImageView);

			row.setTag(holder);
		} else {
			holder = (AutomobilesHolder) row.getTag();
		}

		// information associated with each automobile
		Automobile automob = data.get(position);

		// category 1: price prefixed with "from"
		if (automob.category == 1) {
			// pretul
			holder.txtPrice.setText(""
					+ (context
							.getSharedPreferences("MyPreferences",
									Context.MODE_PRIVATE).getBoolean("lang",
							true) ? "de la " : "от ").toUpperCase()
					+ automob.price.toUpperCase() + automob.currency.toUpperCase());
			// numele
			holder.txtName.setText(context
					.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
					.getBoolean("lang", true) ? automob.name_ro.toUpperCase()
					: automob.name_ru.toUpperCase());

		} else {
			// pretul
			holder.txtPrice.setText(""+automob.price.toUpperCase() + automob.currency.toUpperCase());
			// numele
			holder.txtName.setText(context
					.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
					.getBoolean("lang", true) ? automob.name_ro.toUpperCase()
					: automob.name_ru.toUpperCase());

			// category 2: append the equipment name
			if(automob.category == 2)
				holder.txtName.setText(
						holder.txtName.getText()
						+" ("
						+(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? automob.compectation_name_ro.toUpperCase()
								: automob.compectation_name_ru.toUpperCase())+")");
		}

		// imaginea
		File imageFile = null;
		// Category 2 reads the first entry of images, so an empty list throws here.
		if (automob.category == 2) {
			imageFile = new File(context.getFilesDir() + "/" + automob.images.get(0));
		}else{
			imageFile = new File(context.getFilesDir() + "/" + automob.image);
		}

		Bitmap bitmap = null;
		// A missing file raises FileNotFoundException, which is caught; bitmap stays null.
		try {
			FileInputStream stream = new FileInputStream(imageFile);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null bitmap clears any image left on a recycled row.
		holder.imgView.setImageBitmap(bitmap);

		return row;
	}

	static class AutomobilesHolder {
		TextView txtName;
		TextView txtPrice;
		ImageView imgView;
	}
}
