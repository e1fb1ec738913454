/*
 * Turns a preferences XML stream into a map from key to boxed value in one forward pass of a pull
 * parser. Boolean, int, long and float tags are parsed from their value attribute, and a string
 * tag from its element text. While a set element is open, its strings go into the pending set
 * instead of the map, and the set is stored under the set's name when its end tag arrives.
 */
package de.galrimex.Arbeitskalender.Utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a preferences file as SharedPreferences writes it: a map element holding boolean, int,
 * long, float, string and set entries, each with its key in the attribute name.
 */
public class XmlUtils {

    public static HashMap readMapXml(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding leaves the parser to detect the encoding from the stream itself.
        parser.setInput(in, null);
        HashMap<String, Object> map = new HashMap<>();
        Set<String> set = null;
        String setName = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // This check comes before the START_TAG filter below, because that filter skips every
            // other end tag.
            if (type == XmlPullParser.END_TAG && parser.getName().equals("set")) {
                map.put(setName, set);
                set = null;
            }
            if (type != XmlPullParser.START_TAG) continue;
            String tag = parser.getName();
            String name = parser.getAttributeValue(null, "name");
            String value = parser.getAttributeValue(null, "value");
            switch (tag) {
                case "boolean": map.put(name, Boolean.parseBoolean(value)); break;
                // A value attribute that is not a number throws NumberFormatException, which
                // leaves this method uncaught.
                case "int": map.put(name, Integer.parseInt(value)); break;
                case "long": map.put(name, Long.parseLong(value)); break;
                case "float": map.put(name, Float.parseFloat(value)); break;
                case "set": setName = name; set = new HashSet<>(); break;
                case "string":
                    // nextText reads the element's text and moves the parser onto the string's end
                    // tag, so the loop's next call to next continues after that element.
                    String text = parser.nextText();
                    if (set != null) set.add(text);
                    else map.put(name, text);
                    break;
            }
        }
        return map;
    }
}
