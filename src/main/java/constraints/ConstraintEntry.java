/*
 * Groups one view's id with four attribute sections and a custom-attribute map. Each is a
 * LinkedHashMap of raw strings kept in insertion order, and Layout adds guideline and helper-type
 * fields.
 */
package constraints;

import android.content.Context;
import android.util.AttributeSet;

import java.util.LinkedHashMap;

/** One view's constraints, each section keeping the attributes of its tag. */
public final class ConstraintEntry {
    public int viewId;
    public final Layout layout = new Layout();
    public final Section propertySet = new Section();
    public final Section transform = new Section();
    public final Section motion = new Section();
    public final LinkedHashMap<String, String> customAttributes = new LinkedHashMap<>();

    public static class Section {
        public final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

        /**
         * Copies every attribute of the tag as name to string value. A name already present is
         * overwritten, and keys from an earlier fill are kept.
         */
        public void fillFromAttributes(Context context, AttributeSet attrs) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                attributes.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
            }
        }
    }

    public static final class Layout extends Section {
        public boolean isGuideline;
        /** 1 for a barrier. */
        public int helperType;
    }
}
