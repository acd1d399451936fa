/*
 * Collects OddEvenData records from a SAX stream of oddeven elements in the same way as the draw
 * handlers. It opens a record on the start tag, gathers text while the record is open, stores the
 * trimmed text on each child's end tag, and appends the record on </oddeven>.
 */
package net.gallatia.ozlotto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OddEvenHandler extends DefaultHandler {
    private List<OddEvenData> oddEvens;
    private OddEvenData currentOddEven;
    private final StringBuilder textBuffer = new StringBuilder();

    List<OddEvenData> getOddEvens() {
        return oddEvens;
    }

    // called with the character data of the xml
    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentOddEven != null) {
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tagValue = textBuffer.toString().trim();
        // Every case before oddeven calls currentOddEven, so those tags must appear inside an
        // oddeven element; other tags hit default and are ignored.
        switch (localName) {
            case "comb":
                currentOddEven.setComb(tagValue);
                break;
            case "stat_prop":
                currentOddEven.setStatProp(tagValue);
                break;
            case "stat_draws":
                currentOddEven.setStatDraws(tagValue);
                break;
            case "actual_draws":
                currentOddEven.setActualDraws(tagValue);
                break;
            case "lastoccur":
                currentOddEven.setLastOccur(tagValue);
                break;
            case "oddeven":
                // Leaves currentOddEven null, so text after </oddeven> is no longer buffered.
                if (currentOddEven != null) {
                    oddEvens.add(currentOddEven);
                    currentOddEven = null;
                }
                break;
            default:
                break;
        }
    }

    // invoked at the beginning of the xml document
    @Override
    public void startDocument() {
        oddEvens = new ArrayList<>();
    }

    // invoked when an opening tag is encountered
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("oddeven".equals(localName)) {
            currentOddEven = new OddEvenData();
            // The id attribute is required: when it is absent, getValue returns null and
            // Integer.valueOf throws NumberFormatException, ending the parse.
            currentOddEven.setId(Integer.valueOf(attributes.getValue("id")));
        }
        textBuffer.setLength(0);
    }
}
