/*
 * Runs on the IntentService worker thread and syncs data for each received intent. Marchas are
 * downloaded and saved to the provider first, then zonas are downloaded and applied, unless the
 * marchas sync reported NoMoreDataException. The service then sends a message with arg1 = 1 to the
 * caller's Messenger if one was passed, whether or not the syncs succeeded.
 */
package mr.MarchasBtt.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import mr.MarchasBtt.MarchasBttApplication;
import mr.MarchasBtt.R;
import mr.MarchasBtt.exception.NoMoreDataException;
import mr.MarchasBtt.marchas.MarchasSync;
import mr.MarchasBtt.zonas.ZonasSync;

public class MarchasBttService extends IntentService {
	public static final String NUM_NEW_MARCHAS = "num_new_marchas";
	private static final String TAG = MarchasBttService.class.getName();
	/**
	 * Set when the marchas sync throws NoMoreDataException, for the intent being handled.
	 */
	private boolean noMoreData = false;

	public MarchasBttService() {
		super("MarchasBttService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra(getString(R.string.com_iws_marchasbtt_url_server));
		String selectedZonas = intent.getStringExtra("selected_zonas");
		boolean force = intent.getBooleanExtra("force", false);
		// The field outlives a single intent, so it is reset here to stop an earlier intent's
		// result from skipping the zona sync.
		noMoreData = false;

		try {
			MarchasSync sync = new MarchasSync(this);
			sync.downloadData(url, selectedZonas, force);
			sync.saveDataToDB(MarchasBttApplication.MarchaP.CONTENT_URI);
		} catch (NoMoreDataException nmde) {
			noMoreData = true;
		} catch (Exception e) {
			Log.e(TAG, "------------ " + e.getMessage());
			e.printStackTrace();
		}
		Log.i(TAG, "------------ Marchas downloadeded");

		if (!noMoreData) {
			try {
				ZonasSync sync = new ZonasSync(this);
				sync.downloadData(url);
				sync.useData(MarchasBttApplication.ZonaP.CONTENT_URI);
			} catch (Exception e) {
				Log.e(TAG, "------------ " + e.getMessage());
				e.printStackTrace();
			}
		}
		Log.i(TAG, "------------ Marchas downloadeded");
		Bundle extras = intent.getExtras();

		// The reply carries the same arg1 = 1 whether the syncs succeeded or failed, so the
		// receiver learns only that the work has finished.
		if (extras != null) {
			try {
				Messenger messenger = (Messenger) extras.get("handler_messenger");

				if (messenger != null) {
					Message msg = Message.obtain();
					msg.arg1 = 1;
					messenger.send(msg);
				}
			} catch (RemoteException e) {
				Log.w(getClass().getName(), "Exception sending message", e);
			}
		}

	}
}
