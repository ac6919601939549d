/*
 * Parses an XML stream with SAX and turns each <entry> element into a Marcha, collecting the
 * results in a static list that getMarchas returns as a copy. startElement sets a flag for each
 * recognised child tag inside an entry. characters appends text to a shared buffer while any such
 * flag is set. endElement passes the buffered text to the matching Marcha setter, clears the flag
 * and empties the buffer. Closing </entry> stores the current Marcha and starts a new one, and
 * startDocument replaces the list so every parse starts empty.
 */
package mr.MarchasBtt.marchas;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandlerMarchas extends DefaultHandler {
	/**
	 * Static, so it is shared by all handler instances and holds only the entries of the most
	 * recently started document.
	 */
	private static ArrayList<Marcha> marchasList = new ArrayList<Marcha>();
	/**
	 * Record being filled for the open <entry>; it is replaced right after it is added to the
	 * list, so each entry gets its own object.
	 */
	private Marcha currentMarcha = new Marcha();

	/**
	 * One flag per child tag: set in startElement and cleared in endElement. While a flag is set,
	 * characters keeps appending text to currentChars.
	 */
	private Boolean inId = false;
	private Boolean inFecha = false;
	private Boolean inNombre = false;
	private Boolean inHora = false;
	private Boolean inPoblacion = false;
	private Boolean inRecorrido = false;
	private Boolean inLevel = false;
	private Boolean inZona = false;
	private Boolean inIBP = false;
	private Boolean inPrecio = false;
	private Boolean inOrganizacion = false;
	private Boolean inObservaciones = false;
	private Boolean inSalida = false;
	private Boolean inSemana = false;
	private Boolean inLongitud = false;
	private Boolean inLatitud = false;
	private Boolean inInsertDate = false;
	private Boolean inIdZona = false;
	private Boolean inLinkcartel = false;
	private Boolean inWeb = false;
	private Boolean inTelefono = false;
	private Boolean inTipo = false;

	/**
	 * True from <entry> to </entry>; child tags outside an entry are ignored on both start and
	 * end.
	 */
	private boolean inItem = false;
	private String TAG_ITEM = "entry";
	/**
	 * SAX may deliver an element's text in several chunks, so the chunks are appended here and
	 * read once when the element closes.
	 */
	private StringBuilder currentChars = new StringBuilder();

	/**
	 * The list is copied, so callers cannot change the handler's list, but the Marcha objects
	 * inside are the same instances.
	 */
	public static ArrayList<Marcha> getMarchas() {
		return new ArrayList<Marcha>(marchasList);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// inItem is set before the switch, and "entry" itself matches no case, so only its
		// children set flags.
		if (localName.equals(TAG_ITEM)) {
			inItem = true;
		}

		if (inItem) {
			// Look for the 'second' level of tags inside each <entry>,
			// ignoring the ones we don't care about.

			switch (localName) {
			case "id":
				inId = true;
				break;
			case "fecha":
				inFecha = true;
				break;
			case "nombre":
				inNombre = true;
				break;
			case "hora":
				inHora = true;
				break;
			case "poblacion":
				inPoblacion = true;
				break;
			case "recorrido":
				inRecorrido = true;
				break;
			case "level":
				inLevel = true;
				break;
			case "zona":
				inZona = true;
				break;
			case "ibp":
				inIBP = true;
				break;
			case "precio":
				inPrecio = true;
				break;
			case "organizacion":
				inOrganizacion = true;
				break;
			case "observaciones":
				inObservaciones = true;
				break;
			case "salida":
				inSalida = true;
				break;
			case "semana":
				inSemana = true;
				break;
			case "longitud":
				inLongitud = true;
				break;
			case "latitud":
				inLatitud = true;
				break;
			case "insertdate":
				inInsertDate = true;
				break;
			case "idzona":
				inIdZona = true;
				break;
			case "linkcartel":
				inLinkcartel = true;
				break;
			case "web":
				inWeb = true;
				break;
			case "telefono":
				inTelefono = true;
				break;
			case "tipo":
				inTipo = true;
				break;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Only the slice start to start+length is valid for this callback.
		String chars = new String(ch).substring(start, start + length);

		try {
			// setId here receives only the current chunk; endElement later overwrites it with the
			// full buffered text.
			if (inId) {
				currentMarcha.setId(chars);
				currentChars.append(chars);
			} else if (inFecha) {
				currentChars.append(chars);
			} else if (inNombre) {
				currentChars.append(chars);
			} else if (inHora) {
				currentChars.append(chars);
			} else if (inPoblacion) {
				currentChars.append(chars);
			} else if (inRecorrido) {
				currentChars.append(chars);
			} else if (inLevel) {
				currentChars.append(chars);
			} else if (inZona) {
				currentChars.append(chars);
			} else if (inIBP) {
				currentChars.append(chars);
			} else if (inPrecio) {
				currentChars.append(chars);
			} else if (inOrganizacion) {
				currentChars.append(chars);
			} else if (inObservaciones) {
				currentChars.append(chars);
			} else if (inSalida) {
				currentChars.append(chars);
			} else if (inSemana) {
				currentChars.append(chars);
			} else if (inLongitud) {
				currentChars.append(chars);
			} else if (inLatitud) {
				currentChars.append(chars);
			} else if (inInsertDate) {
				currentChars.append(chars);
			} else if (inIdZona) {
				currentChars.append(chars);
			} else if (inLinkcartel) {
				currentChars.append(chars);
			} else if (inWeb) {
				currentChars.append(chars);
			} else if (inTelefono) {
				currentChars.append(chars);
			} else if (inTipo) {
				currentChars.append(chars);
			}

		} catch (Exception e) {
			// Exceptions are logged and swallowed so that one bad chunk does not abort the parse.
			Log.v("peta", e.getMessage());
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// On </entry> inItem becomes false, so the child-tag switch and the buffer reset below are
		// skipped for this tag.
		if (localName.equals(TAG_ITEM)) {
			inItem = false;

			marchasList.add(currentMarcha);
			currentMarcha = new Marcha();

		}

		// Look for the 'second' level of tags.
		if (inItem) {

			// For each known tag, the flag is cleared and the whole buffered text is handed to the
			// matching setter.
			switch (localName) {
			case "id":
				inId = false;
				currentMarcha.setId(currentChars.toString());
				break;
			case "fecha":
				inFecha = false;
				currentMarcha.setFecha(currentChars.toString());
				break;
			case "nombre":
				inNombre = false;
				currentMarcha.setNombre(currentChars.toString());
				break;
			case "hora":
				inHora = false;
				currentMarcha.setHora(currentChars.toString());
				break;
			case "poblacion":
				inPoblacion = false;
				currentMarcha.setPoblacion(currentChars.toString());
				break;
			case "recorrido":
				inRecorrido = false;
				currentMarcha.setRecorrido(currentChars.toString());
				break;
			case "level":
				inLevel = false;
				currentMarcha.setLevel(currentChars.toString());
				break;
			case "zona":
				inZona = false;
				currentMarcha.setZona(currentChars.toString());
				break;
			case "ibp":
				inIBP = false;
				currentMarcha.setIbp(currentChars.toString());
				break;
			case "precio":
				inPrecio = false;
				currentMarcha.setPrecio(currentChars.toString());
				break;
			case "organizacion":
				inOrganizacion = false;
				currentMarcha.setOrganizacion(currentChars.toString());
				break;
			case "observaciones":
				inObservaciones = false;
				currentMarcha.setObservaciones(currentChars.toString());
				break;
			case "salida":
				inSalida = false;
				currentMarcha.setSalida(currentChars.toString());
				break;
			case "semana":
				inSemana = false;
				currentMarcha.setSemana(currentChars.toString());
				break;
			case "longitud":
				inLongitud = false;
				// Text that does not parse as a double, such as an empty string, throws here; the
				// exception is swallowed and setLongitud is not called.
				try {
					currentMarcha.setLongitud(Double.parseDouble(currentChars.toString()));

				} catch (Exception e) {
				}
				break;
			case "latitud":
				inLatitud = false;
				// Same handling as longitud: a value that fails to parse is skipped.
				try {
					currentMarcha.setLatitud(Double.parseDouble(currentChars.toString()));
				} catch (Exception e) {
				}
				break;
			case "insertdate":
				inInsertDate = false;
				currentMarcha.setInsertDate(currentChars.toString());
				break;
			case "idzona":
				inIdZona = false;
				currentMarcha.setIdZona(currentChars.toString());
				break;
			case "linkcartel":
				inLinkcartel = false;
				currentMarcha.setLinkCartel(currentChars.toString());
				break;
			case "web":
				inWeb = false;
				currentMarcha.setWeb(currentChars.toString());
				break;
			case "telefono":
				inTelefono = false;
				currentMarcha.setTelefono(currentChars.toString());
				break;
			case "tipo":
				inTipo = false;
				currentMarcha.setTipo(currentChars.toString());
				break;
			}
			// The buffer is reset after every closing tag inside an entry, including unknown ones,
			// so text cannot carry over into the next field.
			currentChars = new StringBuilder();
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list is created for each parse, so lists returned earlier by getMarchas keep their
		// contents.
		marchasList = new ArrayList<Marcha>();
	}
}
