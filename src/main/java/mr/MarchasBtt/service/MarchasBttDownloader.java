/*
 * Asks MarchasBttService to sync by sending an intent with the server URL, the selected zones and
 * a force flag. When a Handler is supplied, it is wrapped in a Messenger so the service can report
 * completion to it.
 */
package mr.MarchasBtt.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;

import mr.MarchasBtt.R;

public class MarchasBttDownloader {
	private Context context = null;
	private Handler serviceHandler = null;

	public MarchasBttDownloader(Context context, Handler serviceHandler) {
		super();
		this.context = context;
		this.serviceHandler = serviceHandler;
	}

	/**
	 * The URL extra key comes from a string resource, and the service reads the URL back with that
	 * same resource. Without a handler, no completion message is sent.
	 */
	public void init(String zonas, boolean force) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT).setClass(context, MarchasBttService.class)
				.putExtra(context.getString(R.string.com_iws_marchasbtt_url_server),
						"http://api.service.example/index6.php").putExtra("selected_zonas", zonas)
				.putExtra("force", force);

		if (this.serviceHandler != null) {
			i.putExtra("handler_messenger", new Messenger(this.serviceHandler));
		}

		context.startService(i);
	}

}
