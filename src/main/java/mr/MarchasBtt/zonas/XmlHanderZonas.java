/*
 * Collects zones from a SAX parse: each zona element becomes a Zona whose id and descripcion come
 * from the text of its like-named child elements, and finished zones go into one static list.
 * startDocument empties that list, so getZonas reflects only the most recent parse, and the list
 * is shared by every instance of the handler.
 */
package mr.MarchasBtt.zonas;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHanderZonas extends DefaultHandler{

	private String TAG_ITEM = "zona";

	private static ArrayList<Zona> zonasList= new ArrayList<Zona>();
	private Zona currentZona = new Zona();

	private Boolean inDescripcion = false; 
	private Boolean inId = false;
	private boolean inItem = false; //to just avoid the first tag. 
	
	/**
	 * Text is appended across characters calls because a parser may deliver one element's text in
	 * pieces; the buffer is cleared at each end tag inside a zona.
	 */
	private StringBuilder currentChars = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals(TAG_ITEM)) {
			inItem = true;
		}

		if (inItem) {
			if (localName.trim().equals("descripcion")) {
				inDescripcion = true;
			} else if (localName.trim().equals("id")) {
				inId = true;
			} 
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String chars = (new String(ch).substring(start, start + length));

		try{

			if (inDescripcion)	currentChars.append(chars);
			else if (inId)		currentChars.append(chars);
		}  catch (Exception e) {
			Log.v("peta",e.getMessage());
		}
	}

	@Override
	public void endDocument() throws SAXException { super.endDocument();}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException { 

		if (localName.equals(TAG_ITEM)) {
			// inItem is cleared before the check below, so closing a zona skips the child handling
			// and the buffer reset.
			inItem = false;
			zonasList.add(currentZona);
			currentZona = new Zona();
		}

		if (inItem) {
			if (localName.trim().equals("descripcion")) {
				inDescripcion = false;
				currentZona.setDescripcion(currentChars.toString());
			} else if (localName.trim().equals("id")) {
				inId = false;
				currentZona.setId(currentChars.toString());
			} 
			currentChars = new StringBuilder();
		}
	}

	@Override
	public void startDocument() throws SAXException { 
		super.startDocument();
		zonasList= new ArrayList<Zona>();
	}


	public static ArrayList<Zona> getZonas(){
		return new ArrayList<Zona>(zonasList);
	}

}
