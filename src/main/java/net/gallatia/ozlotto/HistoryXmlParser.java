/*
 * Turns an XML draw history from an InputSource into a list of HistoryData records. A
 * namespace-aware SAX reader streams the document into a DrawHistoryHandler, and parse returns the
 * list that handler has gathered. Every call builds its own factory, reader and handler, so no
 * state is shared between calls.
 */
package net.gallatia.ozlotto;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HistoryXmlParser {

    public static List<HistoryData> parse(InputSource in)
            throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // localName is read by the handler, so the factory must be namespace aware.
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // Do not resolve external entities
        try {
            // Setting these features can throw SAXException on a reader that does not support
            // them; the empty catch then lets parsing go on with that reader's defaults instead of
            // failing.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
        DrawHistoryHandler historyHandler = new DrawHistoryHandler();
        xr.setContentHandler(historyHandler);
        // Parsing runs synchronously to the end of the input, so the handler's list is complete by
        // the time getDraws is called on the next line.
        xr.parse(in);
        return historyHandler.getDraws();
    }

}
