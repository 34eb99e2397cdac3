/*
 * Tests the EXSLT date and time functions in two ways: by running a sample stylesheet over a
 * sample input through a JAXP transformer, and by calling the static methods of DateTimeFunctions
 * directly. The direct tests cover four behaviours: the result keeping its input form, sign rules
 * for durations, ordering in differences, and empty-string answers for input the functions reject.
 */
package uk.gov.ralvavo.aspire.esps.exslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class DateTimeFunctionsTest {

    // run the example stylesheet on the example input, as the processor does
    @Test
    public void testExample() throws Exception {
        Transformer transformer = TransformerFactory.newInstance()
                .newTransformer(new StreamSource(new File("example/datetime.xsl")));
        StringWriter out = new StringWriter();
        transformer.transform(new StreamSource(new File("example/input.xml")), new StreamResult(out));

        // The transform output is split on newlines, so each function call is expected on its own
        // line. Six calls give six lines.
        String[] lines = out.toString().split("\n");
        assertEquals(6, lines.length);
        // Adding one month to January 31 is expected to land on February 28, the last day of the
        // shorter month.
        assertEquals("date:add(2026-01-31, P1M) = 2026-02-28", lines[0]);
        assertEquals("date:add-duration(P1Y2M, P3MT4H) = P1Y5MT4H", lines[1]);
        assertEquals("date:difference(2026-01-01, 2026-01-03T12:30:00) = P2DT12H30M", lines[2]);
        assertEquals("date:duration(90061) = P1DT1H1M1S", lines[3]);
        // The no-argument call has no fixed expected value, so only its shape is matched: whole
        // days, then an optional time part.
        assertTrue(lines[4], lines[4].matches("date:duration\\(\\) = P[0-9]+D(T.*)?"));
        // A time-only value plus a day duration is expected to give an empty result.
        assertEquals("date:add(10:30:00, P1D) = ", lines[5]);
    }

    @Test
    public void testAddKeepsFormAndTakesNegativeDuration() {
        assertEquals("2027-02", DateTimeFunctions.add("2026-01", "P1Y1M"));
        // A leading minus subtracts, so 2026 minus two years gives 2024, still in year-only form.
        assertEquals("2024", DateTimeFunctions.add("2026", "-P2Y"));
        assertEquals("2026-01-14T08:00:00", DateTimeFunctions.add("2026-01-15T10:00:00", "-P1DT2H"));
    }

    @Test
    public void testAddDurationSigns() {
        assertEquals("-P1DT12H", DateTimeFunctions.addDuration("-P1D", "-PT12H"));
        // Durations with opposite signs are expected to give an empty string rather than a
        // combined value.
        assertEquals("", DateTimeFunctions.addDuration("P1D", "-PT12H"));
        assertEquals("", DateTimeFunctions.addDuration("-P1D", "PT12H"));
    }

    @Test
    public void testDifferenceForms() {
        // the less specific date is a gYear: years and months
        assertEquals("P2Y6M", DateTimeFunctions.difference("2024", "2026-07"));
        // the later date first
        assertEquals("-P1DT6H", DateTimeFunctions.difference("2026-01-02T06:00:00", "2026-01-01"));
    }

    // a daylight-saving change in the default zone moves no answer
    @Test
    public void testAcrossDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        // London moves its clocks at the end of March. The expected answers assume a wall-clock
        // change does not shorten or lengthen a day.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            assertEquals("P2D", DateTimeFunctions.difference("2026-03-28", "2026-03-30"));
            assertEquals("2026-03-30T00:00:00", DateTimeFunctions.add("2026-03-29T00:00:00", "PT24H"));
        } finally {
            // The saved zone is restored even if an assertion fails, so later tests see the
            // original default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void testEmptyAnswers() {
        assertEquals("", DateTimeFunctions.add("2026-01-15", "1D"));
        assertEquals("", DateTimeFunctions.difference("2026-01-15", "10:30:00"));
        assertEquals("", DateTimeFunctions.difference("10:30:00", "2026-01-15"));
        assertEquals("", DateTimeFunctions.duration("1.5"));
    }
}
