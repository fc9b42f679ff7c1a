/*
 * Builds and maintains a button's background as a RippleDrawable whose content is an InsetDrawable
 * around a two-layer LayerDrawable: a transparent surface-stroke layer under the tinted, stroked
 * main shape, with a separate white shape as the ripple mask. rebuildBackground creates this stack
 * from the public fields and installs it on the button. The getters then reach into it by fixed
 * layer indexes, so they return null until a rebuild has run. updateShapeAppearance and
 * updateStrokeColors change the existing layers in place, while updateInsets also shifts the
 * padding, so callers set the fields first and then rebuild or update.
 */
package app.button;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.ripple.RippleUtils;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class ButtonHelper {
    public final MaterialButton button;

    public ShapeAppearanceModel shapeAppearanceModel;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int cornerRadius;
    public ColorStateList backgroundTintList;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public ColorStateList rippleColor;
    public MaterialShapeDrawable rippleMask;
    public RippleDrawable rippleDrawable;
    public int checkedIconMargin;
    public boolean checkable;
    public boolean toggleable = false;

    public boolean useThemeColors = false;
    public boolean updatingPadding = false;
    public boolean backgroundEnabled = true;

    public ButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = button;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    /**
     * Returns the ripple mask: with content plus mask the RippleDrawable has two layers and the
     * mask sits at index 1, while a third layer, when present, is taken instead. Returns null
     * before any rebuild.
     */
    public final Shapeable getRippleShapeDrawable() {
        LayerDrawable layerDrawable = rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        if (rippleDrawable.getNumberOfLayers() > 2) {
            return (Shapeable) rippleDrawable.getDrawable(2);
        }
        return (Shapeable) rippleDrawable.getDrawable(1);
    }

    /**
     * Unwraps layer 0, the InsetDrawable, to its LayerDrawable. false selects index 1, the tinted
     * main shape, and true selects index 0, the surface-stroke layer. The casts rely on the stack
     * built by rebuildBackground.
     */
    public final MaterialShapeDrawable getShapeDrawable(boolean checked) {
        LayerDrawable layerDrawable = rippleDrawable;
        return layerDrawable != null && layerDrawable.getNumberOfLayers() > 0
                ? (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!checked ? 1 : 0)
                : null;
    }

    /**
     * Stores the model for later rebuilds and pushes it into each of the three shapes that already
     * exist, without building new drawables.
     */
    public final void updateShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getRippleShapeDrawable() != null) {
            getRippleShapeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Padding is read before the insets change. Example: with padding top 10, old inset 4 and new
     * inset 6, the padding becomes 12, so the content moves together with the inset.
     */
    public final void updateInsets(int newTop, int newBottom) {
        MaterialButton btn = button;
        int paddingStart = btn.getPaddingStart();
        int paddingTop = btn.getPaddingTop();
        int paddingEnd = btn.getPaddingEnd();
        int paddingBottom = btn.getPaddingBottom();
        int oldTop = insetTop;
        int oldBottom = insetBottom;
        insetBottom = newBottom;
        insetTop = newTop;
        // While updatingPadding is set, the background is not rebuilt, so the new insets take
        // effect only at the next rebuild.
        if (!updatingPadding) {
            rebuildBackground();
        }
        // Shift the padding by the change in insets so the content keeps its place
        btn.setPaddingRelative(paddingStart, (paddingTop + newTop) - oldTop, paddingEnd, (paddingBottom + newBottom) - oldBottom);
    }

    public final void rebuildBackground() {
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        MaterialButton btn = button;
        shapeDrawable.initializeElevationOverlay(btn.getContext());
        shapeDrawable.setTintList(this.backgroundTintList);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            shapeDrawable.setTintMode(mode);
        }
        float f = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        shapeDrawable.setStrokeWidth(f);
        shapeDrawable.invalidateSelf();
        // This is an identity check, so setStrokeColor runs only when a different list object is
        // given.
        if (shapeDrawable.getStrokeColor() != colorStateList) {
            shapeDrawable.setStrokeColor(colorStateList);
        }
        MaterialShapeDrawable shapeDrawable2 = new MaterialShapeDrawable(this.shapeAppearanceModel);
        // The surface layer is fully transparent and carries only a stroke, in colorSurface when
        // useThemeColors is set and otherwise in transparent 0.
        shapeDrawable2.setTint(0);
        float f2 = this.strokeWidth;
        int surfaceColor = this.useThemeColors ? MaterialColors.getColor(btn, R.attr.colorSurface) : 0;
        shapeDrawable2.setStrokeWidth(f2);
        shapeDrawable2.invalidateSelf();
        ColorStateList surfaceColorList = ColorStateList.valueOf(surfaceColor);
        if (shapeDrawable2.getStrokeColor() != surfaceColorList) {
            shapeDrawable2.setStrokeColor(surfaceColorList);
        }
        MaterialShapeDrawable shapeDrawable3 = new MaterialShapeDrawable(this.shapeAppearanceModel);
        this.rippleMask = shapeDrawable3;
        // The mask only needs opaque pixels to bound the ripple, so it is tinted with -1, which is
        // opaque white as an ARGB int.
        shapeDrawable3.setTint(-1);
        ColorStateList convertToRippleDrawableColor = RippleUtils.sanitizeRippleDrawableColor(this.rippleColor);
        // The surface layer is listed first so it is drawn beneath the main shape, and the insets
        // are applied around both.
        InsetDrawable insetDrawable = new InsetDrawable(new LayerDrawable(new Drawable[]{shapeDrawable2, shapeDrawable}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        MaterialShapeDrawable shapeDrawable4 = this.rippleMask;
        this.rippleDrawable = new RippleDrawable(convertToRippleDrawableColor, insetDrawable, shapeDrawable4);
        // The background must be installed before getShapeDrawable runs, because that getter reads
        // the newly assigned rippleDrawable.
        btn.setBackground(rippleDrawable);
        MaterialShapeDrawable shapeDrawable5 = getShapeDrawable(false);
        if (shapeDrawable5 != null) {
            // Elevation is taken from checkedIconMargin, and the drawable state is copied so the
            // new shape paints the button's current state at once.
            shapeDrawable5.setElevation(checkedIconMargin);
            shapeDrawable5.setState(btn.getDrawableState());
        }
    }

    /**
     * Reapplies the stroke to the existing layers without rebuilding them. The surface
     * layer is only updated when the main layer exists.
     */
    public final void updateStrokeColors() {
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        MaterialShapeDrawable shapeDrawable2 = getShapeDrawable(true);
        if (shapeDrawable != null) {
            float f = strokeWidth;
            ColorStateList colorStateList = strokeColor;
            shapeDrawable.setStrokeWidth(f);
            shapeDrawable.invalidateSelf();
            if (shapeDrawable.getStrokeColor() != colorStateList) {
                shapeDrawable.setStrokeColor(colorStateList);
            }
            if (shapeDrawable2 != null) {
                float f2 = strokeWidth;
                int color = useThemeColors ? MaterialColors.getColor(button, R.attr.colorSurface) : 0;
                shapeDrawable2.setStrokeWidth(f2);
                shapeDrawable2.invalidateSelf();
                ColorStateList colorList = ColorStateList.valueOf(color);
                if (shapeDrawable2.getStrokeColor() != colorList) {
                    shapeDrawable2.setStrokeColor(colorList);
                }
            }
        }
    }
}
