/*
 * Builds a list of LatestDraw from a SAX stream of draw elements. startDocument creates the list.
 * startElement opens a new LatestDraw on draw and clears the buffer for every tag. characters
 * gathers text while a draw is open. endElement stores the trimmed text into the field named by
 * the closing tag or, on </draw>, appends the draw and closes it. Unlike DrawHistoryHandler, the
 * tag is lowercase draw, no id is read, and the number and date tags are draw_no and draw_date.
 */
package net.gallatia.ozlotto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LatestDrawHandler extends DefaultHandler {
    /**
     * Null until startDocument runs; getDraws returns this same list, not a copy.
     */
    private List<LatestDraw> draws;
    private LatestDraw currentDraw;
    private final StringBuilder textBuffer = new StringBuilder();
    public List<LatestDraw> getDraws() {
        return draws;
    }

    // called with the character data of the xml
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside a draw is dropped. SAX may split one text node over several calls, so the
        // text is appended rather than replaced.
        if(currentDraw != null){
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // As an example, <draw><no1> 12 </no1></draw> clears the buffer at <no1> and collects " 12
        // ", and here no1 is set to "12"; at </draw> the value is computed but unused.
        String tagValue = textBuffer.toString().trim();
        // Every case but draw calls currentDraw, so those tags must sit inside a draw element;
        // unknown tags fall through with no effect.
        switch (localName) {
            case "no1":
                currentDraw.setNo1(tagValue);
                break;
            case "no2":
                currentDraw.setNo2(tagValue);
                break;
            case "no3":
                currentDraw.setNo3(tagValue);
                break;
            case "no4":
                currentDraw.setNo4(tagValue);
                break;
            case "no5":
                currentDraw.setNo5(tagValue);
                break;
            case "no6":
                currentDraw.setNo6(tagValue);
                break;
            case "no7":
                currentDraw.setNo7(tagValue);
                break;
            case "spec1":
                currentDraw.setSpec1(tagValue);
                break;
            case "spec2":
                currentDraw.setSpec2(tagValue);
                break;
            case "winner1":
                currentDraw.setWinner1(tagValue);
                break;
            case "winner2":
                currentDraw.setWinner2(tagValue);
                break;
            case "winner3":
                currentDraw.setWinner3(tagValue);
                break;
            case "winner4":
                currentDraw.setWinner4(tagValue);
                break;
            case "winner5":
                currentDraw.setWinner5(tagValue);
                break;
            case "winner6":
                currentDraw.setWinner6(tagValue);
                break;
            case "winner7":
                currentDraw.setWinner7(tagValue);
                break;
            case "prize1":
                currentDraw.setPrize1(tagValue);
                break;
            case "prize2":
                currentDraw.setPrize2(tagValue);
                break;
            case "prize3":
                currentDraw.setPrize3(tagValue);
                break;
            case "prize4":
                currentDraw.setPrize4(tagValue);
                break;
            case "prize5":
                currentDraw.setPrize5(tagValue);
                break;
            case "prize6":
                currentDraw.setPrize6(tagValue);
                break;
            case "prize7":
                currentDraw.setPrize7(tagValue);
                break;
            case "draw_no":
                currentDraw.setDrawNo(tagValue);
                break;
            case "draw_date":
                currentDraw.setDrawDate(tagValue);
                break;
            case "draw":
                // The null check makes a </draw> with no open draw a no-op instead of adding null.
                if(currentDraw !=null){
                    draws.add(currentDraw);
                    currentDraw = null;
                }
                break;
        }
    }

    // invoked at the beginning of the xml document
    @Override
    public void startDocument() {
        draws = new ArrayList<>();
    }

    // invoked when an opening tag is encountered
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){
        if ("draw".equals(localName)) {
            currentDraw = new LatestDraw();
        }
        textBuffer.setLength(0);
    }
}
