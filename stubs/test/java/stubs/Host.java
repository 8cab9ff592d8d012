// What the tests of both programs share: the local server for each test (as a JUnit rule, with
// English chosen), the device's network and data folder, and waiting for the programs' background
// work.
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calririx.navigo.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


public final class Host extends ExternalResource {

	private GuideServer server;

	@Override
	protected void before() throws Exception {
		server = new GuideServer(GuideServer.dataDir());
		server.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lang", "en").commit();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Takes the server down, as when it does not answer. */
	public void stopServer() {
		server.stop();
	}

	public static void wifi(Context c) {
		connect(c, ConnectivityManager.TYPE_WIFI);
	}

	/** Mobile data (3G) as the active network. */
	public static void mobile(Context c) {
		connect(c, ConnectivityManager.TYPE_MOBILE);
	}

	private static void connect(Context c, int type) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(n);
		shadowOf(cm).setNetworkInfo(type, n);
	}

	/** Neither Wi-Fi nor mobile data connected. */
	public static void offline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The program's data folder, made as at install and emptied of earlier pictures. */
	public static File dataFolder(Context c) {
		File dir = new File("/data/data/" + c.getPackageName());
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			if (f.getName().endsWith(".jpg")) {
				f.delete();
			}
		}
		return dir;
	}

	/** Starts a program's main screen on Wi-Fi and waits for its sync of the guide. */
	public static <T extends Activity> T sync(Class<T> main) throws InterruptedException {
		wifi(RuntimeEnvironment.getApplication());
		dataFolder(RuntimeEnvironment.getApplication());
		T a = Robolectric.buildActivity(main).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Runs the main looper until done holds, for up to 30 seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The first column of the first row of a query on the programs' database. */
	public static String query(Context c, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("navigo.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor cur = db.rawQuery(sql, args)) {
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/** Starts what the last screen opened, as Android would, and waits for its list. */
	public static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		if (a instanceof ListActivity) {
			waitFor(() -> ((ListActivity) a).getListAdapter() != null);
		}
		return a;
	}

	/** The names of the POIs a list shows, in order. */
	public static List<String> names(ListActivity a) {
		List<String> out = new ArrayList<String>();
		for (int n = 0; n < a.getListAdapter().getCount(); n++) {
			out.add(((Poi) a.getListAdapter().getItem(n)).getNaziv());
		}
		return out;
	}
}
