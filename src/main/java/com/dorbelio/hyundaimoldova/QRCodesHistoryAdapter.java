/*
 * Shows each QRCode's text as one row of the scan history list. Inflated rows are reused through a
 * holder stored in each row's tag, so the label is looked up only once per view.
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

public class QRCodesHistoryAdapter extends ArrayAdapter<QRCode> {
    
    Context context;
    int layoutResourceId;
    /**
     * The same list passed to ArrayAdapter, so the activity's clear and addAll change what getView
     * reads here.
     */
    ArrayList<QRCode> data = null;
    
    public QRCodesHistoryAdapter(Context context, int layoutResourceId, ArrayList<QRCode> qrCodes) {
        super(context, layoutResourceId, qrCodes);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = qrCodes;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AutomobilesHolder holder = null;
        if (row == null) {
            // context must be an Activity for this cast; QRCodesHistoryActivity passes itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new AutomobilesHolder();
            holder.txtName = (TextView) row.findViewById(R.id.qrNameLabel);
            row.setTag(holder);
        } else {
            holder = (AutomobilesHolder) row.getTag();
        }
        
        QRCode qrCode = data.get(position);
        holder.txtName.setText(qrCode.text);
        
        return row;
    }
    
    /**
     * Caches the row's text label so recycled rows skip findViewById.
     */
    static class AutomobilesHolder {
        TextView txtName;
    }
}
