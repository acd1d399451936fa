/*
 * Plain JUnit tests of the four XML feed parsers on small inline documents, with no Android
 * runtime. They check that each field comes through as the element's unparsed text, trimmed, that
 * unknown elements are ignored, that rows keep document order, and that a feed with no rows gives
 * an empty list.
 */
package net.gallatia.ozlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The four feed parsers, called as the fragments call them. */
public class ParserTest {
    /**
     * Wraps the text as the InputSource that every parser takes.
     */
    private static InputSource xml(String text) {
        return new InputSource(new StringReader(text));
    }

    @Test
    public void latestDrawParserReadsEachFieldTrimmed() throws Exception {
        // The padded draw number checks trimming, and the unknown other element must be skipped
        // without error.
        List<LatestDraw> draws = LatestDrawParser.parse(xml("<latest><draw><draw_no> 1610 </draw_no>"
                + "<draw_date>04/02/2025</draw_date><no1>8</no1><no7>42</no7><spec2>35</spec2>"
                + "<prize4>$963.83</prize4><winner7>226079</winner7><other>x</other></draw></latest>"));
        // Only one draw element, so exactly one row.
        assertEquals(1, draws.size());
        LatestDraw draw = draws.get(0);
        assertEquals("1610", draw.getDrawNo());
        assertEquals("04/02/2025", draw.getDrawDate());
        assertEquals("8", draw.getNo1());
        assertEquals("42", draw.getNo7());
        assertEquals("35", draw.getSpec2());
        assertEquals("$963.83", draw.getPrize4());
        assertEquals("226079", draw.getWinner7());
    }

    @Test
    public void historyParserKeepsOrderAndAChildIdOverridesTheAttribute() throws Exception {
        // The second Draw has both an id attribute of 2 and a child id of 9, so the child's value
        // must win.
        List<HistoryData> draws = HistoryXmlParser.parse(xml("<history>"
                + "<Draw id=\"1\"><drawNo>1610</drawNo><drawDate>04/02/2025</drawDate><no1>8</no1><spec2>35</spec2></Draw>"
                + "<Draw id=\"2\"><id>9</id><drawNo>1609</drawNo></Draw></history>"));
        assertEquals(2, draws.size());
        assertEquals("1610", draws.get(0).getDrawNo());
        assertEquals("04/02/2025", draws.get(0).getDrawDate());
        assertEquals("8", draws.get(0).getNo1());
        assertEquals("35", draws.get(0).getSpec2());
        assertEquals("1609", draws.get(1).getDrawNo());
        // The id is checked through toString, expecting the child's 9 rather than the attribute's
        // 2.
        assertTrue(draws.get(1).toString().contains("id=9"));
    }

    @Test
    public void oddEvenParserReadsEachRowAndNeedsANumericId() throws Exception {
        // Both the percent sign and the negative lastoccur value must survive as text, since
        // nothing is parsed into numbers.
        List<OddEvenData> rows = OddEvenParser.parse(xml("<oddevens><oddeven id=\"4\"><comb>3|4</comb>"
                + "<stat_prop>28.55%</stat_prop><stat_draws>28.55</stat_draws><actual_draws>36</actual_draws>"
                + "<lastoccur>-1</lastoccur></oddeven></oddevens>"));
        assertEquals(1, rows.size());
        assertEquals("3|4", rows.get(0).getComb());
        assertEquals("28.55%", rows.get(0).getStatProp());
        assertEquals("28.55", rows.get(0).getStatDraws());
        assertEquals("36", rows.get(0).getActualDraws());
        assertEquals("-1", rows.get(0).getLastOccur());
        // A row without an id attribute must make the parser throw NumberFormatException rather
        // than return a row.
        try {
            OddEvenParser.parse(xml("<oddevens><oddeven><comb>3|4</comb></oddeven></oddevens>"));
            throw new AssertionError("a row without id was accepted");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void statParserReadsEachBall() throws Exception {
        // The second stat has only ballno, so a row with missing fields must still be added, its
        // other fields left unset.
        List<StatData> stats = StatParser.parse(xml("<stats><stat id=\"1\"><ballno>1</ballno><open>23</open>"
                + "<unopen>0</unopen><hotopen>Yes</hotopen><hotunopen>No</hotunopen><current>Yes</current></stat>"
                + "<stat id=\"2\"><ballno>2</ballno></stat></stats>"));
        assertEquals(2, stats.size());
        StatData ball = stats.get(0);
        assertEquals("1", ball.getBallno());
        assertEquals("23", ball.getOpen());
        assertEquals("0", ball.getUnopen());
        assertEquals("Yes", ball.getHotOpen());
        assertEquals("No", ball.getHotUnopen());
        assertEquals("Yes", ball.getCurrent());
        // The second row keeps its place after the first.
        assertEquals("2", stats.get(1).getBallno());
    }

    @Test
    public void aFeedWithoutRowsGivesAnEmptyList() throws Exception {
        // Text directly under the root, outside any draw element, must not make a row.
        assertTrue(LatestDrawParser.parse(xml("<latest>no draw</latest>")).isEmpty());
        assertTrue(HistoryXmlParser.parse(xml("<history/>")).isEmpty());
        assertTrue(OddEvenParser.parse(xml("<oddevens/>")).isEmpty());
        assertTrue(StatParser.parse(xml("<stats/>")).isEmpty());
    }
}
