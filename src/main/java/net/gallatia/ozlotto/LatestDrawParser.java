/*
 * Parses an XML source into LatestDraw records by running LatestDrawHandler on a namespace-aware
 * SAX reader with external entities turned off; the call blocks until the whole input is read.
 */
package net.gallatia.ozlotto;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LatestDrawParser {
    public static List<LatestDraw> parse(InputSource is) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // localName is read by the handler, so the reader must process namespaces.
        factory.setNamespaceAware(true);
        XMLReader xmlReader = factory.newSAXParser().getXMLReader();
        // never resolve external entities
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        LatestDrawHandler handler = new LatestDrawHandler();
        xmlReader.setContentHandler(handler);
        xmlReader.parse(is);
        // This is the handler's own list, and it is empty when the input has no draw element.
        // Parse errors propagate as the declared exceptions, and nothing is returned.
        return handler.getDraws();
    }
}
