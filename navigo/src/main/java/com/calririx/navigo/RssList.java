/*
 * Displays a list of news entries. onCreate measures the screen width and, when the launching
 * intent has extras, shows a progress dialog and starts a worker thread that runs loadFeed.
 * loadFeed reads cached entries from Db. It fetches three language feeds only when the cache is
 * empty or older than twelve hours, then downloads any pictures not yet on disk. updateGUI is
 * posted back through the handler to dismiss the dialog and bind the adapter. The Refresh menu
 * item clears the cache and reruns the same worker. While the activity is resumed, a receiver
 * shows a toast for NO_INTERNET_CONNECTION broadcasts.
 */
package com.calririx.navigo;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RssList extends ListActivity {
    private static String TAG="RSS";
    private SharedPreferences prefs;
    private Context context;
    private NoInternetConnectionReceiver cr;
    private ListActivity la = this;
    private Display display;
    private Bundle extras;
    private int width;
    private Db db;
    private SaxRss sax;
    /**
     * rss is the list the adapter is built from and the one onListItemClick indexes; rss_en and
     * rss_de only hold the extra language lists until they are merged into it.
     */
    private ArrayList<Rss> rss;
    private ArrayList<Rss> rss_en;
    private ArrayList<Rss> rss_de;
    private NewsComparator newsC;
    private ProgressDialog pd;
    /**
     * Created during construction on the main thread, so runnables posted to it from the worker
     * thread run on the main thread.
     */
    private Handler handler = new Handler();


    /**
     * Runs on the worker thread, so database and network work stay off the main thread; the UI is
     * touched only through the posted updateGUI.
     */
    private Runnable doBackgroundStuff = new Runnable() {
    public void run() {

        loadFeed();
        handler.post(updateGUI);
    }
    };

    private Runnable updateGUI = new Runnable() {
        public void run() {
        // Both onCreate and the Refresh item show pd before starting the thread, so it is set by
        // the time this runs.
        pd.dismiss();

        RssAdapter rssAdapter = new RssAdapter(la, R.layout.rss_row, rss, width);
        la.setListAdapter(rssAdapter);

        }
     };







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rss_list);

        extras = getIntent().getExtras();
        context=getApplicationContext();


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //check 3G settings
        if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)) {
            // When the device is on 3G and the check3G preference is false, only this toast
            // appears and nothing is loaded.
            Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
        }

        else{
            la=this;

            display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // Display.getSize is missing on older platforms; the NoSuchMethodError falls back to
            // getWidth.
            try {
                display.getSize(size);
                width = size.x;
            } catch (java.lang.NoSuchMethodError ignore) {
                width   = display.getWidth();
                size.y = display.getHeight();
            }

            // Loading starts only when the intent carries extras; the title comes from
            // POI_LIST_NAME.
            if(extras!=null){
                setTitle((CharSequence) extras.get("POI_LIST_NAME"));
                pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
                handler = new Handler();
                Thread thread =  new Thread(null, doBackgroundStuff, "Background");
                thread.start();
            }

        }
    }

    /**
     * Fills rss from the database, refetching and storing it first when needed, then downloads
     * pictures; the Db connection is closed before the downloads start.
     */
    private void loadFeed() {

            db= new Db(getApplicationContext());
            db.open();
            rss = new ArrayList<Rss>();

            rss=db.getRss();

            // Example: last update 13 hours ago gives 46,800,000 ms, which is not below
            // 43,200,000, so mustUpdate is true and the feeds are fetched again.
            if(rss.size()==0 || mustUpdate()){
                sax=new SaxRss(getApplicationContext(), prefs.getString("lang", getString(R.string.DEFAULT_LANG)).toLowerCase());
                // The hr feed is read first; the en and de feeds are fetched only when it returned
                // entries.
                rss=(ArrayList<Rss>) sax.saxParseRss("http://news.example/feed?lang=", "hr");

                if(rss.size()>0){
                    rss_en=(ArrayList<Rss>) sax.saxParseRss("http://news.example/feed?lang=","en");
                    rss_de=(ArrayList<Rss>) sax.saxParseRss("http://news.example/feed?lang=","de");
                    rss.addAll(rss_en);
                    rss.addAll(rss_de);
                }

                db.insertRss(rss);
                // Reading back after the insert means rss holds the stored rows, the same source
                // as the cached path.
                rss=db.getRss();

                Glog.i(TAG, "zavrsio insert rss u bazu!");
                // This timestamp is what mustUpdate compares against on the next load.
                long dtNow= new Date().getTime();
                SharedPreferences.Editor e= prefs.edit();
                e.putLong("RSS_LAST_UPDATE", dtNow);
                e.commit();

            }

            else
                Glog.i(TAG, "vec imam podatke u bazi za rss.");

            db.close();

            //downloading pictures
            ImageManager im= new ImageManager(getString(R.string.picturePath));

            // Entries with an empty picture URL are skipped, and a picture whose file already
            // exists is not downloaded again.
            for(int i=0; i<rss.size(); i++){
                    String img_url=rss.get(i).getFotografija();
                    String img_name=rss.get(i).getImeFotografije();
                    if(!"".equals(img_url)){
                        File f = new File(getString(R.string.picturePath)+img_name);
                        if(!f.exists()) {
                            Glog.i("Skidam sa: ", img_url);
                            Glog.i("Prebacujem kao: ", img_name);
                            im.DownloadImage(img_url);
                        }
                    }
            }

    }

    /**
     * Returns true when no timestamp is stored (value 0) or when the absolute difference from now
     * is at least 43,200,000 ms (12 hours).
     */
    private boolean mustUpdate(){
        boolean update=true;

        if(prefs.getLong("RSS_LAST_UPDATE",0)!=0){

            long dtNow= new Date().getTime();
            dtNow=prefs.getLong("RSS_LAST_UPDATE",0)-dtNow;

            if(dtNow<0)
                dtNow=dtNow*(-1);

            if(dtNow<43200000)
                update=false;
        }

        return update;
    }

    @Override
    protected void onResume() {

        IntentFilter if_noInternetConnection= new IntentFilter("NO_INTERNET_CONNECTION");
        cr=new NoInternetConnectionReceiver();
        // Registered here and unregistered with the same instance in onPause, so toasts appear
        // only while the activity is in the foreground.
        registerReceiver(cr, if_noInternetConnection);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(cr);
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // position indexes rss, the same list updateGUI handed to the adapter, so the row and its
        // RSS_ID match.
        Glog.i("RssList", "list clicked " + rss.get(position).getNaziv());

        Intent intent = new Intent();
        intent.setClassName(context, "com.calririx.navigo.RssDetail");
        intent.putExtra("RSS_ID",rss.get(position).getId());
        startActivity(intent);
        super.onListItemClick(l, v, position, id);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 100 is the one matched in onOptionsItemSelected.
        menu.add(0, 100, 0, getString(R.string.Refresh)).setIcon(R.drawable.ic_menu_refresh);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i=new Intent();

        switch (item.getItemId()) {

            case 100:
                // Deleting the cached rows makes rss.size() zero in loadFeed, forcing a refetch
                // whatever mustUpdate says.
                if(Helper.internetAvailable(getApplicationContext())){
                    db= new Db(getApplicationContext());
                    db.open();
                    db.deleteRss();
                    Glog.i(TAG, "rss obrisan na zahtjev!");
                    db.close();
                    pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
                    Thread thread =  new Thread(null, doBackgroundStuff, "Background");
                    thread.start();
                }
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
                return true;

        }

        return false;
    }


    /**
     * Inner class so it can reach the activity's resources; it shows the same message as the 3G
     * check.
     */
    public class NoInternetConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
        }
    }

}
