/*
 * Orders toggle-group buttons: unchecked before checked, then unpressed before pressed, then by
 * their child index in the group. Boolean.compareTo places false before true, so a sort puts
 * checked buttons, and then pressed ones, last.
 */
package app.button;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonOrderComparator implements Comparator {
    public final MaterialButtonToggleGroup toggleGroup;

    public ButtonOrderComparator(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this.toggleGroup = materialButtonToggleGroup;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        MaterialButton materialButton = (MaterialButton) obj;
        MaterialButton materialButton2 = (MaterialButton) obj2;
        int compareTo = Boolean.valueOf(materialButton.isChecked()).compareTo(Boolean.valueOf(materialButton2.isChecked()));
        if (compareTo != 0) {
            return compareTo;
        }
        int compareTo2 = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
        ViewGroup group = this.toggleGroup;
        // Example: two unchecked, unpressed buttons at indexes 3 and 1 compare as positive, so the
        // button at index 1 sorts first.
        return compareTo2 != 0 ? compareTo2 : Integer.valueOf(group.indexOfChild(materialButton)).compareTo(Integer.valueOf(group.indexOfChild(materialButton2)));
    }
}
