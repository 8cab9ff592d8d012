/*
 * Maps rows of one SQLite database to Poi, Traffic, Weather, Currency, Ferry and Rss objects and
 * writes lists of them back, through a nested SQLiteOpenHelper that creates eight tables and, when
 * the stored version is lower, drops and rebuilds them. A caller builds a Db, calls open() so the
 * shared db handle exists, runs reads and writes on that one handle, then calls close(). Most Poi
 * and Rss reads filter on the "lang" entry of the default SharedPreferences, read afresh on each
 * call, with "en" when it is missing. Readers walk the cursor row by row and copy columns into new
 * objects; most writers empty their table and refill it through one compiled statement, mapping
 * most null text to empty text with removeNull. Poi writes instead replace rows per idPoi and
 * language inside a transaction, and user_favorites is toggled one id at a time.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class Db {
	private static final String DATABASE_NAME = "navigo.db";
	/**
	 * SQLiteOpenHelper stores this number in the file; opening a file that holds a lower number
	 * runs onUpgrade, which drops every table, user_favorites included, so raising this value
	 * wipes all local data on the next open().
	 */
	private static final int DATABASE_VERSION = 124;
	/**
	 * Null until open() succeeds; every query, insert and delete method, and close(), dereferences
	 * it without a check.
	 */
	private SQLiteDatabase db;
	private final Context context;
	private DBOpenHelper dbHelper;
	private static String TAG = "DB";
	/**
	 * The same default preference store that destroyPrefs edits; the query methods read the "lang"
	 * key from it on every call, so a changed value shows up on the next query without reopening.
	 */
	private SharedPreferences prefs;

	/**
	 * Only builds the helper; the database file is not opened or created until open() asks the
	 * helper for a handle.
	 */
	public Db(Context _context) {
		context = _context;
		dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	}
	
	/**
	 * With recreate false this matches the one-argument constructor.
	 */
	public Db(Context _context, boolean recreate) {
		context = _context;
		int version = DATABASE_VERSION;
		// a higher version forces onUpgrade, which rebuilds all tables
		if(recreate) version = DATABASE_VERSION+1;
		dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, version);
		prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	}
	
	/**
	 * Must run before any other method. Asking for a writable handle is the point where the helper
	 * creates the file through onCreate or rebuilds it through onUpgrade; if that throws
	 * SQLiteException a readable handle is requested instead, and an exception from that second
	 * attempt propagates to the caller.
	 */
	public void open() throws SQLiteException
	{
	    try
	    {
	        db = dbHelper.getWritableDatabase();
	    }
	    catch (SQLiteException ex)
	    {
	        // With this fallback handle the read methods still work, but the methods that write
	        // are running against a handle obtained for reading.
	        db = dbHelper.getReadableDatabase();
	    } 
	}
	
    public void close()
    {
        // The field keeps pointing at the closed handle, so open() must run again before the next
        // query.
        db.close();
    }
	
    /**
     * Returns the dateCreated text of the first row, or empty text when the table has no row; that
     * row comes from onCreate or insertLastUpdate.
     */
    public String getLastUpdate()
    {
		Cursor c =
            db.query("last_update", new String[] {
                    "dateCreated",
            }, null, null, null, null, null);
        int totalRows = c.getCount();
        c.moveToFirst();
        String lastUpdate = "";
        // moveToFirst on an empty cursor leaves no row to read, so the count guard keeps getString
        // from running and the empty text is returned; both branches close the cursor.
        if(totalRows > 0){
            lastUpdate = c.getString(c.getColumnIndex("dateCreated"));
            c.close();
        }else{
        	c.close();
        }
        
        return lastUpdate;
    }
    
    public void insertLastUpdate()
    {
    	// Delete and insert share one transaction, so the table ends with exactly the one new row,
    	// or, if either step throws, endTransaction without setTransactionSuccessful rolls back
    	// and the previous row stays.
    	db.beginTransaction();
        try {
        	db.execSQL("DELETE FROM last_update");
	        // datetime('now') is evaluated by SQLite at insert time and gives UTC text in the form
	        // YYYY-MM-DD HH:MM:SS.
	        String sql = "insert into last_update (dateCreated) values (datetime('now'))";
	        SQLiteStatement insert = db.compileStatement(sql);
	        insert.executeInsert();
	        insert.close();
	        
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Returns every traffic row in whatever order SQLite yields, since there is no ORDER BY; an
     * empty table gives an empty list.
     */
    public ArrayList<Traffic> getTraffic()
    {
    	ArrayList<Traffic> ts = new ArrayList<Traffic>();
		Cursor c =
		    db.query("traffic", new String[] {
		            "tip",
		            "title",
		            "description"
		    }, null, null, null, null, null);
		int totalRows = c.getCount();
		c.moveToFirst();
		// moveToFirst already places the cursor on row 0, so only later iterations need
		// moveToPosition; the loop runs exactly getCount times and never reads past the last row.
		// The other readers below walk their cursors the same way.
		for (int i = 0; i < totalRows; i++) {
		   Traffic t = new Traffic();
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   // tip is an int column but is read as text and parsed, so a stored 3 comes back as "3"
		   // and then 3. A NULL tip would reach parseInt as null and throw NumberFormatException;
		   // insertTraffic always binds a value.
		   t.setTip(Integer.parseInt(c.getString(c.getColumnIndex("tip"))));
		   t.setTitle(c.getString(c.getColumnIndex("title")));
		   t.setDescription(c.getString(c.getColumnIndex("description")));
		   ts.add(t);
		}
		c.close();
		return ts;
    }
	
	/**
	 * Same mapping as getTraffic, limited to rows whose tip equals the argument. The argument is
	 * bound as text, and because the column has integer affinity SQLite turns "3" into 3 before
	 * comparing, so it matches rows stored as 3. A null argument becomes the text "null" through
	 * String.valueOf, not SQL NULL.
	 */
	public ArrayList<Traffic> getTraffic(String tip)
	{
		ArrayList<Traffic> ts = new ArrayList<Traffic>();
		Cursor c =
		    db.query("traffic", new String[] {
		            "tip",
		            "title",
		            "description"
		    }, "tip=?", new String[] {String.valueOf(tip)}, null, null, null);
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   Traffic t = new Traffic();
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   t.setTip(Integer.parseInt(c.getString(c.getColumnIndex("tip"))));
		   t.setTitle(c.getString(c.getColumnIndex("title")));
		   t.setDescription(c.getString(c.getColumnIndex("description")));
		   ts.add(t);
		}
		c.close();
		return ts;
	}
	
	/**
	 * An empty list returns at once and leaves the old rows in place; otherwise the whole table is
	 * emptied first and then refilled. No transaction wraps this, so an exception inside the loop
	 * leaves only the rows inserted so far.
	 */
	public void insertTraffic(ArrayList<Traffic> ts) {
		if (ts.size() > 0) {
			db.execSQL("DELETE FROM traffic");
			String sql = "insert into traffic (title,description,tip) values (?,?,?)";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < ts.size(); i++) {
				insert.bindString(1, removeNull(ts.get(i).getTitle()));
				insert.bindString(2, removeNull(ts.get(i).getDescription()));
				// The tip is bound as text by concatenation, and the int affinity of the column
				// stores it as an integer again.
				insert.bindString(3, ts.get(i).getTip()+"");
				insert.executeInsert();
			}
			insert.close();
		}
	}

	/**
	 * All weather columns are text and are copied without conversion; row order is not fixed by an
	 * ORDER BY.
	 */
	public ArrayList<Weather> getWeather()
    {
    	ArrayList<Weather> wfs = new ArrayList<Weather>();
		Cursor c =
		    db.query("weather", new String[] {
		            "temperature",
		            "pressure",
		            "humidity",
		            "windDirection",
		            "windSpeed",
		            "precipitation",
		            "symbol",
		            "date"
		    }, null, null, null, null, null);
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   Weather w = new Weather();
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   w.setDate(c.getString(c.getColumnIndex("date")));
		   w.setTemperature(c.getString(c.getColumnIndex("temperature")));
		   w.setPressure(c.getString(c.getColumnIndex("pressure")));
		   w.setHumidity(c.getString(c.getColumnIndex("humidity")));
		   w.setWindDirection(c.getString(c.getColumnIndex("windDirection")));
		   w.setWindSpeed(c.getString(c.getColumnIndex("windSpeed")));
		   w.setPrecipitation(c.getString(c.getColumnIndex("precipitation")));
		   w.setSymbol(c.getString(c.getColumnIndex("symbol")));

		   wfs.add(w);
		}
		c.close();
		return wfs;
    }
    
	/**
	 * Same replace-all pattern as insertTraffic: an empty list changes nothing, otherwise
	 * deleteWeather empties the table before the inserts, outside any transaction. Bind positions
	 * follow the column list in the SQL, date first, not the order in which getWeather reads them.
	 */
	public void insertWeather(ArrayList<Weather> wfs) {
		if (wfs.size() > 0) {
			this.deleteWeather();
			String sql = "insert into weather (date,temperature,pressure,humidity,windDirection,windSpeed,precipitation,symbol) values (?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < wfs.size(); i++) {
				insert.bindString(1, removeNull(wfs.get(i).getDate()));
				insert.bindString(2,removeNull(wfs.get(i).getTemperature()));
				insert.bindString(3, removeNull(wfs.get(i).getPressure()));
				insert.bindString(4, removeNull(wfs.get(i).getHumidity()));
				insert.bindString(5, removeNull(wfs.get(i).getWindDirection()));
				insert.bindString(6, removeNull(wfs.get(i).getWindSpeed()));
				insert.bindString(7, removeNull(wfs.get(i).getPrecipitation()));
				insert.bindString(8, removeNull(wfs.get(i).getSymbol()));

				insert.executeInsert();
			}
			insert.close();
		}
	}
    
    /**
     * Looks up one idPoi in the current language. Every matching row is copied into the same Poi,
     * so if several rows match, the values of the last one in naziv order remain; if none match,
     * the Poi is returned exactly as new Poi() made it, with no setter called.
     */
    public Poi getPoi(String poi_id)
    {
    	// When the "lang" key has never been stored, "en" is used, and only rows whose pLang
    	// equals that text are found.
    	String lang = prefs.getString("lang", "en");
    	Poi p = new Poi();
		Cursor c =
		    db.query("pois", new String[] {
		                    "_id",
		                    "idPoi",
		                    "kat",
		                    "podkat",
		                    "ocjena",
		                    "listaFotografija",
		                    "listaVideoLinkova",
		                    "opis",
		                    "gpsX",
		                    "gpsY",
		                    "mustSee",
		                    "datum",
		                    "grad",
		                    "naziv",
		                    "adresa",
		                    "postanskiBroj",
		                    "drzava",
		                    "telefon",
		                    "telefon2",
		                    "fax",
		                    "URL",
		                    "email",
		                    "pLang",
		    }, "idPoi=? and pLang=?", new String[] {String.valueOf(poi_id), String.valueOf(lang)}, null, null, "naziv ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		}
		c.close();
		
    	return p;
    }
    
    /**
     * Returns every Poi of the current language, one object per row, ordered by naziv. SQLite's
     * default BINARY collation orders by bytes, so a naziv starting with "Z" comes before one
     * starting with "a".
     */
    public ArrayList<Poi> getPoisAll()
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Poi> pois = new ArrayList<Poi>();
		Cursor c =
		    db.query("pois", new String[] {
		                    "_id",
		                    "idPoi",
		                    "kat",
		                    "podkat",
		                    "ocjena",
		                    "listaFotografija",
		                    "listaVideoLinkova",
		                    "opis",
		                    "gpsX",
		                    "gpsY",
		                    "mustSee",
		                    "datum",
		                    "grad",
		                    "naziv",
		                    "adresa",
		                    "postanskiBroj",
		                    "drzava",
		                    "telefon",
		                    "telefon2",
		                    "fax",
		                    "URL",
		                    "email",
		                    "pLang",
		    }, "pLang=?", new String[] {String.valueOf(lang)}, null, null, "naziv ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		}
		c.close();
		
    	return pois;
    }
    
    /**
     * The literal '1' matches only rows whose mustSee text is exactly "1", the form insertPois
     * stores whatever getMustSee returns in; empty text or any other value leaves the row out.
     */
    public ArrayList<Poi> getPoisByMustSee()
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Poi> pois = new ArrayList<Poi>();
		Cursor c =
		    db.query("pois", new String[] {
		                    "_id",
		                    "idPoi",
		                    "kat",
		                    "podkat",
		                    "ocjena",
		                    "listaFotografija",
		                    "listaVideoLinkova",
		                    "opis",
		                    "gpsX",
		                    "gpsY",
		                    "mustSee",
		                    "datum",
		                    "grad",
		                    "naziv",
		                    "adresa",
		                    "postanskiBroj",
		                    "drzava",
		                    "telefon",
		                    "telefon2",
		                    "fax",
		                    "URL",
		                    "email",
		                    "pLang",
		    }, "mustSee='1' and pLang=?", new String[] {String.valueOf(lang)}, null, null, "naziv ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		   // Passes the gpsY and gpsX text of each returned row, in that order, to Glog.i; the
		   // result list is not touched by this call.
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }
    
    /**
     * kat must not be null because of the equals call. When kat is "Clan1" grad must equal the
     * argument exactly; for any other kat only mustSee rows whose grad contains the argument are
     * returned, and kat itself is not used as a filter. For example, an argument of "pli" finds a
     * grad of "Split" in the second branch but not in the first.
     */
    public ArrayList<Poi> getPoisByGrad(String grad, String kat)
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Poi> pois = new ArrayList<Poi>();
		Cursor c;
		if(kat.equals("Clan1")) {
			c = db.query("pois", new String[] {
							"_id",
			                "idPoi",
			                "kat",
			                "podkat",
			                "ocjena",
			                "listaFotografija",
			                "listaVideoLinkova",
			                "opis",
			                "gpsX",
			                "gpsY",
			                "mustSee",
			                "datum",
			                "grad",
			                "naziv",
			                "adresa",
			                "postanskiBroj",
			                "drzava",
			                "telefon",
			                "telefon2",
			                "fax",
			                "URL",
			                "email",
			                "pLang",
			    }, "grad=? and pLang=?", new String[] {String.valueOf(grad), String.valueOf(lang)}, null, null, "naziv ASC");
		} else {
			// The bound text is placed between two % signs by SQL concatenation, so a % or _
			// inside grad also acts as a LIKE wildcard, and SQLite's LIKE ignores case only for
			// ASCII letters.
			c = db.query("pois", new String[] {
					"_id",
	                "idPoi",
	                "kat",
	                "podkat",
	                "ocjena",
	                "listaFotografija",
	                "listaVideoLinkova",
	                "opis",
	                "gpsX",
	                "gpsY",
	                "mustSee",
	                "datum",
	                "grad",
	                "naziv",
	                "adresa",
	                "postanskiBroj",
	                "drzava",
	                "telefon",
	                "telefon2",
	                "fax",
	                "URL",
	                "email",
	                "pLang",
					}, "mustSee='1' and grad like '%' || ? || '%' and pLang=?", new String[] {String.valueOf(grad), String.valueOf(lang)}, null, null, "naziv ASC");
		}
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }

    /**
     * Exact match on kat within the current language, ordered by naziv; the System.out line writes
     * kat and the language to standard output on every call.
     */
    public ArrayList<Poi> getPoisByKat(String kat)
    {
    	String lang = prefs.getString("lang", "en");
    	System.out.println("Kat je: "+kat+" a lang je: "+lang);
    	ArrayList<Poi> pois = new ArrayList<Poi>();
		Cursor c =
		    db.query("pois", new String[] {
		                    "_id",
		                    "idPoi",
		                    "kat",
		                    "podkat",
		                    "ocjena",
		                    "listaFotografija",
		                    "listaVideoLinkova",
		                    "opis",
		                    "gpsX",
		                    "gpsY",
		                    "mustSee",
		                    "datum",
		                    "grad",
		                    "naziv",
		                    "adresa",
		                    "postanskiBroj",
		                    "drzava",
		                    "telefon",
		                    "telefon2",
		                    "fax",
		                    "URL",
		                    "email",
		                    "pLang",
		    }, "kat=? and pLang=?", new String[] {String.valueOf(kat), String.valueOf(lang)}, null, null, "naziv ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }
    
	/**
	 * The selection names podKat while the table column is podkat; SQLite column names are not
	 * case sensitive, so this filters on that column. All three values must match exactly.
	 */
	public ArrayList<Poi> getPoisByPodKat(String kat, String podKat) {
		String lang = prefs.getString("lang", "en");
		ArrayList<Poi> pois = new ArrayList<Poi>();
		Cursor c = db.query("pois", new String[] {
				"_id",
				"idPoi",
				"kat",
				"podkat",
				"ocjena",
				"listaFotografija",
				"listaVideoLinkova",
				"opis",
				"gpsX",
				"gpsY",
				"mustSee",
				"datum",
				"grad",
				"naziv",
				"adresa",
				"postanskiBroj",
				"drzava",
				"telefon",
				"telefon2",
				"fax",
				"URL",
				"email",
				"pLang", },
				"kat=? and podKat=? and pLang=?",
				new String[] {String.valueOf(kat), String.valueOf(podKat), String.valueOf(lang)}, null, null, "naziv ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
			if (i > 0) {
				c.moveToPosition(i);
			}
			Poi p = new Poi();
			p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
			p.setKat(c.getString(c.getColumnIndex("kat")));
			p.setPodKat(c.getString(c.getColumnIndex("podkat")));
			p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
			p.setListaFotografija(c.getString(c
					.getColumnIndex("listaFotografija")));
			p.setListaVideoLinkova(c.getString(c
					.getColumnIndex("listaVideoLinkova")));
			p.setOpis(c.getString(c.getColumnIndex("opis")));
			p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
			p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
			p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
			p.setDatum(c.getString(c.getColumnIndex("datum")));
			p.setGrad(c.getString(c.getColumnIndex("grad")));
			p.setNaziv(c.getString(c.getColumnIndex("naziv")));
			p.setAdresa(c.getString(c.getColumnIndex("adresa")));
			p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
			p.setDrzava(c.getString(c.getColumnIndex("drzava")));
			p.setTelefon(c.getString(c.getColumnIndex("telefon")));
			p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
			p.setFax(c.getString(c.getColumnIndex("fax")));
			p.setURL(c.getString(c.getColumnIndex("URL")));
			p.setEmail(c.getString(c.getColumnIndex("email")));
			p.setPLang(c.getString(c.getColumnIndex("pLang")));
			pois.add(p);
			Glog.i("GPS: ", c.getString(c.getColumnIndex("gpsY")) + ","
					+ c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();

		return pois;
	}
    
    /**
     * q is bound twice because each LIKE has its own placeholder. A row matches if q occurs in
     * naziv_en or in naziv; naziv_en stays NULL for rows written by insertPois2, and NULL LIKE
     * gives NULL, so for those rows only naziv can match. As in getPoisByGrad, "Clan1" searches
     * all rows of the language and any other kat limits the search to mustSee rows.
     */
    public ArrayList<Poi> getPoisBySearchImeFilteredByKat(String q, String kat)
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Poi> pois = new ArrayList<Poi>();
    	Cursor c;
    	if(kat.equals("Clan1")) {
    		c = db.query("pois", new String[] {
                        "_id",
	                    "idPoi",
	                    "kat",
	                    "podkat",
	                    "ocjena",
	                    "listaFotografija",
	                    "listaVideoLinkova",
	                    "opis",
	                    "gpsX",
	                    "gpsY",
	                    "mustSee",
	                    "datum",
	                    "grad",
	                    "naziv",
	                    "adresa",
	                    "postanskiBroj",
	                    "drzava",
	                    "telefon",
	                    "telefon2",
	                    "fax",
	                    "URL",
	                    "email",
	                    "pLang",
	    		}, "(naziv_en like '%' || ? || '%' or naziv like '%' || ? || '%') and pLang=?", new String[] {String.valueOf(q), String.valueOf(q), lang}, null, null, "naziv ASC");
    	} else {
    		c = db.query("pois", new String[] {
                    "_id",
                    "idPoi",
                    "kat",
                    "podkat",
                    "ocjena",
                    "listaFotografija",
                    "listaVideoLinkova",
                    "opis",
                    "gpsX",
                    "gpsY",
                    "mustSee",
                    "datum",
                    "grad",
                    "naziv",
                    "adresa",
                    "postanskiBroj",
                    "drzava",
                    "telefon",
                    "telefon2",
                    "fax",
                    "URL",
                    "email",
                    "pLang",
    		}, "(naziv_en like '%' || ? || '%' or naziv like '%' || ? || '%') and mustSee='1' and pLang=?", new String[] {String.valueOf(q), String.valueOf(q), lang}, null, null, "naziv ASC");
    	}
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }
    
    /**
     * Matches q against naziv_en and naziv like getPoisBySearchImeFilteredByKat without the
     * mustSee limit, but leaves out rows whose kat equals the text looked up for
     * R.string.Dogadanja in the current resources.
     */
    public ArrayList<Poi> getPoisBySearch(String q)
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Poi> pois = new ArrayList<Poi>();
    	String tempKat = context.getResources().getString(R.string.Dogadanja);
        // Android rejects a null selection argument, so the fallback keeps the fourth bind value
        // non-null.
        if(tempKat == null) tempKat = "";
		// A row with NULL kat also drops out, since NULL <> x is not true; insertPois stores empty
		// text there rather than NULL, and empty text does pass the test.
		Cursor c =
		    db.query("pois", new String[] {
		                    "_id",
		                    "idPoi",
		                    "kat",
		                    "podkat",
		                    "ocjena",
		                    "listaFotografija",
		                    "listaVideoLinkova",
		                    "opis",
		                    "gpsX",
		                    "gpsY",
		                    "mustSee",
		                    "datum",
		                    "grad",
		                    "naziv",
		                    "adresa",
		                    "postanskiBroj",
		                    "drzava",
		                    "telefon",
		                    "telefon2",
		                    "fax",
		                    "URL",
		                    "email",
		                    "pLang",
		    }, "(naziv_en like '%' || ? || '%' or naziv like '%' || ? || '%') and pLang=? and kat<>?", new String[] {String.valueOf(q), String.valueOf(q), lang, tempKat}, null, null, "naziv ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }
    
    /**
     * The same two-column substring match applied to grad_en and grad, over every row of the
     * current language with no mustSee limit; results are ordered by grad, so rows with the same
     * grad sit together.
     */
    public ArrayList<Poi> getPoisBySearchGrad(String q)
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Poi> pois = new ArrayList<Poi>();
		Cursor c =
		    db.query("pois", new String[] {
		                    "_id",
		                    "idPoi",
		                    "kat",
		                    "podkat",
		                    "ocjena",
		                    "listaFotografija",
		                    "listaVideoLinkova",
		                    "opis",
		                    "gpsX",
		                    "gpsY",
		                    "mustSee",
		                    "datum",
		                    "grad",
		                    "naziv",
		                    "adresa",
		                    "postanskiBroj",
		                    "drzava",
		                    "telefon",
		                    "telefon2",
		                    "fax",
		                    "URL",
		                    "email",
		                    "pLang",
		    }, "(grad_en like '%' || ? || '%' or grad like '%' || ? || '%') and pLang=?", new String[] {String.valueOf(q), String.valueOf(q), lang}, null, null, "grad ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Poi p = new Poi();
		   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
		   p.setKat(c.getString(c.getColumnIndex("kat")));
		   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
		   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
		   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
		   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
		   p.setOpis(c.getString(c.getColumnIndex("opis")));
		   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
		   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
		   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
		   p.setDatum(c.getString(c.getColumnIndex("datum")));
		   p.setGrad(c.getString(c.getColumnIndex("grad")));
		   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
		   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
		   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
		   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
		   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
		   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
		   p.setFax(c.getString(c.getColumnIndex("fax")));
		   p.setURL(c.getString(c.getColumnIndex("URL")));
		   p.setEmail(c.getString(c.getColumnIndex("email")));
		   p.setPLang(c.getString(c.getColumnIndex("pLang")));
		   pois.add(p);
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }
    
	/**
	 * Returns only grad texts, not Poi objects. The TreeSet drops duplicates and sorts by
	 * String.compareTo, so ten rows with the same grad give one entry and the SQL ordering does
	 * not decide the final order. "Clan1" searches every row of the language; any other kat
	 * restricts the search to mustSee rows.
	 */
	public Set<String> getListBySearchGrad(String q, String kat) {
		String lang = prefs.getString("lang", "en");
		Set<String> pois = new TreeSet<String>();
		Cursor c;
		if(kat.equals("Clan1")) {
			c = db.query("pois", new String[] {
							"_id",
							"idPoi",
							"kat",
							"podkat",
							"ocjena",
							"listaFotografija",
							"listaVideoLinkova",
							"opis",
							"gpsX",
							"gpsY",
							"mustSee",
							"datum",
							"grad",
							"naziv",
							"adresa",
							"postanskiBroj",
							"drzava",
							"telefon",
							"telefon2",
							"fax",
							"URL",
							"email",
							"pLang", },
					"(grad_en like '%' || ? || '%' or grad like '%' || ?"
							+ " || '%') and pLang=?", new String[] {String.valueOf(q), String.valueOf(q), lang}, null, null,
					"grad ASC");
		} else {
			c = db.query("pois", new String[] {
					"_id",
					"idPoi",
					"kat",
					"podkat",
					"ocjena",
					"listaFotografija",
					"listaVideoLinkova",
					"opis",
					"gpsX",
					"gpsY",
					"mustSee",
					"datum",
					"grad",
					"naziv",
					"adresa",
					"postanskiBroj",
					"drzava",
					"telefon",
					"telefon2",
					"fax",
					"URL",
					"email",
					"pLang", },
					"(grad_en like '%' || ? || '%' or grad like '%' || ?"
							+ " || '%') and mustSee='1' and pLang=?",
					new String[] {String.valueOf(q), String.valueOf(q), lang}, null, null, "grad ASC");
		}
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
			if (i > 0) {
				c.moveToPosition(i);
			}
			// TreeSet with natural ordering rejects null, so a NULL grad would throw here; rows
			// written through removeNull hold empty text instead, which becomes an entry of its
			// own.
			pois.add(c.getString(c.getColumnIndex("grad")));
		}
		c.close();

		return pois;
	}
    
    /**
     * Counts rows with the given idPoi in every language, so a Poi stored only in another language
     * still gives true. The int is appended straight into the SQL text.
     */
    public boolean poiExists(int poi_id)
    {
        Cursor c = db.rawQuery("select _id from pois where idPoi = "+poi_id, null);
        int totalRows = c.getCount();
        c.close();
        boolean res = false;
        if(totalRows > 0) res = true;
        return res;
    }
    
    /**
     * Unlike the other Poi reads, this takes the language as a parameter and filters in Java after
     * the inner join has returned rows of every language. A favorite whose idPoi has no pois row
     * drops out of the join, and an idPoi stored in two languages gives two joined rows of which
     * only the matching one is kept. No ORDER BY is given.
     */
    public ArrayList<Poi> getPoisFavorites(String lang)
    {
    	ArrayList<Poi> pois = new ArrayList<Poi>();
    	
    	// select * over the join yields two _id and two idPoi columns; getColumnIndex returns one
    	// of each, and since the join makes both idPoi values equal the Poi gets the same id
    	// either way. _id is never read.
    	Cursor c = db.rawQuery("select * from pois inner join user_favorites on user_favorites.idPoi = pois.idPoi",null);
        int totalRows = c.getCount();
        c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   // pLang must be non-null here; insertPois and insertPois2 bind it without removeNull,
		   // and a null bind throws before such a row could be written.
		   if(c.getString(c.getColumnIndex("pLang")).equals(lang)){
			   Poi p = new Poi();
			   p.setIdPoi(c.getString(c.getColumnIndex("idPoi")));
			   p.setKat(c.getString(c.getColumnIndex("kat")));
			   p.setPodKat(c.getString(c.getColumnIndex("podkat")));
			   p.setOcjena(c.getString(c.getColumnIndex("ocjena")));
			   p.setListaFotografija(c.getString(c.getColumnIndex("listaFotografija")));
			   p.setListaVideoLinkova(c.getString(c.getColumnIndex("listaVideoLinkova")));
			   p.setOpis(c.getString(c.getColumnIndex("opis")));
			   p.setGpsX(c.getString(c.getColumnIndex("gpsX")));
			   p.setGpsY(c.getString(c.getColumnIndex("gpsY")));
			   p.setMustSee(c.getString(c.getColumnIndex("mustSee")));
			   p.setDatum(c.getString(c.getColumnIndex("datum")));
			   p.setGrad(c.getString(c.getColumnIndex("grad")));
			   p.setNaziv(c.getString(c.getColumnIndex("naziv")));
			   p.setAdresa(c.getString(c.getColumnIndex("adresa")));
			   p.setPostanskiBroj(c.getString(c.getColumnIndex("postanskiBroj")));
			   p.setDrzava(c.getString(c.getColumnIndex("drzava")));
			   p.setTelefon(c.getString(c.getColumnIndex("telefon")));
			   p.setTelefon2(c.getString(c.getColumnIndex("telefon2")));
			   p.setFax(c.getString(c.getColumnIndex("fax")));
			   p.setURL(c.getString(c.getColumnIndex("URL")));
			   p.setEmail(c.getString(c.getColumnIndex("email")));
			   p.setPLang(c.getString(c.getColumnIndex("pLang")));
			   pois.add(p);
		   }
		   // This call sits outside the language check, so it runs for every joined row, including
		   // those left out of the list.
		   Glog.i("GPS: ",c.getString(c.getColumnIndex("gpsY"))+","+c.getString(c.getColumnIndex("gpsX")));
		}
		c.close();
		
    	return pois;
    }

	/**
	 * Appends rows without deleting earlier ones and without a transaction, so calling it twice
	 * with the same list stores each Poi twice. It fills neither naziv_en nor grad_en, which stay
	 * NULL, so the searches over those columns can match these rows only through naziv and grad.
	 */
	public void insertPois2(ArrayList<Poi> pois){
		if (pois.size() > 0) {
			String sql = "insert into pois (idPoi,kat,podkat,ocjena,listaFotografija,listaVideoLinkova,opis,gpsX,gpsY,mustSee,datum,grad,naziv,adresa,postanskiBroj,drzava,telefon,telefon2,fax,URL,email,pLang) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < pois.size(); i++) {
				Glog.i("NAZIV",removeNull(pois.get(i).getNaziv()));
				
				insert.bindString(1, removeNull(pois.get(i).getIdPoi()));
				insert.bindString(2, removeNull(pois.get(i).getKat()));
				insert.bindString(3, removeNull(pois.get(i).getPodKat()));
				insert.bindString(4, removeNull(pois.get(i).getOcjena()));
				insert.bindString(5, removeNull(pois.get(i).getListaFotografija()));
				insert.bindString(6, removeNull(pois.get(i).getListaVideoLinkova()));
				insert.bindString(7, removeNull(pois.get(i).getOpis()));
				insert.bindString(8, removeNull(pois.get(i).getGpsX()));
				insert.bindString(9, removeNull(pois.get(i).getGpsY()));
				insert.bindString(10, removeNull(pois.get(i).getMustSee()));
				insert.bindString(11, removeNull(pois.get(i).getDatum()));
				insert.bindString(12, removeNull(pois.get(i).getGrad()));
				insert.bindString(13, removeNull(pois.get(i).getNaziv()));
				insert.bindString(14, removeNull(pois.get(i).getAdresa()));
				insert.bindString(15, removeNull(pois.get(i).getPostanskiBroj()));
				insert.bindString(16, removeNull(pois.get(i).getDrzava()));
				insert.bindString(17, removeNull(pois.get(i).getTelefon()));
				insert.bindString(18, removeNull(pois.get(i).getTelefon2()));
				insert.bindString(19, removeNull(pois.get(i).getFax()));
				insert.bindString(20, removeNull(pois.get(i).getURL()));
				insert.bindString(21, removeNull(pois.get(i).getEmail()));
				// pLang skips removeNull; SQLiteStatement.bindString throws
				// IllegalArgumentException for null, so every Poi passed in needs a language.
				insert.bindString(22, pois.get(i).getPLang());

				insert.executeInsert();
				// Clearing the bindings before the next row leaves no value of the previous Poi
				// attached to the statement, though every index is bound again anyway.
				insert.clearBindings();
			}
			insert.close();
			System.out.println("Transaction OK");
		}
	}
	
	/**
	 * Writes the whole list as one transaction: for each Poi, deletePoi first removes the stored
	 * rows with that idPoi and language, then the new row goes in, so a list loaded again replaces
	 * rather than duplicates. For example, refreshing idPoi "42" in "hr" removes one row and
	 * inserts one, while "42" in "en" is untouched. If any step throws, endTransaction without the
	 * success mark rolls back the entire list.
	 */
	public void insertPois(ArrayList<Poi> pois) {
		if (pois.size() > 0) {
			db.beginTransaction();
	        try {
			String sql = "insert into pois (idPoi,kat,podkat,ocjena,listaFotografija,listaVideoLinkova,opis,gpsX,gpsY,mustSee,datum,grad,naziv,adresa,postanskiBroj,drzava,telefon,telefon2,fax,URL,email,pLang,naziv_en,grad_en) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < pois.size(); i++) {
				Glog.i("NAZIV", removeNull(pois.get(i).getNaziv()));
				// The language passes through removeNull, so a Poi with a null pLang deletes that
				// idPoi in every language; the bindString for pLang below then throws, and the
				// rollback restores those rows.
				deletePoi(pois.get(i).getIdPoi(), removeNull(pois.get(i).getPLang()));
				insert.bindString(1, removeNull(pois.get(i).getIdPoi()));
				insert.bindString(2, removeNull(pois.get(i).getKat()));
				insert.bindString(3, removeNull(pois.get(i).getPodKat()));
				insert.bindString(4, removeNull(pois.get(i).getOcjena()));
				insert.bindString(5,
						removeNull(pois.get(i).getListaFotografija()));
				insert.bindString(6,
						removeNull(pois.get(i).getListaVideoLinkova()));
				insert.bindString(7, removeNull(pois.get(i).getOpis()));
				insert.bindString(8, removeNull(pois.get(i).getGpsX()));
				insert.bindString(9, removeNull(pois.get(i).getGpsY()));
				insert.bindString(10, removeNull(pois.get(i).getMustSee()));
				insert.bindString(11, removeNull(pois.get(i).getDatum()));
				insert.bindString(12, removeNull(pois.get(i).getGrad()));
				insert.bindString(13, removeNull(pois.get(i).getNaziv()));
				insert.bindString(14, removeNull(pois.get(i).getAdresa()));
				insert.bindString(15,
						removeNull(pois.get(i).getPostanskiBroj()));
				insert.bindString(16, removeNull(pois.get(i).getDrzava()));
				insert.bindString(17, removeNull(pois.get(i).getTelefon()));
				insert.bindString(18, removeNull(pois.get(i).getTelefon2()));
				insert.bindString(19, removeNull(pois.get(i).getFax()));
				insert.bindString(20, removeNull(pois.get(i).getURL()));
				insert.bindString(21, removeNull(pois.get(i).getEmail()));
				insert.bindString(22, pois.get(i).getPLang());

				// naziv_en and grad_en are the extra columns that the LIKE searches check next to
				// naziv and grad.
				insert.bindString(23, removeNull(pois.get(i).getNazivEn()));
				insert.bindString(24, removeNull(pois.get(i).getGradEn()));

				insert.executeInsert();
				insert.clearBindings();
			}
			insert.close();
            db.setTransactionSuccessful();
			} finally {
                db.endTransaction();
            }
		}
		
	}
    
    /**
     * Empty lang removes the idPoi in all languages, any other value only in that one; lang must
     * not be null because of equals. The id is passed as a bind argument, not spliced into the
     * SQL.
     */
    public void deletePoi(String poi_id, String lang)
    {
    	if(lang.equals(""))
    		db.execSQL("DELETE FROM pois where idPoi = ?", new Object[] {poi_id});
    	else
    		db.execSQL("DELETE FROM pois where idPoi = ? AND pLang = ?", new Object[] {poi_id, lang});
    }
    
    /**
     * Toggles one favorite and reports the new state: 0 when the idPoi was a favorite and all its
     * rows were deleted, 1 when a new row was added. The check and the change share one
     * transaction; returning from inside try still runs the finally, and setTransactionSuccessful
     * has already been called, so the change commits. If a step throws, nothing is committed and
     * the exception propagates.
     */
    public int insertRemoveFavorite(String idPoi)
    {
    	db.beginTransaction();
        try {
	        // isPoiFavorite uses the same handle, so its read runs inside the open transaction.
	        if(isPoiFavorite(idPoi)){
	            String sql = "delete from user_favorites where idPoi = ?";
	            SQLiteStatement insert = db.compileStatement(sql);
	            insert.bindString(1, idPoi);
	            insert.executeInsert();
	            insert.close();
	            db.setTransactionSuccessful();
	            Glog.i("Delete favorite", "done!");
	            return 0;
	        }else{
	        	String sql = "insert into user_favorites (idPoi) values (?)";
	            SQLiteStatement insert = db.compileStatement(sql);
	            insert.bindString(1, idPoi);
	            insert.executeInsert();
	            insert.close();
	            db.setTransactionSuccessful();
	            Glog.i("Insert favorite", "done!");
	            return 1;
	        }
        }finally {
            db.endTransaction();
        }
    }
    
    /**
     * Returns tecaj rows in _id order, which is insertion order since insertCurrency empties and
     * refills the table; kupovni, srednji and prodajni are read with getFloat, so they come back
     * at float precision.
     */
    public ArrayList<Currency> getCurrency()
    {
    	ArrayList<Currency> currencies = new ArrayList<Currency>();
		Cursor c =
		    db.query("tecaj", new String[] {
		                    "_id",
		                    "valuta",
		                    "jedinica",
		                    "kupovni",
		                    "srednji",
		                    "prodajni",
		                    "datum"
		    }, null, null, null, null, "_id ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Currency tecaj = new Currency();
		   tecaj.setCurrencyName(c.getString(c.getColumnIndex("valuta")));
		   tecaj.setUnit(c.getString(c.getColumnIndex("jedinica")));
		   tecaj.setBuying(c.getFloat(c.getColumnIndex("kupovni")));
		   tecaj.setMiddle(c.getFloat(c.getColumnIndex("srednji")));
		   tecaj.setSelling(c.getFloat(c.getColumnIndex("prodajni")));
		   tecaj.setDate(c.getString(c.getColumnIndex("datum")));
		   currencies.add(tecaj);
		}
		c.close();
		
		return currencies;
    }
    
    /**
     * An empty list leaves the table as it is; otherwise it is emptied and refilled outside a
     * transaction. getBuying, getMiddle and getSelling must return non-null values because
     * floatValue is called on them, and getDate must too because it goes to bindString without
     * removeNull.
     */
    public void insertCurrency(ArrayList<Currency> currencies) {
		if (currencies.size() > 0) {
			db.execSQL("DELETE FROM tecaj");
			String sql = "insert into tecaj (valuta,jedinica,kupovni,srednji,prodajni,datum) values (?, ?, ?, ?, ?, ?)";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < currencies.size(); i++) {
				insert.bindString(1, removeNull(currencies.get(i).getCurrencyName()));
				insert.bindString(2, removeNull(currencies.get(i).getUnit()));
				// The float is widened to double for binding, so a value held as 7.1f is stored as
				// about 7.099999904632568, the nearest float, and not as 7.1.
				insert.bindDouble(3, currencies.get(i).getBuying().floatValue());
				insert.bindDouble(4, currencies.get(i).getMiddle().floatValue());
				insert.bindDouble(5, currencies.get(i).getSelling().floatValue());
				// datum is declared float; with real affinity SQLite stores text that looks like a
				// number as a number and any other text unchanged, and getCurrency reads it back
				// with getString.
				insert.bindString(6, currencies.get(i).getDate());
				insert.executeInsert();
			}
			insert.close();
		}
	}
    
    /**
     * Returns ferries in _id order; a NULL date_created reaches the Ferry as empty text, while the
     * other columns pass null through.
     */
    public ArrayList<Ferry> getFerries()
    {
    	ArrayList<Ferry> ferries = new ArrayList<Ferry>();
		Cursor c =
		    db.query("ferries", new String[] {
		                    "_id",
		                    "polaziste",
		                    "odrediste",
		                    "vrijeme",
		                    "napomena",
		                    "date_created"
		    }, null, null, null, null, "_id ASC");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   Ferry f = new Ferry();
		   f.setPolaziste(c.getString(c.getColumnIndex("polaziste")));
		   f.setOdrediste(c.getString(c.getColumnIndex("odrediste")));
		   f.setVrijeme(c.getString(c.getColumnIndex("vrijeme")));
		   f.setNapomena(c.getString(c.getColumnIndex("napomena")));
		   f.setDate_created(removeNull(c.getString(c.getColumnIndex("date_created"))));
		   ferries.add(f);
		}
		c.close();
		
		return ferries;
    }
    
    public void insertFerry(ArrayList<Ferry> ferries) {
		if (ferries.size() > 0) {
			this.deleteFerries();
			// date_created is not bound: SQLite fills it with the current UTC time moved by a
			// fixed two hours, so an insert at 10:00 UTC stores a time of 12:00:00 whatever the
			// season.
			String sql = "insert into ferries (polaziste,odrediste,vrijeme,napomena,date_created) values (?, ?, ?, ?, datetime('now', '+2 hours'))";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < ferries.size(); i++) {
				insert.bindString(1, removeNull(ferries.get(i).getPolaziste()));
				insert.bindString(2, removeNull(ferries.get(i).getOdrediste()));
				insert.bindString(3, removeNull(ferries.get(i).getVrijeme()));
				insert.bindString(4, removeNull(ferries.get(i).getNapomena()));
				insert.executeInsert();
			}
			insert.close();
		}
	}
    
    /**
     * Returns rss rows whose lang equals the stored "lang" preference, in table order; the name
     * column goes to setNaziv and image to setFotografija.
     */
    public ArrayList<Rss> getRss()
    {
    	String lang = prefs.getString("lang", "en");
    	ArrayList<Rss> rss = new ArrayList<Rss>();
		Cursor c =
		    db.query("rss", new String[] {
		            "id",
		            "name",
		            "date",
		            "url",
		            "opis",
		            "content",
		            "image",
		            "kat",
		            "comment",
		            "lang"
		    }, "lang=?", new String[] {String.valueOf(lang)}, null, null, null);
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   Rss r = new Rss();
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   r.setId(c.getString(c.getColumnIndex("id")));
		   r.setNaziv(c.getString(c.getColumnIndex("name")));
		   r.setDatum(c.getString(c.getColumnIndex("date")));
		   r.setURL(c.getString(c.getColumnIndex("url")));
		   r.setOpis(c.getString(c.getColumnIndex("opis")));
		   r.setContent(c.getString(c.getColumnIndex("content")));
		   r.setFotografija(c.getString(c.getColumnIndex("image")));
		   r.setKat(c.getString(c.getColumnIndex("kat")));
		   r.setComments(c.getString(c.getColumnIndex("comment")));
		   r.setPLang(c.getString(c.getColumnIndex("lang")));

		   rss.add(r);
		}
		c.close();
		return rss;
    }
	
	/**
	 * As in getPoi, every matching row is copied into one Rss, so the last one wins, and a missing
	 * id returns an Rss with no setter called.
	 */
	public Rss getRssById(String id)
    {
    	String lang = prefs.getString("lang", "en");
		Rss r = new Rss();
		Cursor c =
		    db.query("rss", new String[] {
		            "id",
		            "name",
		            "date",
		            "url",
		            "opis",
		            "content",
		            "image",
		            "kat",
		            "comment",
		            "lang"
		    }, "lang=? and id=?", new String[] {String.valueOf(lang), String.valueOf(id)}, null, null, null);
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
		   if (i > 0) {
		       c.moveToPosition(i);
		   }
		   r.setId(c.getString(c.getColumnIndex("id")));
		   r.setNaziv(c.getString(c.getColumnIndex("name")));
		   r.setDatum(c.getString(c.getColumnIndex("date")));
		   r.setURL(c.getString(c.getColumnIndex("url")));
		   r.setOpis(c.getString(c.getColumnIndex("opis")));
		   r.setContent(c.getString(c.getColumnIndex("content")));
		   r.setFotografija(c.getString(c.getColumnIndex("image")));
		   r.setKat(c.getString(c.getColumnIndex("kat")));
		   r.setComments(c.getString(c.getColumnIndex("comment")));
		   r.setPLang(c.getString(c.getColumnIndex("lang")));
		}
		c.close();
		return r;
    }
	
	/**
	 * Replaces every item in every language at once: an empty list keeps the old ones, otherwise
	 * deleteRss empties the table before the new rows go in, outside a transaction. Unlike
	 * insertPois, lang goes through removeNull, so a null language is stored as empty text and
	 * getRss finds that row only when the preference is empty too.
	 */
	public void insertRss(ArrayList<Rss> rss) {
		if (rss.size() > 0) {
			this.deleteRss();
			String sql = "insert into rss (id,name,date,url,opis,content,image,kat,comment,lang) values (?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = db.compileStatement(sql);
			for (int i = 0; i < rss.size(); i++) {
				insert.bindString(1, removeNull(rss.get(i).getId()));
				insert.bindString(2, removeNull(rss.get(i).getNaziv()));
				insert.bindString(3, removeNull(rss.get(i).getDatum()));
				insert.bindString(4, removeNull(rss.get(i).getURL()));
				insert.bindString(5, removeNull(rss.get(i).getOpis()));
				insert.bindString(6, removeNull(rss.get(i).getContent()));
				insert.bindString(7, removeNull(rss.get(i).getFotografija()));
				insert.bindString(8, removeNull(rss.get(i).getKat()));
				insert.bindString(9, removeNull(rss.get(i).getComments()));
				insert.bindString(10, removeNull(rss.get(i).getPLang()));

				insert.executeInsert();
			}
			insert.close();
		}
	}
	
	
    /**
     * Empties all eight tables but keeps them, their indexes and the version number, and leaves
     * the preferences alone, unlike onUpgrade. Favorites go too, and getLastUpdate returns empty
     * text until insertLastUpdate runs. With no transaction here, each DELETE commits on its own.
     */
    public void manualDeleteDb()
    {
        db.execSQL("DELETE FROM pois");
        db.execSQL("DELETE FROM last_update");
        db.execSQL("DELETE FROM user_favorites");
        db.execSQL("DELETE FROM tecaj");
        db.execSQL("DELETE FROM ferries");
        db.execSQL("DELETE FROM traffic");
        db.execSQL("DELETE FROM weather");
        db.execSQL("DELETE FROM rss");
    }
    
    /**
     * Empties pois in every language; user_favorites rows stay, but getPoisFavorites returns
     * nothing for them until matching pois rows are inserted again, because of its inner join.
     */
    public void deletePois()
    {
        db.execSQL("DELETE FROM pois");
    }
    
    /**
     * Empties tecaj and prints a line to standard output.
     */
    public void deleteCurrency()
    {
        db.execSQL("DELETE FROM tecaj");
        System.out.println("Tecaj obrisana!");
    }
    
    public void deleteFerries()
    {
        db.execSQL("DELETE FROM ferries");
    }
    
    public void deleteTraffic()
    {
        db.execSQL("DELETE FROM traffic");
    }
    
    /**
     * insertWeather calls this before refilling the table.
     */
    public void deleteWeather()
    {
        db.execSQL("DELETE FROM weather");
    }
    
    /**
     * insertRss calls this before refilling, so items of all languages are cleared together.
     */
    public void deleteRss()
    {
        db.execSQL("DELETE FROM rss");
    }
    
    /**
     * Any count above zero counts as a favorite, whatever the language; duplicate rows for the
     * same idPoi still give true.
     */
    public boolean isPoiFavorite(String poi_id)
    {
    	Cursor c =
	    db.query("user_favorites", new String[] {
                    "idPoi",
    		}, "idPoi=?", new String[] {String.valueOf(poi_id)}, null, null, null);
            int totalRows = c.getCount();
            c.close();
            
            if(totalRows > 0 ){
            	return true;
            }else{
            	return false;
            }
    }
    
    /**
     * Lets bindString receive empty text in place of null, which it would reject; the affected
     * columns therefore hold empty text rather than NULL, so an IS NULL filter does not find them
     * while = '' does.
     */
    private String removeNull(String s)
    {
    	if(s == null)
    		return "";
    	else
    		return s;
    }
    
    /**
     * Static, so it holds no reference to the Db; it keeps its own Context only for destroyPrefs.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
    	
    	private Context con;
    	
        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    		super(context, name, factory, version);
			con = context;
    	}

        /**
         * Indexes kat, used by the exact kat filters, and naziv, used for ordering; both go with
         * pois when onUpgrade drops it and come back through onCreate.
         */
        private static final String CREATE_INDEX_1 = "CREATE INDEX IF NOT EXISTS index_kat ON pois (kat)";
        private static final String CREATE_INDEX_2 = "CREATE INDEX IF NOT EXISTS index_naziv ON pois (naziv)";
        
		// Database creation SQL statement
		private static final String CREATE_TABLE_1 =
				"create table pois (_id integer primary key autoincrement," +
				"idPoi varchar(8) null," +
				"kat varchar(255) null," +
				"podkat varchar(255) null," +
				"ocjena varchar(255) null," +
				"listaFotografija varchar(1000) null," +
				"listaVideoLinkova varchar(1000) null," +
				"opis varchar(4000) null," +
				"gpsX varchar(10) null," +
				"gpsY varchar(10) null," +
				"mustSee varchar(1) null," +
				"datum varchar(16) null," +
				"grad varchar(50) null," +
				"naziv varchar(255) null," +
				"adresa varchar(255) null," +
				"postanskiBroj varchar(10) null," +
				"drzava varchar(50) null," +
				"telefon varchar(20) null," +
				"telefon2 varchar(20) null," +
				"fax varchar(20) null," +
				"URL varchar(255) null," +
				"email varchar(255) null," +
				"pLang varchar(3) null," +
				"grad_en varchar(50) null," +
				"naziv_en varchar(255) null)";
		
		/**
		 * A single dateCreated column; insertLastUpdate keeps it at one row.
		 */
		private static final String CREATE_TABLE_2 = "create table last_update (dateCreated datetime)";
		
		/**
		 * No unique constraint on idPoi; insertRemoveFavorite checks before inserting, so it adds
		 * at most one row per call.
		 */
		private static final String CREATE_TABLE_3 = "create table user_favorites (_id integer primary key autoincrement,idPoi varchar(8) null)";
		
		/**
		 * kupovni, srednji and prodajni are declared float, and so is datum, although
		 * insertCurrency binds text to it.
		 */
		private static final String CREATE_TABLE_4 = "create table tecaj (_id integer primary key autoincrement,valuta varchar(3) null,jedinica varchar(3) null,kupovni float null,srednji float null,prodajni float null,datum float null)";
		
		private static final String CREATE_TABLE_5 = "create table ferries (_id integer primary key autoincrement," +
				"polaziste varchar(255) null," +
				"odrediste varchar(255) null," +
				"vrijeme varchar(255) null," +
				"napomena varchar(255) null," +
				"date_created datetime)";
		
		/**
		 * tip is the only int column in this table, which is why getTraffic parses it.
		 */
		private static final String CREATE_TABLE_6 = "create table traffic (_id integer primary key autoincrement," +
				"title text null," +
				"description text null," +
				"tip int null)";
		
		private static final String CREATE_TABLE_7 = "create table weather (_id integer primary key autoincrement," +
				"temperature varchar(50) null," +
				"pressure varchar(50) null," +
				"humidity varchar(50) null," +
				"windDirection varchar(50) null," +
				"windSpeed varchar(50) null," +
				"precipitation varchar(50) null," +
				"symbol varchar(50) null," +
				"date varchar(50) null)";
		
		/**
		 * Holds the item's own id text next to the autoincrement _id; getRssById searches the
		 * former.
		 */
		private static final String CREATE_TABLE_8 = "create table rss (_id integer primary key autoincrement," +
				"id varchar(255) null," +
				"name varchar(255) null," +
				"date varchar(16) null," +
				"url varchar(255) null," +
				"opis varchar(4000) null," +
				"content varchar(10000) null," +
				"image varchar(255) null," +
				"kat varchar(255) null," +
				"comment varchar(255) null," +
				"lang varchar(5) null)";

		/**
		 * Runs when the file is first created. The seed row in last_update lets getLastUpdate
		 * return the creation time on a fresh install instead of empty text.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_1);
			db.execSQL(CREATE_TABLE_2);
			db.execSQL(CREATE_TABLE_3);
			db.execSQL(CREATE_TABLE_4);
			db.execSQL(CREATE_TABLE_5);
			db.execSQL(CREATE_TABLE_6);
			db.execSQL(CREATE_TABLE_7);
			db.execSQL(CREATE_TABLE_8);
			db.execSQL(CREATE_INDEX_1);
			db.execSQL(CREATE_INDEX_2);
			db.execSQL("insert into last_update (dateCreated) values (datetime('now'))");
		}
		
		/**
		 * Runs whenever the stored version is lower than the requested one, including the
		 * one-higher number of the recreate constructor. Every table is dropped, favorites
		 * included, and the indexes go with pois; then destroyPrefs clears LAST_MODIFIED and
		 * onCreate builds the empty schema with a fresh last_update row.
		 */
		@Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	      Glog.w("DBAdapter","Upgrading from version "+oldVersion+" to "+newVersion+", which will destroy all old data");
	      db.execSQL("DROP TABLE IF EXISTS pois");
	      db.execSQL("DROP TABLE IF EXISTS last_update");
	      db.execSQL("DROP TABLE IF EXISTS user_favorites");
	      db.execSQL("DROP TABLE IF EXISTS tecaj");
	      db.execSQL("DROP TABLE IF EXISTS ferries");
	      db.execSQL("DROP TABLE IF EXISTS traffic");
	      db.execSQL("DROP TABLE IF EXISTS weather");
	      db.execSQL("DROP TABLE IF EXISTS rss");
	      destroyPrefs();
	      onCreate(db);
	    }

	    /**
	     * After a recreate the file holds DATABASE_VERSION+1. The tables are the same under both
	     * numbers, so the plain constructor opens it as it is and the file takes its number again.
	     */
	    @Override
	    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    }
	    
	    /**
	     * Writes empty text to LAST_MODIFIED rather than removing the key, in the same default
	     * store Db.prefs reads; commit writes synchronously and its boolean result is ignored.
	     */
	    public void destroyPrefs(){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LAST_MODIFIED", "");
			editor.commit();
		}
    }
}
