/*
 * Collects one tag's name and value from its attributes and puts the pair into the caller's map.
 */
package constraints;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

/** Reads a CustomAttribute tag: attributeName and its custom…Value. */
public final class CustomAttributes {
    private CustomAttributes() {
    }

    public static void parse(Context context, XmlPullParser parser, Map<String, String> map) {
        String name = null;
        String value = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attribute = parser.getAttributeName(i);
            if ("attributeName".equals(attribute)) {
                name = parser.getAttributeValue(i);
            } else if (attribute.startsWith("custom")) {
                value = parser.getAttributeValue(i);
            }
        }
        // Without an attributeName nothing is stored, and a name with no value maps to null.
        if (name != null) map.put(name, value);
    }
}
