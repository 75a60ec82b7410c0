// Stand-in for the unavailable colour-picker library's recent-colour tap handler:
// hands a tapped recent colour to the picker and the preview card.
package f1;

import com.github.dhaval2404.colorpicker.ColorPickerView;
import com.google.android.material.card.MaterialCardView;

public final class RecentColorBinder {
    private final ColorPickerView picker;
    private final MaterialCardView preview;

    public RecentColorBinder(ColorPickerView picker, MaterialCardView preview) {
        this.picker = picker;
        this.preview = preview;
    }

    public void onColorPicked(int color) {
        picker.setColor(color);
        preview.setCardBackgroundColor(color);
    }
}
