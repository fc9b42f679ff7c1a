/*
 * Robolectric tests that build widgets under the app theme and check helpers through their public
 * fields. They cover button background layers and inset updates, toggle-group sort order,
 * checked-state parceling, an empty carousel decoration, offset-behavior layout and close
 * wrapping. Each test makes its own objects; only the themed application context is shared.
 */
package app.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

import com.garberix.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.carousel.CarouselDebugDecoration;
import ui.behavior.ViewOffsetBehavior;
import util.closeable.CloseHelper;

/** Button background helper, toggle order, button state, carousel decoration, offsets, closing. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    private final Context context = themed();

    /**
     * Material widgets read theme attributes when they are built, so the theme is set on the
     * application context before any test constructs one.
     */
    private static Context themed() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.Theme_App);
        return context;
    }

    @Test
    public void backgroundLayersCarryTintStrokeInsetAndShape() {
        MaterialButton button = new MaterialButton(context);
        ButtonHelper helper = new ButtonHelper(button, ShapeAppearanceModel.builder().setAllCornerSizes(4).build());
        helper.strokeColor = ColorStateList.valueOf(0xFF0000FF);
        helper.cornerRadius = 9;
        helper.strokeWidth = 3;
        helper.insetTop = 6;
        helper.useThemeColors = true;
        // Applies the fields set above; the assertions that follow read what it built.
        helper.rebuildBackground();
        assertSame(helper.rippleDrawable, button.getBackground());
        assertEquals(0xFF0000FF, helper.getShapeDrawable(false).getStrokeColor().getDefaultColor());
        assertEquals(3f, helper.getShapeDrawable(false).getStrokeWidth(), 0f);
        // With useThemeColors set, the surface drawable strokes in the theme's colorSurface rather
        // than in strokeColor.
        assertEquals(MaterialColors.getColor(button, com.google.android.material.R.attr.colorSurface),
                helper.getShapeDrawable(true).getStrokeColor().getDefaultColor());
        // The ripple's layer 0 carries insetTop as its top padding.
        assertEquals(6, padding(helper).top);

        ShapeAppearanceModel round = ShapeAppearanceModel.builder().setAllCornerSizes(20).build();
        helper.updateShapeAppearance(round);
        assertSame(round, helper.getShapeDrawable(false).getShapeAppearanceModel());
        assertSame(round, helper.getShapeDrawable(true).getShapeAppearanceModel());
        assertSame(round, helper.getRippleShapeDrawable().getShapeAppearanceModel());

        button.setPaddingRelative(0, 10, 0, 10);
        // With padding top 10, old inset 6 and new inset 4, the padding becomes 10 - 6 + 4 = 8,
        // and layer 0 now pads by 4.
        helper.updateInsets(4, 2);
        assertEquals(8, button.getPaddingTop());
        assertEquals(4, padding(helper).top);
        helper.strokeWidth = 5;
        // updateStrokeColors also pushes the current strokeWidth, as the surface drawable's width
        // of 5 shows.
        helper.updateStrokeColors();
        assertEquals(5f, helper.getShapeDrawable(true).getStrokeWidth(), 0f);
    }

    private static Rect padding(ButtonHelper helper) {
        Rect padding = new Rect();
        // Layer 0 of the ripple is where the inset appears as padding.
        helper.rippleDrawable.getDrawable(0).getPadding(padding);
        return padding;
    }

    @Test
    public void toggleOrderIsCheckedLastThenPressedThenPosition() {
        MaterialButtonToggleGroup group = new MaterialButtonToggleGroup(context);
        List<MaterialButton> buttons = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MaterialButton button = new MaterialButton(context);
            group.addView(button);
            buttons.add(button);
        }
        buttons.get(0).setChecked(true);
        buttons.get(1).setPressed(true);
        List<MaterialButton> sorted = new ArrayList<>(buttons);
        sorted.sort(new ButtonOrderComparator(group));
        // Expected order: plain buttons in index order (2, 3), then pressed button 1, then checked
        // button 0 last.
        assertEquals(Arrays.asList(buttons.get(2), buttons.get(3), buttons.get(1), buttons.get(0)), sorted);
    }

    @Test
    public void checkedFlagSurvivesAParcel() {
        SavedState state = new SavedState(AbsSavedState.EMPTY_STATE);
        state.checked = true;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertTrue(SavedState.CREATOR.createFromParcel(parcel).checked);
    }

    @Test
    public void decorationWithoutEntriesDrawsNothing() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new CarouselDebugDecoration().onDrawOver(new Canvas(bitmap), new RecyclerView(context));
        // A new ARGB_8888 bitmap is all 0, so pixel (1,1) still being 0 means nothing was drawn.
        assertEquals(0, bitmap.getPixel(1, 1));
    }

    @Test
    public void behaviourLaysTheChildOutAtItsPlace() {
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View child = new View(context);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(20, 20);
        params.topMargin = 10;
        params.leftMargin = 5;
        ViewOffsetBehavior behavior = new ViewOffsetBehavior() { };
        params.setBehavior(behavior);
        parent.addView(child, params);
        // An exact 100-by-100 measure and layout make the coordinator run the behavior's layout of
        // the child.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        assertEquals(10, child.getTop());
        assertEquals(5, child.getLeft());
        // The helper records the top from that layout (10, the top margin) and holds the child
        // itself.
        assertEquals(10, behavior.offsetHelper.layoutTop);
        assertSame(child, behavior.offsetHelper.view);
    }

    @Test
    public void closeHelperClosesIgnoresNullAndWrapsFailures() {
        boolean[] closed = new boolean[1];
        CloseHelper.closeUnchecked(() -> closed[0] = true);
        // null must pass without throwing.
        CloseHelper.closeUnchecked(null);
        assertTrue(closed[0]);
        Exception failure = new Exception("disk gone");
        // A checked Exception from close comes back inside a RuntimeException whose cause is that
        // same object.
        RuntimeException wrapped = assertThrows(RuntimeException.class, () -> CloseHelper.closeUnchecked(() -> {
            throw failure;
        }));
        assertSame(failure, wrapped.getCause());
    }
}
