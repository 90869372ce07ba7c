/*
 * Parses an XML stream whose root is a densities element into a map from device model name to an
 * integer density. parse sets up a pull parser without namespace handling, moves to the root tag
 * and hands off to readDensities, closing the stream whether parsing succeeds or throws.
 * readDensities reads each device element through readDevice, which gathers a comma-separated
 * model list and a density value into a DeviceDensity. Each model in that list is then mapped to
 * that density, so a model listed under two devices keeps the later density. Unrecognised elements
 * are passed over whole by skip.
 */
package com.valvono.rulerlib;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultDensityParser {
    // We don't use namespaces
    private static final String ns = null;

    public HashMap<String, Integer> parse(InputStream in) throws XmlPullParserException, IOException {
        HashMap<String, Integer> devices = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            devices = readDensities(parser);
        } finally {
            in.close();
        }
        return devices;
    }

    public HashMap<String, Integer> readDensities(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Log.d("DensityParser", "Reading densities");

        HashMap<String, Integer> formattedDensities
                = new HashMap<>();

        parser.require(XmlPullParser.START_TAG, ns, "densities");

        // The loop stops at the END_TAG of densities only because every nested element is fully
        // consumed by readDevice or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("device")) {
                    DeviceDensity deviceDensity = readDevice(parser);
                    List models = deviceDensity.models;
                    int density = deviceDensity.density;
                    for (Object modelObj : models) {
                        String model = (String)modelObj;
                        formattedDensities.put(model, density);
                    }
                } else {
                    skip(parser);
                }
            }
        }

        return formattedDensities;
    }

    public DeviceDensity readDevice(XmlPullParser parser) throws XmlPullParserException, IOException {
        Log.d("DensityParser", "Reading device");
        parser.require(XmlPullParser.START_TAG, ns, "device");
        List<String> models = new ArrayList<>();
        // Stays 0 when a device has no density element.
        int density = 0;
        String tag;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if (tag.equals("models")) {
                    models = readModels(parser);
                } else if (tag.equals("density")) {
                    density = readDensity(parser);
                } else {
                    skip(parser);
                }
            }
        }
        return new DeviceDensity(models, density);
    }

    public List<String> readModels(XmlPullParser parser) throws XmlPullParserException, IOException {
        Log.d("DensityParser", "Reading models");
        // Only whitespace around commas is trimmed, so the text " A, B " gives [" A", "B "], and
        // empty text gives a single empty string; the list from Arrays.asList is fixed-size.
        return Arrays.asList(readText(parser).split("\\s*,\\s*"));
    }

    public int readDensity(XmlPullParser parser) throws XmlPullParserException, IOException {
        Log.d("DensityParser", "Reading density");
        String densityString = readText(parser);
        // Empty or non-numeric text, including an empty density element, makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(densityString);
    }

    // For the tags which have text values, extract them
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // In both branches the parser ends on the element's END_TAG, which the caller's next()
        // then steps past.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Skip tags that we don't care about reading
    public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        Log.d("DensityParser", "Skipping");
        // skip must start on a START_TAG, since it counts depth from that tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting, so it returns on the END_TAG that matches the current start tag.
        int depth = 1;
        // For <a><b/></a> depth goes 1, 2, 1, 0, ending on the closing tag of a.
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Holds one device's models and density; the list is untyped, so readDensities casts each
     * entry to String.
     */
    public static class DeviceDensity {
        public final List models;
        public final int density;

        public DeviceDensity(List models, int density) {
            this.models = models;
            this.density = density;
        }
    }
}
