/*
 * Shows a compass screen for a point of interest loaded from Db by the POI_ID extra. Accelerometer
 * and magnetic-field events are turned into an azimuth, and the dial layout is rotated against it
 * by one animation at a time, with the newest reading queued until the running turn ends.
 * LOCATION_UPDATE broadcasts supply latitude, longitude and speed, from which GeoReceiver computes
 * distance, bearing and ETA, and turns the needle once. onResume registers the receiver, the
 * sensors and, if the checkGPS preference allows, the location providers; onPause and onStop
 * release them. The menu passes the current fix and the point's coordinates to the map or
 * directions screens.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class Compass extends Activity
{
	/**
	 * A new receiver is made in each onResume and unregistered in onPause, so registrations stay
	 * paired with the foreground period.
	 */
	private GeoReceiver r;
	private TextView tvSpeed,tvDistance,tvETA;
	private SensorManager sensorManager;
	/**
	 * Both start as zeros and are replaced by each event's values, so every event recomputes
	 * orientation from the latest reading of each sensor.
	 */
	private float[] aValues = new float[3];
	private float[] mValues = new float[3];
	private ImageView ivKompas,ivIgla,ivCrta;
	private RelativeLayout lWrapper;
	private Poi p;
	private Location location = null;
	/**
	 * Starting at 0, which the menu handlers treat as no fix; set from the last known GPS fix in
	 * onResume and from each LOCATION_UPDATE broadcast.
	 */
	private Float currentLatitude = 0.0f;
	private Float currentLongitude = 0.0f;
	private Float speed = 0.0f;
	private LocationManager lm;
	private LocationListener gpsLocationListener = null;
	private SharedPreferences prefs;
	private Db db;
	private Bundle extras;
	private Context c;
	public long timeStart = 0;
	public long timeEnd = 0;
	public float delta_x = 0f;
	/**
	 * Latest azimuth that arrived while a dial animation was running, applied when that animation
	 * ends.
	 */
	public float rotateTo = 0f;
	private boolean igla_podesena = false;
	/**
	 * Non-null while a dial animation runs; onAnimationEnd sets it back to null.
	 */
	private RotateAnimation rotate;
	/**
	 * Azimuth in degrees that the dial was last animated to.
	 */
	public float promjena_stupnjeva = 0f;
	public boolean network_enabled = false;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass);

		c = getApplicationContext();
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvETA = (TextView) findViewById(R.id.tvETA);

		ivKompas = (ImageView) findViewById(R.id.ivKompas);
		ivIgla = (ImageView) findViewById(R.id.ivIgla);
		ivCrta = (ImageView) findViewById(R.id.ivCrta);

		lWrapper = (RelativeLayout) findViewById(R.id.lWrapper);

		extras = getIntent().getExtras();

		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// An azimuth of exactly 0 fails the guard in updateOrientation, so this starts no
		// animation and leaves promjena_stupnjeva at 0.
		updateOrientation(new float[] {0, 0, 0});



		// Without extras no point is loaded and p stays null.
		if(extras != null)
		{
			db = new Db(getApplicationContext());
			db.open();

			p = db.getPoi((String) extras.get("POI_ID"));

			this.setTitle(getResources().getString(R.string.activity_Compass)+": "+p.getNaziv());

			db.close();
		}

		if(Helper.isFirstStart)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.click_menu_for_more), Toast.LENGTH_LONG).show();
			Helper.isFirstStart = false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		CreateMenu(menu, c);
		return super.onCreateOptionsMenu(menu);
	}

	public static void CreateMenu(Menu menu, Context c)
	{
		menu.add(0, 100, 1,c.getResources().getString(R.string.compass_Compass)).setIcon(R.drawable.ic_menu_compass);
		menu.add(0, 200, 2,c.getResources().getString(R.string.compass_Map)).setIcon(R.drawable.ic_menu_mylocation);
		menu.add(0, 300, 3,c.getResources().getString(R.string.compass_Directions)).setIcon(R.drawable.ic_menu_directions);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i = new Intent();
		// Needed because both target activities are started from the application context, not from
		// the activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		switch (item.getItemId())
		{
			case 100:
				return true;
			case 200:

				// A latitude still at its initial 0 means no fix has arrived; the directions
				// branch tests > 0 instead, so it also refuses negative latitudes.
				if(this.currentLatitude == 0f)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_GPS), Toast.LENGTH_SHORT).show();
					return true;
				}
				i.putExtra("FROM_X", this.currentLatitude);
				i.putExtra("FROM_Y", this.currentLongitude);
				// getGpsY goes into TO_X and getGpsX into TO_Y, the same order the distance calls
				// use; here they are parsed to floats, while Directions receives the raw strings.
				i.putExtra("TO_X", Float.parseFloat(p.getGpsY()));
				i.putExtra("TO_Y", Float.parseFloat(p.getGpsX()));
				i.putExtra("POI_NAME", p.getNaziv());
				i.setClassName(c, "com.calririx.navigo.GoogleView");

				getApplicationContext().startActivity(i);

				return true;
			case 300:
				i.setClassName(c, "com.calririx.navigo.Directions");
				if(this.currentLatitude > 0)
				{

					i.putExtra("FROM_X", this.currentLatitude);
					i.putExtra("FROM_Y", this.currentLongitude);
					i.putExtra("TO_X", p.getGpsY());
					i.putExtra("TO_Y", p.getGpsX());
					getApplicationContext().startActivity(i);
				}
				else
				{
					Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.CHECK_YOUR_GPS), Toast.LENGTH_SHORT).show();
				}
				return true;
		}
		return false;
	}

	public class GeoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Replaces the activity's extras field with the broadcast's extras.
			extras = intent.getExtras();
			DecimalFormat dt = new DecimalFormat(".00");
			NumberFormat formatter = new DecimalFormat("0.0");

			if(Compass.this.location == null)
			{
				Compass.this.location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			double dblCurrentLatitude	= 0;
			double dblCurrentLongitude	= 0;
			double dblSpeed				= 0;
			float distance				= 0;
			float bearing				= 0;

			// Missing extras read as 0, which the positivity check below treats as no fix.
			dblCurrentLatitude	= intent.getDoubleExtra("LATITUDE", 0);
			dblCurrentLongitude	= intent.getDoubleExtra("LONGITUDE", 0);
			dblSpeed 			= intent.getDoubleExtra("SPEED", 0);

			Compass.this.currentLatitude = (float)dblCurrentLatitude;
			Compass.this.currentLongitude = (float)dblCurrentLongitude;
			Compass.this.speed = (float)dblSpeed;

			// Only positive coordinates produce a distance and bearing; otherwise both stay 0, so
			// distance shows 0.0, ETA shows "--" and a first needle turn goes to 0 degrees.
			if(Compass.this.currentLatitude != null
					&& Compass.this.currentLongitude != null
					&& Compass.this.currentLatitude > 0 
					&& Compass.this.currentLongitude > 0)
			{
				distance	= Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(p.getGpsY()), Float.valueOf(p.getGpsX()));
				bearing		= Helper.gpsBearing(currentLatitude, currentLongitude, Float.valueOf(p.getGpsY()), Float.valueOf(p.getGpsX()));
			}

			float ETA = 0f;

			if(speed > 0)
			{
				// Kilometres to metres, over metres per second, to minutes: 12 km at 10 m/s gives
				// 20. A zero speed leaves ETA at 0, which is displayed as "--".
				ETA = (distance * 1000 / speed) / 60; // minuta
			}

			String sETA = "--";
			if(ETA > 0)
			{
				sETA = formatter.format(ETA);
			}

			// Times 3.6 converts m/s to km/h: 10 m/s shows as 36.0.
			tvSpeed.setText(formatter.format(speed*3.6f)+"");

			if(p != null)
			{
				tvDistance.setText(formatter.format(distance)+"");
			}

			tvETA.setText(sETA);

			Glog.i("Compass", "GeoReceiver LATITUDE: "+String.valueOf(Compass.this.currentLatitude));
			Glog.i("Compass", "GeoReceiver LONGITUDE: "+String.valueOf(Compass.this.currentLongitude));

			// ovo smije biti pokrenuto samo 1 puta
			if(!igla_podesena)
			{
				Glog.i("Bearing", bearing+"");
				// Turns the needle about its centre from 0 to the bearing over 2 s, on the dial
				// that the azimuth keeps to the north, and fill-after holds the end pose. The flag
				// stops later broadcasts from restarting the turn.
				RotateAnimation igla_rotate = new RotateAnimation(0, bearing, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				igla_rotate.setFillEnabled(true);
				igla_rotate.setFillAfter(true);
				igla_rotate.setFillBefore(true);
				igla_rotate.setDuration(2000);
				ivIgla.startAnimation(igla_rotate);
				igla_podesena = true;
				igla_rotate.reset();
			}
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Registration comes before any location setup so broadcasts sent during activateGPS are
		// not missed.
		IntentFilter filter = new IntentFilter("LOCATION_UPDATE");
		r = new GeoReceiver();
		registerReceiver(r, filter);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());



		// The preference defaults to true, so location updates start unless the user turned them
		// off.
		if (prefs.getBoolean("checkGPS", true) == true)
		{
			activateGPS();

			// Seeds the coordinates from the last GPS fix, if any, and stores them in preferences
			// under currentLatitude and currentLongitude.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if(location != null)
			{
				Glog.i("Compass", "LATITUDE: "+location.getLatitude());
				Glog.i("Compass", "LONGITUDE: "+location.getLongitude());

				currentLatitude = (float) location.getLatitude();
				currentLongitude = (float) location.getLongitude();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("currentLatitude", currentLatitude);
				editor.putFloat("currentLongitude", currentLongitude);
				editor.commit();

			}

		}



		// Both sensors feed the same listener at the UI rate, which tells them apart by sensor
		// type.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_UI);

	}

	/**
	 * Sensors are released here, later than the receiver and location updates in onPause, so the
	 * dial can keep turning while the activity is paused but still visible.
	 */
	@Override
	protected void onStop()
	{
		sensorManager.unregisterListener(sensorEventListener);
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(r);
		// Both providers were registered with this one listener object, so a single call removes
		// GPS and network updates together.
		if(lm != null) lm.removeUpdates(gpsLocationListener);
		Glog.i("Compass", "onPause()");
		super.onPause();
	}

	private final SensorEventListener sensorEventListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent event)
		{
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
			{
				aValues = event.values;
			}

			if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD)
			{
				mValues = event.values;
			}

			float[] values	= calculateOrientation();
			updateOrientation(values);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	/**
	 * Builds a rotation matrix from the stored gravity and magnetic readings, then reads azimuth,
	 * pitch and roll from it in radians and converts each to degrees; the azimuth lies between
	 * -180 and 180.
	 */
	private float[] calculateOrientation()
	{
		float[] values = new float[3];
		float[] inR = new float[9];

		SensorManager.getRotationMatrix(inR, null, aValues, mValues);
		SensorManager.getOrientation(inR, values);

		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);

		return values;
	}


	/**
	 * Only values[0], the azimuth, is read, which is why onAnimationEnd can pass a one-element
	 * array.
	 */
	private void updateOrientation(float[] values)
	{

		// Changes of 10 degrees or less are ignored to keep the dial steady; a pending target
		// within 10 degrees of the current pose is dropped the same way.
		if(Math.abs(values[0] - promjena_stupnjeva) > 10f && values[0] != 0)
		{
			if(rotate == null)
			{
				// The dial turns by the negated azimuth so north on it stays fixed: from 30 to 45
				// degrees it animates from -30 to -45 over 1 s, delta_x becomes -15 and
				// promjena_stupnjeva becomes 45.
				rotate= new RotateAnimation(promjena_stupnjeva * -1,values[0]*-1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setFillEnabled(true);
				rotate.setFillAfter(true);
				rotate.setFillBefore(true);
				rotate.setDuration(1000);
				delta_x = values[0]*-1 + promjena_stupnjeva*1;
				Glog.i("DELTA X", delta_x+"");
				promjena_stupnjeva = values[0];
				lWrapper.startAnimation(rotate);

				rotate.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationStart(Animation animation)
					{
						Date date = new Date();
						timeStart = date.getTime();
						Glog.i("onAnimationStart", timeStart+"");
					}

					public void onAnimationRepeat(Animation animation){}
					public void onAnimationEnd(Animation animation)
					{
						rotate = null;
						// Starts one more turn if a reading arrived during this animation; a
						// pending value of 0 is rejected by the guard.
						if(promjena_stupnjeva != rotateTo)
						{
							updateOrientation(new float[] {rotateTo});
						}
					}
				});
			}
			else
			{
				// While a turn runs, later readings only overwrite the pending target, so only the
				// newest is used.
				rotateTo = values[0];
			}
		}
	}


	private void activateGPS()
	{
		lm = (LocationManager) getSystemService(getApplicationContext().LOCATION_SERVICE);
		gpsLocationListener = new GPSLocationListener(getApplicationContext());

		// Minimum time and distance of 0 ask for updates as often as the provider delivers them.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
		Glog.i("Compass", "GPS listener aktiviran.");

		// If the check throws, network_enabled keeps its previous value.
		try {
			this.network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch(Exception ex) {
			System.out.println("Network lokacija nije omogucena!");
		}

		if (network_enabled)
		{
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
			Glog.i("MainActivity","Network omogu\u00caen na ure\uf8ffaju");	
		}
	}


}
