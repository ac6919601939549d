/*
 * Downloads marchas from a server and stores them through the content resolver, borrowing the
 * context of the IntentService it is built with. downloadData builds the request URL from
 * ACTION_PATH, sending the newest stored insertdate so the server can return only newer rows. It
 * parses the XML reply with XmlHandlerMarchas and keeps the result in marchasList. saveDataToDB
 * writes that list, so it must follow a successful downloadData on the same instance: it deletes
 * everything under the given URI, then bulk-inserts the list under MarchaP.CONTENT_URI.
 */
package mr.MarchasBtt.marchas;

import android.app.IntentService;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mr.MarchasBtt.MarchasBttApplication;
import mr.MarchasBtt.exception.NoMoreDataException;
import mr.MarchasBtt.utils.ConnectivityException;
import mr.MarchasBtt.utils.Utils;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MarchasSync {


    /**
     * Becomes "1" after a forced download and is never set back, so later calls on the same
     * instance also send force=1.
     */
    String mForce="";
    private static final String TAG = MarchasSync.class.getName();
    /**
     * Each %key= placeholder is replaced in downloadData with &key=value; marchas=1 and v=100 stay
     * fixed.
     */
    private static final String ACTION_PATH="/?marchas=1%lz=%id=1&v=100%date=%force=";
    private ArrayList<Marcha> marchasList;
    private IntentService service;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

    public MarchasSync(IntentService service){
        this.service = service;
    }

    /**
     *
     * @param url
     *         Base url of the server
     * @param selectedZonas
     *         Selected Zones
     * @param force
     *         Force reload all data
     * @return true if success
     * @throws Exception
     */

    public boolean downloadData(String url, String selectedZonas, boolean force) throws Exception {
        OkHttpClient client = new OkHttpClient();
        if (force) mForce="1";

        if (!Utils.isDataConnection(service)) {
            throw new ConnectivityException();
        }
        // Reset before the request, so a call that fails later leaves an empty list behind.
        marchasList = new ArrayList<Marcha>();

        // With zones "1,2" and an empty table this gives
        // /?marchas=1&lz=1,2&id=<uuid>1&v=100&date=&force=; the literal 1 after %id= ends up right
        // after the UUID, and only the date value is URL-encoded.
        url = url+ACTION_PATH.replace("%lz=","&lz="+selectedZonas)
                .replace("%id=", "&id="+UUID.randomUUID())
                .replace("%date=", "&date="+URLEncoder.encode(getLatestMarchaByDate(), "UTF-8"))
                .replace("%force=", "&force="+mForce);
        if(!"http".equals(url.substring(0, 4))) url="http://"+url;
        Log.d(TAG, "Locations uri: " + url);
        Request request = new Request.Builder()
                .url(url)
                .build();




        Response response = client.newCall(request).execute();
        // The body is closed before throwing, so the connection is released on a non-2xx reply.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
        // 204 counts as successful, so it is checked after isSuccessful; NoMoreDataException tells
        // the caller there is nothing new.
        if(response.code()==204){
            response.body().close();
            throw new NoMoreDataException();
        }
        // string() reads the whole body into memory and closes it.
        String xmlString = response.body().string();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handlers match on localName, which a parser only fills in when namespace-aware.
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // External entities are never resolved
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Any external entity resolves to empty input.
                return new InputSource(new StringReader(""));
            }
        });
        XmlHandlerMarchas xmlHandlerMarchas = new XmlHandlerMarchas();
        xr.setContentHandler(xmlHandlerMarchas);

        // getBytes uses the platform default charset to re-encode the body.
        xr.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes())));
        // The result comes from XmlHandlerMarchas's static getter, not from the handler instance
        // just used.
        marchasList=XmlHandlerMarchas.getMarchas();

        return true;
    }

    /**
     *
     * @param uri
     *         Uri whose data is deleted before the downloaded marchas are saved
     * @throws Exception
     */
    public void saveDataToDB(Uri uri) throws Exception{
        // Everything under uri is removed first, so afterwards only the rows from marchasList
        // remain there.
        service.getContentResolver().delete(uri, null, null);
        final ArrayList<ContentValues> marchasArray = new ArrayList<ContentValues>();
        for (Marcha marcha : marchasList) {
            try {
                final ContentValues marchaVal = new ContentValues();
                marchaVal.put("id", marcha.getId());
                marchaVal.put("title", marcha.getNombre());
                marchaVal.put("fecha", marcha.getFecha());
                marchaVal.put("hora", marcha.getHora());
                marchaVal.put("precio", marcha.getPrecio());
                marchaVal.put("poblacion", marcha.getPoblacion());
                marchaVal.put("recorrido", marcha.getRecorrido());
                marchaVal.put("zona", marcha.getZona());
                marchaVal.put("ibp", marcha.getIbp());
                marchaVal.put("organizacion", marcha.getOrganizacion());
                marchaVal.put("observaciones", marcha.getObservaciones());
                marchaVal.put("level", marcha.getLevel());
                marchaVal.put("salida", marcha.getSalida());
                marchaVal.put("semana", marcha.getSemana());
                marchaVal.put("longitud", marcha.getLongitud());
                marchaVal.put("latitud", marcha.getLatitud());
                marchaVal.put("insertdate", marcha.getInsertDate());
                marchaVal.put("idzona", marcha.getIdZona());
                marchaVal.put("linkcartel", marcha.getLinkCartel());
                marchaVal.put("telefono", marcha.getTelefono());
                marchaVal.put("web", marcha.getWeb());
                marchaVal.put("tipo", marcha.getTipo());
                marchasArray.add(marchaVal);
            }catch(Exception e){
                Log.e(TAG,"--------------"+e.getMessage());
            }
           }
        service.getContentResolver().bulkInsert(MarchasBttApplication.MarchaP.CONTENT_URI, marchasArray.toArray(new ContentValues[marchasArray.size()]));
    }

    /**
     * We need to know what is the latest marcha inserted in our DB, so we send this to the Server and we can
     * download only the marchas with insertdate > latest saved in our DB.
     * @return String with the latest marcha in DB or empty String
     */
    public String getLatestMarchaByDate() {
        String date= "";


            // Column 1 is an SQL expression giving the greatest insertdate, normalised through
            // datetime().
            Cursor cursor = service.getContentResolver().query(MarchasBttApplication.MarchaP.CONTENT_URI, new String[]{"_id", " max( datetime(insertdate)) "}, null, null, null);
            if (cursor.moveToNext()) {
                date = cursor.getString(1);
           }

            cursor.close();

        // An empty table yields null here, which becomes "" so the date parameter is sent blank.
        if (date==null||date.equals("")){
            date="";
        }
        return date;
    }

}
