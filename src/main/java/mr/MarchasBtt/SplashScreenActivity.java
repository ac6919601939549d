/*
 * Runs the launch screen: it checks for Google Play services, registers once for push messages,
 * refreshes race data and then opens MarchasActivity. Registration is a chain driven by handler
 * messages. A GCM task obtains a registration id and stores it in private preferences, then a
 * second task posts it with the installation id to the web server, and the outcome is only logged.
 * With a data connection, a MarchasBttDownloader fetches races for the selected zones and reports
 * back through serviceHandler. Offline, the app continues only if both the marchas and zonas
 * tables hold rows.
 */
package mr.MarchasBtt;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mr.MarchasBtt.marchas.MarchasActivity;
import mr.MarchasBtt.service.MarchasBttDownloader;
import mr.MarchasBtt.utils.Installation;
import mr.MarchasBtt.utils.Utils;
import mr.MarchasBtt.zonas.ZonasSync;

public class SplashScreenActivity extends AppCompatActivity {

	// Google Project Number
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	// Web Server
	private static final String WEB_SERVER_URL = "http://api.example/gcm/register_user.php";
	GoogleCloudMessaging gcm;
	private static final String PREF_GCM_REG_ID = "PREF_GCM_REG_ID";
	protected static final int MSG_REGISTER_WITH_GCM = 101;
	protected static final int MSG_REGISTER_WEB_SERVER = 102;
	protected static final int MSG_REGISTER_WEB_SERVER_SUCCESS = 103;
	protected static final int MSG_REGISTER_WEB_SERVER_FAILURE = 104;
	/**
	 * Set by the GCM task on a worker thread and read by the web-server task; it stays null until
	 * a registration succeeds.
	 */
	private String gcmRegId;
	private SharedPreferences prefs;

	// Handler for the messages from Service
	private Handler serviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is created on the main thread with the activity, so the downloader's
			// messages are handled here. An arg1 equal to STATE_KO (0) shows an error dialog whose
			// only button finishes the activity; any other arg1 proceeds to the race list.
			if (msg.arg1 == MarchasBttApplication.STATE_KO){

				new MaterialDialog.Builder(SplashScreenActivity.this)
						.title(R.string.error_downloading_races)
						.content(R.string.try_again_later)
						.positiveText(R.string.accept)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
								SplashScreenActivity.this.finish();
							}
						})
						.cancelable(false)
						.show();

			}else {
				startMarchasActivity();
			}
		}
	};
	/**
	 * Drives the registration chain on the main thread: WITH_GCM starts the GCM task and
	 * WEB_SERVER starts the upload task, while the success and failure codes are only logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER_WITH_GCM:
					new GCMRegistrationTask().execute();
					break;
				case MSG_REGISTER_WEB_SERVER:
					new WebServerRegistrationTask().execute();
					break;
				case MSG_REGISTER_WEB_SERVER_SUCCESS:
					Log.v("tag", "registered with web server");
					break;
				case MSG_REGISTER_WEB_SERVER_FAILURE:
					Log.v("tag", "registration with web server failed");
					break;
				default:
					break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreenactivity);


		// Check GooglePlay Service
		if (isGooglePlayInstalled()){

			// Register for push messages once: later starts find the stored registration id.
			if (getSharedPreferences().getString(PREF_GCM_REG_ID, null) == null) {
				// Runs only when Play services are available and no registration id is stored, so
				// a failed registration is tried again on the next launch.
				handler.sendEmptyMessage(MSG_REGISTER_WITH_GCM);
			}

            //Only if there is internet connectivity, start the download, otherwise start the Activity
            if (Utils.isDataConnection(SplashScreenActivity.this)){

                // Start the download of the races
				MarchasBttDownloader marchasBttDownloader = new MarchasBttDownloader(SplashScreenActivity.this,serviceHandler);
				// The result arrives later as a message to serviceHandler, which chooses between
				// the error dialog and startMarchasActivity.
				marchasBttDownloader.init(ZonasSync.getSelectedZones(SplashScreenActivity.this), false);

            }else {
                //If any table is empty, the user needs an internet connection: otherwise start Marchas

                if (isThereAnyTableEmpty()){

					// Offline with no cached marchas or zonas, the app has nothing to show, so
					// this non-cancelable dialog closes the splash.
					new MaterialDialog.Builder(SplashScreenActivity.this)
							.title(R.string.first_time_internet_needed)
							.positiveText(R.string.accept)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
									SplashScreenActivity.this.finish();
								}
							})
							.cancelable(false)
							.show();

                }else {
                    //We have database table but no data connections: just start the activity
                    startMarchasActivity();
                }

            }
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the user on the splash while the download or a dialog is pending.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	private boolean isThereAnyTableEmpty(){
		// Short-circuits: an empty marchas table returns true without querying zonas.
		int numRows = numRowsTable(MarchasBttApplication.MarchaP.CONTENT_URI,new String[]{MarchasBttApplication.MarchaP._ID});
		if (numRows==0){
			return true;
		}

		numRows=numRowsTable(MarchasBttApplication.ZonaP.CONTENT_URI,new String[]{MarchasBttApplication.ZonaP._ID});
		return (numRows == 0);

	}
	private int numRowsTable(Uri uri,String[] projection){

		// Only _ID is requested because just the row count is used; the cursor is closed before
		// returning.
		Cursor cursor = getContentResolver().query(uri, projection,null , null, null);
		int numRows = cursor.getCount();
		cursor.close();
		return  numRows;
	}
	private void startMarchasActivity(){
		//Se calcula la semana


		ContentValues values = new ContentValues();
		// The CASE text buckets the days from today to fecha. 7 to 13 days gives '1'; 14 to 41
		// gives '2', because the first WHEN already claims 7 to 13; more than 41 gives '3'.
		// Anything under 7, past dates included, gives '0'. For example, a race 20 days ahead gets
		// '2'.
		values.put(MarchasBttApplication.MarchaP.SEMANA, "CASE WHEN julianday(fecha) - julianday(Date('now')) between 7 and 13 THEN '1' WHEN julianday(fecha) - julianday(Date('now')) between 7 and 41 THEN '2' WHEN julianday(fecha) - julianday(Date('now')) > 41 THEN '3' ELSE '0' END");
		// No selection is passed, so the update is sent for the whole marchas URI.
		getContentResolver().update(MarchasBttApplication.MarchaP.CONTENT_URI, values, null, null);


		// After 600 ms the splash finishes and MarchasActivity is started from this context.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {

				finish();
				startActivity(new Intent(SplashScreenActivity.this, MarchasActivity.class));

			}
		}, 600);


	}
	private class GCMRegistrationTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// gcm is created on first use and reused on later runs of this task.
			if (gcm == null && isGooglePlayInstalled()) {
				gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
			}
			try {
				// On IOException gcmRegId keeps its previous value, null on a first attempt, so
				// onPostExecute does nothing and no id is saved.
				gcmRegId = gcm.register(GCM_SENDER_ID);

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return gcmRegId;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; only a non-null id is saved, and saving it triggers the
			// web-server registration.
			if (result != null) {

				// Save the registration id

				saveInSharedPref(result);
				handler.sendEmptyMessage(MSG_REGISTER_WEB_SERVER);
			}
		}

	}
	private class WebServerRegistrationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			URL reqUrl = null;
			HttpURLConnection connection = null;
			try {
				reqUrl = new URL(WEB_SERVER_URL);
			} catch (MalformedURLException e) {
				e.printStackTrace();

				handler.sendEmptyMessage(MSG_REGISTER_WEB_SERVER_FAILURE);
			}
			// The form body joins key=value pairs with '&', for example regId=R&uuid=U; HashMap
			// iteration order decides which pair comes first.
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("regId", gcmRegId);
			dataMap.put("uuid", Installation.id(SplashScreenActivity.this));
			StringBuilder postBody = new StringBuilder();
			Iterator<Map.Entry<String, String>> iterator = dataMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> param = iterator.next();
				postBody.append(param.getKey()).append('=')
						.append(param.getValue());
				if (iterator.hasNext()) {
					postBody.append('&');
				}
			}
			String body = postBody.toString();
			byte[] bytes = body.getBytes();
			try {
				connection = (HttpURLConnection) reqUrl.openConnection();
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				// Fixed-length streaming sends exactly bytes.length as the body length, so the
				// body must be fully built before the connection opens.
				connection.setFixedLengthStreamingMode(bytes.length);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				// post the request
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				// handle the response
				int status = connection.getResponseCode();
				// Any status other than 200 is thrown as an IOException so that it reaches the
				// failure branch below.
				if (status != 200) {

					throw new IOException("Request failed with error code "
							+ status);
				}else{
					handler.sendEmptyMessage(MSG_REGISTER_WEB_SERVER_SUCCESS);
				}
			} catch (ProtocolException pe) {
				pe.printStackTrace();

				handler.sendEmptyMessage(MSG_REGISTER_WEB_SERVER_FAILURE);
			} catch (IOException e) {
				e.printStackTrace();

				handler.sendEmptyMessage(MSG_REGISTER_WEB_SERVER_FAILURE);
			} finally {
				// disconnect runs whether or not posting succeeded, releasing the connection.
				if (connection != null) {

					connection.disconnect();
				}
			}
			return null;
		}
	}
	/**
	 * Lazily opens and caches a private preferences file named AndroidSRCDemo, separate from the
	 * default preferences MarchasBttApplication uses; this file holds the registration id.
	 */
	private SharedPreferences getSharedPreferences() {
		if (prefs == null) {
			prefs = getApplicationContext().getSharedPreferences(
					"AndroidSRCDemo", MODE_PRIVATE);
		}
		return prefs;
	}
	public void saveInSharedPref(String result) {
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_GCM_REG_ID, result);
		// commit writes synchronously, so the id is on disk before the web-server step starts.
		editor.commit();
	}
	private static final int ACTION_PLAY_SERVICES_DIALOG = 100;

	/**
	 * Returns true only on SUCCESS. Otherwise it either shows the Play services error dialog,
	 * whose cancel finishes the activity, or, for unrecoverable errors, shows a toast and
	 * finishes; in both cases it returns false.
	 */
	private boolean isGooglePlayInstalled() {
		int statusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(SplashScreenActivity.this);
		if (statusCode != ConnectionResult.SUCCESS) {
			if(GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				Dialog dialog = GooglePlayServicesUtil
						.getErrorDialog(statusCode,
								SplashScreenActivity.this,
								ACTION_PLAY_SERVICES_DIALOG,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialog) {
										finish();
									}
								});
				dialog.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Google Play Service is not installed",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			return false;
		}
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the Play services dialog. On OK the same intent is relaunched so
		// onCreate checks again, and on cancel the splash closes; other result codes leave it
		// open.
		if (requestCode == ACTION_PLAY_SERVICES_DIALOG) {
			if (resultCode == RESULT_OK) {
				Intent mIntent = getIntent();
				finish();
				startActivity(mIntent);
			}else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}
}
