/*
 * Lists car models that have a brochure, price list or manual, depending on the integer "type"
 * extra, and opens the chosen document in WebViewActivity through an embedded viewer link. Rows
 * come from DatabaseDataSource. Only when the local table is empty and a network is up does
 * getCatalogAutomobiles fetch the JSON catalog, download each car's image into internal storage
 * with saveFromURLToInternal, store the records and then reload the list from the database. The
 * datasource is opened in onCreate and onResume and closed in onPause, and the response callback
 * reopens it because a request can finish after a pause. A ProgressDialog is shown while the
 * currentOperation counter is above zero.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFsActivity extends SherlockActivity {
    
    private ProgressDialog loadingDialog;
    /**
     * currentOperation counts loads still in progress; the completion paths that build the list
     * decrement it and hide the loading dialog once it returns to 0.
     */
    int allOperations, currentOperation;
    private PDFsAdapter adapter;
    /**
     * Which document this screen is for: 1 brochure, 2 price list, 3 manual. The same value picks
     * the title, the row filter and the field appended to the viewer link.
     */
    int type;
    private DatabaseDataSource datasource;
    
    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when one
     * exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
        = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    /**
     * Downloads url into the app's private files directory and returns the file name it used,
     * which the caller stores as the car's image and PDFsAdapter later opens under getFilesDir().
     * The name starts as the text after the last '/', e.g. car.jpg. IOExceptions from the
     * connection or the write propagate after the finally block closes whichever streams were
     * opened.
     */
    private static String saveFromURLToInternal(String url, Context context) throws IOException {
        URL u = new URL(url);
        InputStream is = null;
        FileOutputStream fos = null;
        
        try {
            String filename = url.substring(url.lastIndexOf('/') + 1);
            File file = context.getFileStreamPath(filename);
            int count = 0;
            // pick a free file name by appending -1, -2, ... before the extension
            while (file.exists()) {
                // The whole URL is split on dots, the last piece becomes the extension and the
                // rest is joined without dots; cutting at the last '/' then leaves the bare name.
                // For a URL ending in /car.jpg, a taken car.jpg gives car-1.jpg, then car-2.jpg; a
                // name like car.v2.jpg becomes carv2-1.jpg.
                String split[] = url.split("\\.");
                String extension = split[split.length - 1];
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < split.length - 1; i++) {
                    str.append(split[i]);
                }
                filename = str.toString() + "-" + ++count + "." + extension;
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                file = context.getFileStreamPath(filename);
            }
            is = u.openConnection().getInputStream();
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            
            return filename;
        }
        finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields 0, which calls finish(); finish only schedules closing, so the
        // rest of onCreate still runs.
        type = intent.getIntExtra("type", 0);
        if (type == 0) {
            finish();
        }
        setContentView(R.layout.pdfsactivitylayout);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null);
        // The same custom title bar is set on both the platform action bar and the Sherlock one,
        // with icon, home and title hidden so only the custom view shows.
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
        // The "lang" preference, true by default, picks the Romanian title and false the Russian
        // one; any type other than 1 or 2 gets the manuals title.
        if (type == 1) {
            title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "BROȘURI" : "БРОШЮРЫ");
        }
        else if (type == 2) {
            title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "LISTA DE PREȚURI" : "ПРАЙС ЛИСТЫ");
        }
        else {
            title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "MANUALE DE UTILIZARE" : "КНИГИ ПО ЭКС-ЦИИ");
        }
        LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
        back_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PDFsActivity.this.finish();
            }
        });
        
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
        background.setTileModeX(Shader.TileMode.MIRROR);
        
        getActionBar().setBackgroundDrawable(background);
        
        overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
        
        loadingDialog = ProgressDialog.show(PDFsActivity.this, null,
                "Загрузка");
        loadingDialog.dismiss();
        datasource = new DatabaseDataSource (this);
        datasource.open();
        
        // permitAll switches off StrictMode thread checks, so blocking network and file work on
        // the UI thread, such as the image downloads in the response callback and the bitmap reads
        // in PDFsAdapter, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // Starts empty; getCatalogAutomobiles fills it at the end of onCreate.
        adapter = new PDFsAdapter(this, R.layout.pdfscell,new ArrayList<Automobile>());
        ListView listView = (ListView) findViewById (R.id.pdfsListView);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                view.setSelected(true);
                Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
                // The chosen document's URL is appended to an embedded Google Docs viewer prefix,
                // which WebViewActivity then loads; for a type outside 1 to 3 nothing is appended.
                String link = "https://docs.google.com/gview?embedded=true&url=";
                if (type == 1) {
                    link += adapter.getItem(position).brochure;
                }
                else if (type == 2) {
                    link += adapter.getItem(position).price_list;
                }
                else if (type == 3) {
                    link += adapter.getItem(position).manual;
                }
                myIntent.putExtra("link", link);
                startActivity(myIntent);
            }
        });
        getCatalogAutomobiles();
    }
    
    /**
     * Fills the adapter with cars that have the document for type. It registers itself in the
     * counter, then either uses the database rows directly or, when that table is empty and a
     * network is up, refreshes the table from the server first and rebuilds the list in the
     * response callback.
     */
    private void getCatalogAutomobiles() {
        
        // Counters reset only when the dialog is not already showing, so overlapping calls share
        // one dialog and it closes after the last one finishes.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            allOperations = 0;
            currentOperation = 0;
        }
        
        final ArrayList<Automobile> catalogArray = new ArrayList<Automobile>();
        adapter.clear();
        allOperations++;
        currentOperation++;
        
        List<Automobile> automobiles = datasource.getAutomobilesForType(1);
        
        // Database rows are used whenever any exist or there is no network; e.g. offline with an
        // empty table, the list stays empty and the dialog is closed. The server is therefore
        // queried only to populate an empty table.
        if (!isNetworkAvailable() || !automobiles.isEmpty()) {
            for (int i = 0; i < automobiles.size(); i++) {
                // Keeps a car only if the field for this screen's type is non-null; documents
                // missing from the server response are stored as null and so drop out here.
                if ((type == 1 && automobiles.get(i).brochure != null) || (type == 2 && automobiles.get(i).price_list != null) || (type == 3 && automobiles.get(i).manual != null)) {
                    catalogArray.add(automobiles.get(i));
                }
            }
            System.out.println("finished catalog from db: "+catalogArray);
            adapter.clear();
            adapter.addAll(catalogArray);
            adapter.notifyDataSetChanged();
            currentOperation--;
            if (currentOperation == 0) {
                loadingDialog.dismiss();
            }
            return;
        }
        
        // Reached only when the table is empty and a network is available; the list is built in
        // onSuccess once the response arrives.
        AsyncHttpClient client = new AsyncHttpClient();
        
        client.get("http://car-dealer.example/mobileapplication/auto.php", new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response) {
                // Reopened because onPause may have closed the datasource while the request was in
                // flight.
                datasource.open();
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(response);
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    return;
                }
                Iterator<String> iter = jObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Only keys that are whole integers, such as "12" or "-3", hold car records;
                    // other keys in the response are ignored.
                    if (key.matches("-?\\d+")) {
                        try {
                            // Each record is handled in its own try, so a missing or mistyped
                            // required field skips only that car and the loop moves on to the next
                            // key.
                            JSONObject value = jObject.getJSONObject(key);
                            
                            Automobile currentAutomobile = datasource.getAutomobileByID(value.getInt("id"), 1);
                            
                            // A stored car whose modified value equals the server's totalTime is
                            // unchanged and is skipped, keeping its downloaded image.
                            if (currentAutomobile != null && currentAutomobile.modified == value.getInt("totalTime")) {
                                continue;
                            }
                            
                            // A changed car is deleted together with its image file, and the
                            // record and a freshly downloaded image are inserted below in their
                            // place.
                            if (currentAutomobile != null) {
                                datasource.deleteAutomobile(currentAutomobile);
                                File file = new File (getFilesDir()+"/"+currentAutomobile.image);
                                file.delete();
                            }
                            
                            String name_ru = value.getString("title_ru");
                            String name_ro = value.getString("title_ro");
                            String price = value.getString("price");
                            String currency = "$";
                            
                            int identifier = value.getInt("id");
                            int carType = 1;
                            int modified = value.getInt("totalTime");
                            int section_id = value.getInt("section_id");
                            int sort = value.getInt("sort");
                            boolean active;
                            // Any active value other than 0 counts as active.
                            if (value.getInt("active") == 0) {
                                active = false;
                            }
                            else {
                                active = true;
                            }
                            
                            String image = null;
                            
                            // If the image download fails the error is logged and image stays
                            // null; the record is still inserted.
                            try {
                                image = saveFromURLToInternal("http://car-dealer.example/"+value.getString("mediumimage"), getBaseContext());
                            } catch (IOException e) { e.printStackTrace(); }
                            String manual = null;
                            String pricelist = null;
                            String brochure = null;
                            ArrayList<String> images = new ArrayList<String>();
                            
                            // Review, configurator and colour pages are built from the car id in
                            // Russian and Romanian variants rather than read from the response.
                            String review_ru = "http://www.car-dealer.example/mobileapplication/detail.php?id="+identifier;
                            String review_ro = "http://www.car-dealer.example/ro/mobileapplication/detail.php?id="+identifier;
                            String configurator_ru = "http://www.car-dealer.example/configuration2/configuration.php?id="+identifier;
                            String configurator_ro = "http://www.car-dealer.example/ro/configuration2/configuration.php?id="+identifier;
                            String exterior_color_ru = "http://www.car-dealer.example/auto/mobilecomplectation.php?id="+identifier;
                            String exterior_color_ro = "http://www.car-dealer.example/ro/auto/mobilecomplectation.php?id="+identifier;
                            
                            
                            // optJSONObject returns null when the key is absent or not an object,
                            // so that document field stays null and the car is left out of the
                            // matching screen.
                            JSONObject manualObj = value.optJSONObject("manual");
                            JSONObject pricelistObj = value.optJSONObject("pricelist");
                            JSONObject brochureObj = value.optJSONObject("brochure");
                            
                            if (manualObj != null) {
                                manual = "http://car-dealer.example/" + manualObj.getString("file");
                            }
                            if (pricelistObj != null) {
                                pricelist = "http://car-dealer.example/" + pricelistObj.getString("file");
                            }
                            if (brochureObj != null) {
                                brochure = "http://car-dealer.example/"+ brochureObj.getString("file");
                            }
                            
                            // Stored as type 1 with the server's totalTime as modified, which the
                            // check above compares against on a later refresh.
                            datasource.insertAutomobile(name_ru, name_ro, configurator_ru, configurator_ro, image, price, null, null, review_ru, review_ro, null, null, manual, pricelist, brochure, currency, exterior_color_ru, exterior_color_ro, null, null, images, section_id, 0, modified, identifier, carType, active, null, null, sort);
                        } catch (JSONException e) {
                        }
                    }
                }
                // The list is rebuilt from the database rather than from the response, so cars
                // skipped as unchanged are included too.
                List<Automobile> automobiles = datasource.getAutomobilesForType(1);
                for (int i = 0; i < automobiles.size(); i++) {
                    if ((type == 1 && automobiles.get(i).brochure != null) || (type == 2 && automobiles.get(i).price_list != null) || (type == 3 && automobiles.get(i).manual != null)) {
                        catalogArray.add(automobiles.get(i));
                    }
                }
                adapter.clear();
                adapter.addAll(catalogArray);
                adapter.notifyDataSetChanged();
                currentOperation--;
                if (currentOperation == 0) {
                    loadingDialog.dismiss();
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                // On a failed request the dialog closes and the list stays empty.
                loadingDialog.dismiss();
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Closing here pairs with the open in onResume; a request still pending reopens it itself
        // in onSuccess.
        datasource.close();
        overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        datasource.open();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so the menu event counts as handled even when nothing
        // matched.
        return true;
    }
    
}
