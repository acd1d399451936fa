/*
 * Turns a SAX stream of Draw elements into a list of HistoryData, one per element. startDocument
 * creates the list, and startElement opens a record and clears the text buffer. characters
 * collects text only while a record is open. endElement copies the trimmed text into the field
 * named by the closing tag or, on </Draw>, appends the record. The list is null until a parse has
 * started.
 */
package net.gallatia.ozlotto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DrawHistoryHandler extends DefaultHandler {

    private List<HistoryData> draws;
    private HistoryData currentDraw;
    /**
     * Cleared at every opening tag, so at a closing tag it holds only the text since the most
     * recent opening tag; <no1> 7 </no1> yields "7".
     */
    private final StringBuilder textBuffer = new StringBuilder();

    public List<HistoryData> getDraws() {
        return draws;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentDraw != null) {
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Tag names are matched case-sensitively against localName, so Draw must be capitalised.
        // Every case except Draw writes to currentDraw, so those tags must appear inside a Draw
        // element.
        switch (localName) {
            case "Draw":
                if (currentDraw != null) {
                    draws.add(currentDraw);
                    currentDraw = null;
                }
                break;
            case "id":
                // A child id element overwrites the id taken from the attribute; non-numeric text
                // makes Integer.valueOf throw NumberFormatException.
                currentDraw.setId(Integer.valueOf(textBuffer.toString().trim()));
                break;
            case "drawNo":
                currentDraw.setDrawNo(textBuffer.toString().trim());
                break;
            case "drawDate":
                currentDraw.setDrawDate(textBuffer.toString().trim());
                break;
            case "no1":
                currentDraw.setNo1(textBuffer.toString().trim());
                break;
            case "no2":
                currentDraw.setNo2(textBuffer.toString().trim());
                break;
            case "no3":
                currentDraw.setNo3(textBuffer.toString().trim());
                break;
            case "no4":
                currentDraw.setNo4(textBuffer.toString().trim());
                break;
            case "no5":
                currentDraw.setNo5(textBuffer.toString().trim());
                break;
            case "no6":
                currentDraw.setNo6(textBuffer.toString().trim());
                break;
            case "no7":
                currentDraw.setNo7(textBuffer.toString().trim());
                break;
            case "spec1":
                currentDraw.setSpec1(textBuffer.toString().trim());
                break;
            case "spec2":
                currentDraw.setSpec2(textBuffer.toString().trim());
                break;
        }
    }

    @Override
    public void startDocument() {
        draws = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("Draw".equals(localName)) {
            currentDraw = new HistoryData();
            // getValue returns null when the attribute is absent, and Integer.valueOf then throws
            // NumberFormatException, ending the parse.
            currentDraw.setId(Integer.valueOf(attributes.getValue("id")));
        }
        textBuffer.setLength(0);
    }
}
