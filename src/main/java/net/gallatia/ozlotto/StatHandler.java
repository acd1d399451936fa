/*
 * Turns a feed of stat elements into StatData rows with SAX. startDocument makes a new list,
 * startElement opens a row on each stat and clears the text buffer for every element, characters
 * collects text only while a row is open, and endElement copies the trimmed text into the field
 * its element names, adding the row when stat closes. The list is replaced on each parse, so
 * getStats returns only the last document's rows, and null before any parse.
 */
package net.gallatia.ozlotto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one StatData per stat element and keeps the rows in document order.
 */
public class StatHandler extends DefaultHandler {
    private List<StatData> stats;
    private StatData currentStat;
    /**
     * Reused across elements; because startElement empties it, each field gets only the text since
     * its own opening tag.
     */
    private final StringBuilder textBuffer = new StringBuilder();

    List<StatData> getStats() {
        return stats;
    }

    // called with the character data of the xml
    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentStat != null) {
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Whitespace around the text is dropped, so " 23 " is stored as "23".
        String tagValue = textBuffer.toString().trim();
        // localName is filled only when the reader processes namespaces, as StatParser sets it to.
        switch (localName) {
            case "ballno":
                currentStat.setBallno(tagValue);
                break;
            case "open":
                currentStat.setOpen(tagValue);
                break;
            case "unopen":
                currentStat.setUnopen(tagValue);
                break;
            case "hotopen":
                currentStat.setHotOpen(tagValue);
                break;
            case "hotunopen":
                currentStat.setHotUnopen(tagValue);
                break;
            case "current":
                currentStat.setCurrent(tagValue);
                break;
            case "stat":
                // Adding the row and clearing currentStat here also stops text between stat
                // elements from collecting.
                if (currentStat != null) {
                    stats.add(currentStat);
                    currentStat = null;
                }
                break;
            default:
                break;
        }
    }

    // invoked at the beginning of the xml document
    @Override
    public void startDocument() {
        stats = new ArrayList<>();
    }

    // invoked when an opening tag is encountered
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("stat".equals(localName)) {
            currentStat = new StatData();
        }
        textBuffer.setLength(0);
    }
}
