/*
 * Feeds small XML strings to the coin and density parsers. The tests check the order of results,
 * the skipping of tags the parsers do not know, which entry wins on a duplicate, and which
 * exception each bad input raises.
 */
package com.valvono.rulerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Encodes in UTF-8 to match the XML declaration's default encoding.
     */
    static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void coinsKeepDocumentOrderAndSkipUnknownTags() throws Exception {
        // The root-level note and the extra tag inside currency B are skipped. Currencies and
        // coins keep document order, B before A and b2 before b1.
        LinkedHashMap<String, LinkedHashMap<String, Float>> coins = new CoinsInfoParser().parse(xml(
                "<?xml version=\"1.0\"?><currencies><note><x>1</x></note>"
                        + "<currency name=\"B\"><coin name=\"b2\">2.5</coin><extra/><coin name=\"b1\">1</coin></currency>"
                        + "<currency name=\"A\"><coin name=\"a\">3</coin></currency></currencies>"));
        assertEquals(Arrays.asList("B", "A"), Arrays.asList(coins.keySet().toArray()));
        assertEquals(Arrays.asList("b2", "b1"), Arrays.asList(coins.get("B").keySet().toArray()));
        assertEquals(2.5f, coins.get("B").get("b2"), 0f);
    }

    @Test
    public void coinsRejectAWrongRootAndAnEmptyDiameter() {
        // A root other than currencies throws an XmlPullParserException. A coin with no text
        // throws a NumberFormatException.
        assertThrows(XmlPullParserException.class, () -> new CoinsInfoParser().parse(xml("<coins/>")));
        assertThrows(NumberFormatException.class, () -> new CoinsInfoParser().parse(xml(
                "<currencies><currency name=\"A\"><coin name=\"a\"></coin></currency></currencies>")));
    }

    @Test
    public void densitiesSplitModelsSkipUnknownTagsAndKeepTheLastDevice() throws Exception {
        // "A , B,C" becomes the trimmed keys A, B and C, and name is ignored. The device nested in
        // other is skipped, so the size stays 3. The later device sets C to 300 even though its
        // density comes before its models.
        HashMap<String, Integer> densities = new DefaultDensityParser().parse(xml(
                "<densities><device><models>A , B,C</models><name>x</name><density>400</density></device>"
                        + "<other><device/></other><device><density>300</density><models>C</models></device></densities>"));
        assertEquals(3, densities.size());
        assertEquals(400, (int) densities.get("B"));
        assertEquals(300, (int) densities.get("C"));
    }

    @Test
    public void densitiesRejectAWrongRootAndAnEmptyDensity() {
        assertThrows(XmlPullParserException.class, () -> new DefaultDensityParser().parse(xml("<devices/>")));
        // A density of only whitespace cannot be parsed as a number and throws.
        assertThrows(NumberFormatException.class, () -> new DefaultDensityParser().parse(xml(
                "<densities><device><models>A</models><density> </density></device></densities>")));
    }
}
