/*
 * Exercises four roles of a single UpdateGate class, each chosen by what the test stores in its
 * target and extra fields before calling that role's method. As a view-info store it keeps
 * ViewRecords in a holder-keyed map plus a long-keyed list of changed holders. As an insets
 * listener it pads and offsets a bottom sheet from a padding snapshot. As a loader it reads
 * constraint-set XML into a SparseArray of tables, and as a card helper it combines content and
 * shadow padding on a view.
 */
package recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.garberix.app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import card.CardFrame;
import collection.LongKeyedArray;
import collection.Sentinels;
import compat.HolderInfo;
import compat.WindowInsetsInfo;
import constraints.ConstraintEntry;
import constraints.ConstraintTable;
import sheet.SheetInsetsCallback;
import viewutil.PaddingSnapshot;

/** The view-info store, bottom-sheet insets, constraint-set and card-padding roles of UpdateGate. */
@RunWith(RobolectricTestRunner.class)
public class GateRolesTest {
    /**
     * The Robolectric application context is enough here: none of the roles need an activity or a
     * theme.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void viewInfoIsPoppedOncePerFlagAndTheRecordReleasedAfterBoth() {
        SimpleArrayMap<ItemHolder, ViewRecord> records = new SimpleArrayMap<>();
        LongKeyedArray<ItemHolder> changes = new LongKeyedArray<>();
        UpdateGate store = new UpdateGate();
        store.target = records;
        store.extra = changes;
        ItemHolder holder = new ItemHolder();
        HolderInfo pre = new HolderInfo();
        HolderInfo post = new HolderInfo();
        store.addPostInfo(holder, post);
        ViewRecord record = records.get(holder);
        record.preInfo = pre;
        record.flags |= 4 | 1;
        store.clearFlag(holder);
        // 12 is 4|8: the 8 comes from addPostInfo, the 4 was set above, and clearFlag removed the
        // 1.
        assertEquals(12, record.flags);
        // Each pop hands back the info for its flag once and clears that flag, so asking for flag
        // 4 again gives null.
        assertSame(pre, store.popInfo(holder, 4));
        assertNull(store.popInfo(holder, 4));
        // Popping the last flag empties the record, so it is removed from the map and returned to
        // the pool; the next obtain gives the very same object.
        assertSame(post, store.popInfo(holder, 8));
        assertTrue(records.isEmpty());
        assertSame(record, ViewRecord.obtain());

        ItemHolder other = new ItemHolder();
        changes.put(7, holder);
        changes.put(9, other);
        store.addPostInfo(holder, post);
        // removeHolder marks the holder's change entry DELETED and sets garbage instead of
        // shifting entries, so the other holder stays at index 1; it also drops the holder's
        // record.
        store.removeHolder(holder);
        assertSame(Sentinels.DELETED, changes.values[0]);
        assertSame(other, changes.valueAt(1));
        assertTrue(changes.garbage && records.isEmpty());
    }

    /**
     * Formats the padding and the left, top and right margins as one string, so a single assertion
     * checks all of them.
     */
    private static String padding(View view) {
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom()
                + " margins " + margins.leftMargin + "," + margins.topMargin + "," + margins.rightMargin;
    }

    @Test
    public void sheetTakesTheInsetsAsPaddingAndMarginsOnBothDirections() {
        SheetInsetsCallback callback = new SheetInsetsCallback(new BottomSheetBehavior<View>(), true);
        callback.paddingBottomSystemWindowInsets = callback.paddingLeftSystemWindowInsets = callback.paddingRightSystemWindowInsets = true;
        callback.marginLeftSystemWindowInsets = callback.marginRightSystemWindowInsets = callback.marginTopSystemWindowInsets = true;
        UpdateGate listener = new UpdateGate();
        listener.target = callback;
        listener.extra = new PaddingSnapshot(16, 8, 24, 12);
        WindowInsetsInfo insets = new WindowInsetsInfo(new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 30, 20, 48))
                .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 60)).build());
        View sheet = new View(context);
        sheet.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -2));
        sheet.setPadding(1, 8, 1, 1);
        assertSame(insets, listener.onApplyInsets(sheet, insets));
        // Worked values: left 16+10=26, right 24+20=44, and bottom 12+48=60 from the snapshot plus
        // the bar insets; the top stays 8 because top padding is not enabled; the margins take the
        // bar insets 10, 30 and 20.
        assertEquals("26,8,44,60 margins 10,30,20", padding(sheet));
        // The gesture inset is taken from the mandatory system gestures, not from the bars.
        assertEquals(60, callback.gestureInsetBottom);

        sheet.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // In right-to-left the snapshot's start and end swap sides: left becomes 24+10=34 and
        // right 16+20=36.
        listener.onApplyInsets(sheet, insets);
        assertEquals("34,8,36,60 margins 10,30,20", padding(sheet));
    }

    /**
     * Wraps a pull parser, already moved to the root tag, in an XmlResourceParser proxy so that a
     * string can feed the loader. AttributeSet calls go to the attribute view of the current tag,
     * close is ignored, and every other call goes to the pull parser.
     */
    private static XmlResourceParser parser(String xml) throws Exception {
        XmlPullParser pull = Xml.newPullParser();
        pull.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        pull.setInput(new StringReader(xml));
        pull.nextTag();
        AttributeSet attributes = Xml.asAttributeSet(pull);
        return (XmlResourceParser) Proxy.newProxyInstance(GateRolesTest.class.getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> method.getName().equals("close") ? null
                        : method.getDeclaringClass() == AttributeSet.class ? method.invoke(attributes, args) : method.invoke(pull, args));
    }

    /**
     * Declares the android and app prefixes so that namespace processing resolves the attributes
     * in the test XML.
     */
    private static final String NS = " xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:app=\"http://schemas.android.com/apk/res-auto\"";

    @Test
    public void constraintSetLoadsItsEntriesAndRefusesStrayTags() throws Exception {
        UpdateGate loader = new UpdateGate();
        SparseArray<ConstraintTable> sets = new SparseArray<>();
        loader.extra = sets;
        loader.loadConstraintSet(context, parser("<ConstraintSet android:id=\"@+id/splash\"" + NS + ">"
                + "<Constraint android:id=\"@+id/web_view\" app:layout_constraintTop_toTopOf=\"parent\">"
                + "<PropertySet android:alpha=\"0.5\"/>"
                + "<CustomAttribute app:attributeName=\"backgroundColor\" app:customColorValue=\"#FF0000\"/></Constraint>"
                + "<Guideline android:id=\"@+id/progress\" app:layout_constraintGuide_percent=\"0.5\"/>"
                + "<Constraint android:id=\"x2\"><Barrier android:id=\"@+id/offline_view\" app:barrierDirection=\"end\"/></Constraint>"
                + "</ConstraintSet>"));
        // The @+id values resolve to the app's generated ids, so entries are looked up by R.id.
        ConstraintTable set = sets.get(R.id.splash);
        ConstraintEntry web = set.constraints.get(R.id.web_view);
        assertEquals("parent", web.layout.attributes.get("layout_constraintTop_toTopOf"));
        assertEquals("0.5", web.propertySet.attributes.get("alpha"));
        assertEquals("#FF0000", web.customAttributes.get("backgroundColor"));
        assertTrue(set.constraints.get(R.id.progress).layout.isGuideline);
        // The Barrier nested in a Constraint is keyed by its own id, not by the surrounding
        // Constraint's.
        assertEquals(1, set.constraints.get(R.id.offline_view).layout.helperType);

        // A Layout tag directly under ConstraintSet is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> loader.loadConstraintSet(context,
                parser("<ConstraintSet android:id=\"@+id/splash\"" + NS + "><Layout android:layout_width=\"0dp\"/></ConstraintSet>")));
    }

    @Test
    public void cardPaddingAddsTheShadow() {
        CardFrame frame = new CardFrame(new View(context));
        frame.shadowPadding.set(4, 6, 4, 8);
        UpdateGate card = new UpdateGate();
        card.extra = frame;
        // The arguments become the content padding, and the view's padding is content plus shadow:
        // 8+4=12, 2+6=8, 8+4=12 and 2+8=10.
        card.setShadowPadding(8, 2, 8, 2);
        assertEquals("8,2,8,2", frame.contentPadding.left + "," + frame.contentPadding.top + "," + frame.contentPadding.right + "," + frame.contentPadding.bottom);
        View view = frame.view;
        assertEquals("12,8,12,10", view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom());
    }
}
