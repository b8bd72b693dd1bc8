/*
 * Renders each Automobile in the PDFs list as a row with its localized name and a thumbnail read
 * from the app's internal files directory, where PDFsActivity saved it. Rows are recycled through
 * a holder stored in the row's tag, so views are looked up once per inflated row.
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

public class PDFsAdapter extends ArrayAdapter<Automobile> {
    
    Context context;
    int layoutResourceId;
    /**
     * The same list handed to ArrayAdapter, so clear and addAll on the adapter change what getView
     * reads here.
     */
    ArrayList<Automobile> data = null;
    
    public PDFsAdapter(Context context, int layoutResourceId,
            ArrayList<Automobile> products) {
        super(context, layoutResourceId, products);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = products;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AutomobilesHolder holder = null;
        if (row == null) {
            // context must be an Activity for this cast; PDFsActivity passes itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new AutomobilesHolder();
            holder.txtName = (TextView) row.findViewById(R.id.pdfsNameLabel);
            holder.imgView = (ImageView) row.findViewById(R.id.pdfsImageView);
            row.setTag(holder);
        } else {
            holder = (AutomobilesHolder) row.getTag();
        }
        
        Automobile automob = data.get(position);
        // lang true (the default) shows the Romanian name, false the Russian one.
        holder.txtName.setText(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? automob.name_ro : automob.name_ru);
        
        File f= new File (getContext().getFilesDir()+"/"+automob.image);
        
        Bitmap b = null;
        // A missing file throws FileNotFoundException, an IOException, so b stays null and
        // setImageBitmap clears any image left over from a recycled row.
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
    
    static class AutomobilesHolder {
        TextView txtName;
        ImageView imgView;
    }
}
