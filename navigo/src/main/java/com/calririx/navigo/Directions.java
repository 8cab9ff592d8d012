/*
 * Fetches driving directions as JSON over HTTP and shows each step as a row in a list. onCreate
 * shows a progress dialog and starts a background thread. That thread runs parse, which calls
 * getJsonFromNet to fill jString and then turns the first route's first leg into Route objects in
 * directions. When parse ends, with or without an exception, updateGUI is posted to the main
 * thread; it closes the dialog and builds the list adapter from whatever steps were collected.
 */
package com.calririx.navigo;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directions extends ListActivity {

	private ListActivity la;
	private Handler handler;
	private Bundle extras;
	/**
	 * Filled on the background thread and handed to the adapter by updateGUI only after parse has
	 * returned or thrown, because the post comes after it.
	 */
	private ArrayList<Route> directions;
	ProgressDialog pd;
	/**
	 * Raw response body. It is reset to empty at the start of each request and stays empty when
	 * the request throws, which updateGUI reads as the cue for the connectivity toast.
	 */
	private String jString = "";
	private JSONObject jObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directions);
		this.directions = new ArrayList<Route>();

		la = this;
		extras = getIntent().getExtras();
		handler = new Handler();

		pd = ProgressDialog
				.show(this, "", getResources().getString(R.string.retrieving_routes), true);
		Thread thread = new Thread(null, doSomeHardWork, "Background");
		thread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.setTitle(this.getString(R.string.activity_Directions));
	}


	private Runnable doSomeHardWork = new Runnable() {
		public void run() {
			// Any failure here, such as a missing "routes" key or an empty routes array, is logged
			// and swallowed so the dialog below is still dismissed.
			try {
				parse();
			} catch (Exception e) {
				e.printStackTrace();
				Glog.i("JSON greska", e.getMessage());
			}

			handler.post(updateGUI);
		}
	};

	private Runnable updateGUI = new Runnable() {
		public void run() {
			pd.dismiss();
			RouteAdapter adapter = new RouteAdapter(la, R.layout.single_row_route, directions);
			la.setListAdapter(adapter);
			// Empty after an IOException in getJsonFromNet; a non-200 reply stores its body
			// instead, so it does not trigger the toast.
			if (jString.equalsIgnoreCase("")){
				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void parseOLD() throws Exception {
		StringBuilder sb = new StringBuilder();

		getJsonFromNet();

		String lines[] = jString.split("\n");

		for (int i = 0; i < lines.length; i++) {
			if (lines[i].indexOf("html_instructions") > -1) {
				Route r = new Route();
				String instr = lines[i].replace("\"html_instructions\" : \"", "").replace("\",", "")
						.trim().replace("\\u003cb", "").replace("\\u003c/b", "")
						.replace("\\u003e", "").replace("\\u003c", "");

				instr = instr.replace("div style=\\\"font-size:0.9em\\\"", "").replace("/div", "");

				r.setInstructions(instr);

				// trajanje
				String duration = lines[i - 2].replace("\"text\": \"", "").replace("\"", "").trim();
				r.setDuration(duration);

				// udaljenost
				String distance = lines[i + 3].replace("\"text\": \"", "").replace("\"", "").trim();
				r.setDistance(distance);

				directions.add(r);

				sb.append(r.getInstructions() + "\n");
			}
		}
	}

	private void parse() throws JSONException {
		StringBuilder sb = new StringBuilder();
		String instr = "";

		getJsonFromNet();

		// Throws JSONException when the body is not a JSON object, such as an HTML error page or
		// the result of a failed request.
		jObject = new JSONObject(jString);

		JSONArray route = jObject.getJSONArray("routes");
		// Only the first route and its first leg are used; getJSONObject throws if either array is
		// empty, which leaves directions empty.
		JSONObject ze_route = route.getJSONObject(0);

		JSONArray legs = ze_route.getJSONArray("legs");
		JSONObject ze_leg = legs.getJSONObject(0);

		JSONArray ze_route_steps = ze_leg.getJSONArray("steps");

		// One Route per step, added in the order the response lists them.
		for (int i = 0; i < ze_route_steps.length(); i++) {
			Route r = new Route();
			instr = ze_route_steps.getJSONObject(i).getString("html_instructions")
					.replace("\\u003cb", "").replace("\\u003c/b", "").replace("\\u003e", "")
					.replace("\\u003c", ""); 
			
			instr = instr.replace("<b>","").replace("</b>","").replace("<div style=\"font-size:0.9em\">","").replace("</div>","");
			
			instr = instr.replace("div style=\\\"font-size:0.9em\\\"", "").replace("/div", "");

			r.setInstructions(instr);
			// Duration and distance take the readable "text" field of each step's object, not a
			// numeric value.
			r.setDuration(ze_route_steps.getJSONObject(i).getJSONObject("duration")
					.getString("text"));
			r.setDistance(ze_route_steps.getJSONObject(i).getJSONObject("distance")
					.getString("text"));

			directions.add(r);
		}
	}

	private void getJsonFromNet() {

		// The origin is read as floats with 0 as the default, while the destination is read as
		// strings. All four are substituted into the URL format resource in this order.
		String from_x = Float.toString(extras.getFloat("FROM_X", 0));
		String from_y = Float.toString(extras.getFloat("FROM_Y", 0));

		String to_x = extras.getString("TO_X");
		String to_y = extras.getString("TO_Y");

		Resources r = getApplicationContext().getResources();
		String url = String.format(r.getString(R.string.URL_GOOGLE_DIRECTIONS), from_x, from_y,
				to_x, to_y);

		jString = "";

		Glog.i("URL",url);		
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Milliseconds: 3 s to connect and 5 s of silence while reading. Exceeding either throws
		// an IOException that is caught below.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		HttpGet request = new HttpGet(url);
		
		try {
			HttpResponse response = httpclient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String u = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity()
						.getContent()));
				String s;
				// readLine drops line endings, so each line gets "\n" added back and the body
				// keeps its line structure.
				while ((s = in.readLine()) != null) {
					u += s + "\n";
				}
				jString = u;
				in.close();
			} else {
				// A non-200 body is also kept in jString, so parse still tries to read it as JSON.
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
				jString = ostream.toString();
			}
		} catch (IOException e) {
			Glog.i("httpclient", e.getMessage());
			jString = "";
		}
	}
}
