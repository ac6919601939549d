/*
 * Downloads the zone list as XML, parses it with XmlHanderZonas into Zona objects and writes them
 * through a content provider. downloadData must run before useData on the same instance, since
 * useData reads the list downloadData fills; without it nothing is inserted. getSelectedZones is
 * independent and reads back the ids of enabled zones.
 */
package mr.MarchasBtt.zonas;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mr.MarchasBtt.MarchasBttApplication;
import mr.MarchasBtt.exception.NoMoreDataException;
import mr.MarchasBtt.utils.ConnectivityException;
import mr.MarchasBtt.utils.Utils;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ZonasSync {

	private static final String TAG = ZonasSync.class.getName();
	private IntentService service;
	private ArrayList<Zona> zonasList = new ArrayList<Zona>();

	private static final String ACTION_PATH = "/?zonas=1";

	public ZonasSync(IntentService service) {
		this.service=service;
	}

	// GET DATA FROM INTERNET
	public boolean downloadData(String url) throws Exception{

		zonasList= new ArrayList<Zona>(); //reset list

		if (!Utils.isDataConnection(service)) throw new ConnectivityException();


		OkHttpClient client = new OkHttpClient();

		String uri = url + ACTION_PATH;
		if (!"http".equals(uri.substring(0, 4))) uri = "http://"+uri; 

		Log.d(TAG, "Locations uri: "+uri);

		Request request = new Request.Builder()
		.url(uri)
		.build();

		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}
		// 204 counts as successful, so it passes the check above and is reported separately as
		// having no more data.
		if (response.code() == 204) {
			response.body().close();
			throw new NoMoreDataException();
		}

		String xmlString = response.body().string();


		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers match on localName, which a parser only fills in when namespace-aware.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();

		XMLReader xr = sp.getXMLReader();

		// never resolve external entities from the downloaded document
		xr.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		XmlHanderZonas xmlHandlerZonas = new XmlHanderZonas();
		xr.setContentHandler(xmlHandlerZonas);

		// getBytes uses the platform default charset to turn the body back into bytes.
		xr.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes())));

		// The handler's list is static; this takes a copy of what this parse produced.
		zonasList = XmlHanderZonas.getZonas();

		return true;
	}


	// INSERT DATA TO DATABASE
	public void useData(Uri uri) throws Exception{

		// Every existing zone is first reset to STATUS_NORMAL, so that the rows written from this
		// download are the ones marked STATUS_MODIFIED.
		ContentValues zonasVal = new ContentValues();
		zonasVal.put("status",MarchasBttApplication.ZonaP.STATUS_NORMAL);
		service.getContentResolver().update(MarchasBttApplication.ZonaP.CONTENT_URI, zonasVal, null, null);

		for (Zona zona: zonasList){
			try{
				ContentValues zonasVal1 = new ContentValues();
				zonasVal1.put("id",zona.getId());
				zonasVal1.put("descripcion",zona.getDescripcion());
				zonasVal1.put("status",MarchasBttApplication.ZonaP.STATUS_MODIFIED);

				try {
					service.getContentResolver().insert(uri, zonasVal1);
				} catch (Exception e){
					Log.e(TAG, "Error insertant: " + zona.getDescripcion());
				}

			}catch (Exception e){
				Log.e(TAG, "--------------" + e.getMessage());
			}
		}
	}

	// UTILS
	public static String getSelectedZones (Context context ){
		StringBuilder stringBuilder = new StringBuilder();
		String result;

		Cursor cursor = context.getContentResolver().query(MarchasBttApplication.ZonaP.CONTENT_URI, new String[]{"id"}, 
				"enabled = ?", new String[] { "1"},null);
		if (!cursor.moveToNext()) {
			result=""; 
			cursor.close();
		} else {
			do {stringBuilder.append(cursor.getString(0)+",");} 
			while (cursor.moveToNext());
			cursor.close();


			// Each id is followed by a comma, so the last character is dropped: ids 3 and 7 give
			// "3,7," and then "3,7"; with no enabled rows the result is an empty string.
			result=stringBuilder.toString().substring(0,stringBuilder.toString().length() - 1);
		}

		return result;
	}
}
