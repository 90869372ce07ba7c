/*
 * Reads an XML stream rooted at a currencies element into an ordered map from each currency's name
 * attribute to a map of coin names to float values. parse sets up the pull parser, parseCurrencies
 * calls readCurrency per currency, and readCurrency calls readCoin per coin; skip passes over any
 * other element. Each reader starts on its element's start tag and returns on its end tag, so the
 * caller's loop resumes at the next sibling. The stream is closed whether parsing succeeds or
 * throws.
 */
package com.valvono.rulerlib;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CoinsInfoParser {

    // We don't use namespaces
    private static final String NAMESPACE = null;

    /**
     * Returns the text and moves to the element's end tag; if the next event is not text it
     * returns "", so an empty coin element makes Float.parseFloat throw NumberFormatException.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public LinkedHashMap<String, LinkedHashMap<String, Float>> parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // A null encoding lets the parser detect it; nextTag moves from the document start to
            // the root start tag that parseCurrencies requires.
            parser.nextTag();
            return parseCurrencies(parser);
        } finally {
            in.close();
        }
    }

    public LinkedHashMap<String, LinkedHashMap<String, Float>> parseCurrencies(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("CoinsInfoParser", "Reading coins info");
        LinkedHashMap<String, LinkedHashMap<String, Float>> currenciesList = new LinkedHashMap<String, LinkedHashMap<String, Float>>();

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "currencies");
        // Nested elements are fully consumed by readCurrency or skip, so the first end tag seen
        // here is the root's own. A repeated currency name replaces the earlier coins but keeps
        // its first position in the LinkedHashMap.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("currency")) {
                CurrencyInfo currency = readCurrency(parser);
                currenciesList.put(currency.name, currency.coins);
            } else {
                skip(parser);
            }
        }
        return currenciesList;
    }

    public CurrencyInfo readCurrency(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("CoinsInfoParser", "Reading currency");
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "currency");
        String name = parser.getAttributeValue(null, "name");
        LinkedHashMap<String, Float> coins = new LinkedHashMap<String, Float>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("coin")) {
                CoinInfo coin = readCoin(parser);
                coins.put(coin.name, coin.value);
            } else {
                skip(parser);
            }
        }
        return new CurrencyInfo(name, coins);
    }

    /**
     * Checking that this is a coin start tag is left to the caller; readText leaves the parser on
     * the coin's end tag.
     */
    public CoinInfo readCoin(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("CoinsInfoParser", "Reading coin");
        String name = parser.getAttributeValue(null, "name");
        Float value = Float.parseFloat(readText(parser));
        return new CoinInfo(name, value);
    }

    public void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.d("CoinsInfoParser", "Skipping");
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open tags until the matching end tag: for <a><b/></a> depth goes 1, 2, 1, 0 and
        // the parser stops on </a>.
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

    public static class CurrencyInfo {
        public final String name;
        public final LinkedHashMap<String, Float> coins;

        public CurrencyInfo(String name, LinkedHashMap<String, Float> coins) {
            this.name = name;
            this.coins = coins;
        }
    }

    public static class CoinInfo {
        public final String name;
        public final Float value;

        public CoinInfo(String name, Float value) {
            this.name = name;
            this.value = value;
        }
    }

}
