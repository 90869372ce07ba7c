/*
 * Parses an XML document rooted at densities into a map from each device model name to its integer
 * density. parse builds a pull parser that ignores namespaces, moves to the root tag and hands off
 * to readDensities. readDensities walks each device child through readDevice, which reads the
 * models and density elements through readText. Any other element at either level is passed over
 * by skip.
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

public class DensityParser {
    /**
     * A null namespace makes require check only the tag name.
     */
    private static final String NAMESPACE = null;

    /**
     * Returns the element's text and moves onto its end tag; for an empty element the next event
     * is already that end tag, so it returns the empty string.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public HashMap<String, Integer> parse(InputStream in) throws IOException, XmlPullParserException {
        HashMap<String, Integer> deviceToDensity = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag moves past the prolog and whitespace to the root start tag.
            parser.nextTag();
            return readDensities(parser);
        } finally {
            in.close();
        }
    }

    public HashMap<String, Integer> readDensities(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("DensityParser", "Reading densities");

        HashMap<String, Integer> deviceToDensity = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "densities");
        // The loop stops at the closing densities tag, because each child is consumed up to its
        // own end tag first.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("device")) {
                Device device = readDevice(parser);
                List<String> models = device.models;
                int density = device.density;
                // A model listed again under a later device overwrites the earlier density.
                for (String model : models) {
                    deviceToDensity.put(model, density);
                }
            } else {
                skip(parser);
            }
        }
        return deviceToDensity;
    }

    public static class Device {
        public final List models;
        public final int density;

        public Device(List models, int density) {
            this.models = models;
            this.density = density;
        }
    }

    public Device readDevice(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("DensityParser", "Reading device");
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "device");
        List<String> models = new ArrayList<>();
        // Without a density element the density stays 0, and without a models element the list
        // stays empty.
        int density = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("models")) {
                models = readModels(parser);
            } else if (name.equals("density")) {
                density = readDensity(parser);
            } else {
                skip(parser);
            }
        }
        return new Device(models, density);
    }

    public List<String> readModels(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("DensityParser", "Reading models");

        // The regex swallows whitespace around commas, so "A , B,C" gives [A, B, C], and empty
        // text gives a single empty string.
        return Arrays.asList(readText(parser).split("\\s*,\\s*"));
    }

    public int readDensity(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("DensityParser", "Reading density");

        // Empty or non-numeric text makes parseInt throw NumberFormatException out of parse.
        return Integer.parseInt(readText(parser));
    }

    public void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("DensityParser", "Skipping");

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // For <a><b/></a> the depth goes 1, 2, 1, 0, leaving the parser on </a>.
        int depth = 1;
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
}
