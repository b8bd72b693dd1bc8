/*
 * Shows the history of scanned QR codes stored by DatabaseDataSource, lets the user start a new
 * scan in QRDecoderActivity, and on a tap shows the code's text in a dialog. When the whole text
 * is a web, ftp or file URL, the dialog also offers a localized button that opens it in
 * WebViewActivity. The list is reloaded from the database in onResume, so codes saved while
 * scanning appear on return. The datasource is opened in onCreate and onResume and closed in
 * onPause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class QRCodesHistoryActivity extends SherlockActivity {
    
    private DatabaseDataSource datasource;
    ArrayAdapter<QRCode> adapter;
    /**
     * Toggled by the edit menu item, which also swaps that item's title between Edit and Done.
     */
    boolean isTableEditing;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcodeshistoryactivity);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null);
        getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getActionBar().setIcon(android.R.color.transparent);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setTitle("");
        getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");
        TextView title = (TextView)customNav.findViewById(R.id.title);
        // The lang preference, true by default, selects the first title text, false the Russian
        // one.
        title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "QR READER" : "QR СКАНЕР");
        LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
        back_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                QRCodesHistoryActivity.this.finish();
            }
        });
        
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
        background.setTileModeX(Shader.TileMode.MIRROR);
        
        getActionBar().setBackgroundDrawable(background);
        
        overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
        
        
        datasource = new DatabaseDataSource (this);
        datasource.open();
        
        isTableEditing = false;
        
        // The scan button only starts QRDecoderActivity; a newly saved code appears through the
        // reload in onResume.
        Button b = (Button) findViewById(R.id.qrCodesScan);
        b.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getBaseContext(), QRDecoderActivity.class);
                startActivity(myIntent);
            }
        });
        
        // Filled here and again in onResume, which runs right after onCreate; the clear there
        // keeps entries from doubling.
        adapter = new QRCodesHistoryAdapter(this, R.layout.qr_row_item, new ArrayList<QRCode>());
        adapter.addAll(datasource.getQRCodes());
        
        ListView listView1 = (ListView) findViewById(R.id.qrCodesListView1);
        listView1.setAdapter(adapter);
        
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    final int position, long id) {
                view.setSelected(true);
                
                
                AlertDialog.Builder builder = new AlertDialog.Builder(QRCodesHistoryActivity.this);
                // Not cancelable, so only its buttons close it; OK just cancels the dialog.
                builder.setTitle((String)null)
                       .setMessage(adapter.getItem(position).text)
                       .setCancelable(false)
                       .setNegativeButton("OK",
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.cancel();
                                   }
                               });
                // matches() must cover the whole text, so only text that is nothing but an http,
                // https, ftp or file URL gets the open button; text with a leading word or a space
                // inside does not.
                String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                if (adapter.getItem(position).text.matches(regex)) {
                    // The label follows the lang preference; when pressed, the link is read again
                    // from the adapter at the position captured from the tap and passed with the
                    // "title" extra "web".
                    builder.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang",true) ? "Treceți" : "Перейти",
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                     Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
                                     myIntent.putExtra("link", adapter.getItem(position).text);
                                     myIntent.putExtra("title", "web");
                                     startActivity(myIntent);
                                 }
                             });
                }
                AlertDialog alert = builder.create();

                alert.show();

            }
        });
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Closing here pairs with the open in onResume.
        datasource.close();
        overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        datasource.open();
        // Clearing before addAll replaces the list with the current table, so codes added by the
        // scanner show up without duplicates.
        adapter.clear();
        adapter.addAll(datasource.getQRCodes());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            // Only flips the editing flag and the item's title; the event then falls through to
            // the superclass.
            case R.id.edit_menu_button:
                isTableEditing = !isTableEditing;
                if (isTableEditing) {
                    item.setTitle("Done");
                }
                else {
                    item.setTitle("Edit");
                }
                break;
            default:
                break;
        }
        // Edit and unmatched items reach the superclass, while home returns true directly.
        return super.onOptionsItemSelected(item);
    }
}
