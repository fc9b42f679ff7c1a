package constraints;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

/** A constraint set: the entries keyed by view id. */
public final class ConstraintTable {
    public final HashMap<Integer, ConstraintEntry> constraints = new HashMap<>();

    /** A new entry for the tag: its view id ("@+id/name" or a number after one character). */
    public static ConstraintEntry createConstraint(Context context, AttributeSet attrs) {
        ConstraintEntry entry = new ConstraintEntry();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!"id".equals(attrs.getAttributeName(i))) continue;
            String value = attrs.getAttributeValue(i);
            entry.viewId = value.contains("/")
                    ? context.getResources().getIdentifier(value.substring(value.indexOf('/') + 1), "id", context.getPackageName())
                    : Integer.parseInt(value.substring(1));
        }
        entry.layout.fillFromAttributes(context, attrs);
        return entry;
    }
}
