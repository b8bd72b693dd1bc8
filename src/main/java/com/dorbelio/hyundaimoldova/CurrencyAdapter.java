/*
 * Binds a list of CurrencyValute objects to rows with three text views for name, sell and buy. Row
 * views are recycled through a holder kept in the view tag, so inflation and view lookup happen
 * only when no recycled view is offered.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CurrencyAdapter extends ArrayAdapter<CurrencyValute> {

	Context context;
	int layoutResourceId;
	ArrayList<CurrencyValute> data = null;
	
	public CurrencyAdapter(Context context, int layoutResourceId, ArrayList<CurrencyValute> currencies) {
		 super(context, layoutResourceId, currencies);
		 this.layoutResourceId = layoutResourceId;
		 this.context = context;
		 this.data = currencies;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
		 View row = convertView;
		 CurrencyValuteHolder holder = null;
		
		 if (row == null) {
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		 row = inflater.inflate(layoutResourceId, parent, false);
		
		 holder = new CurrencyValuteHolder();
		 holder.txtName = (TextView) row.findViewById(R.id.CellValuteName);
		 holder.txtSell = (TextView) row.findViewById(R.id.CellValuteSell);
		 holder.txtBuy = (TextView) row.findViewById(R.id.CellValuteBuy);
		 
		 row.setTag(holder);
		} else {
		 holder = (CurrencyValuteHolder) row.getTag();
		}
		
		 // Reads the item from the same list passed to the superclass, so changes to it show on
		 // the next bind.
		 CurrencyValute currency = data.get(position);
		 
		 holder.txtBuy.setText(currency.valuteBuy);
		 holder.txtSell.setText(currency.valuteSell);
		 holder.txtName.setText(currency.name);
		 
		 return row;
		}
		
		
		static class CurrencyValuteHolder {
		 TextView txtName;
		 TextView txtSell;
		 TextView txtBuy;
		}
	
}
