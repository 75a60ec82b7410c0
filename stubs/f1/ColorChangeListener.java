// Stand-in for the unavailable colour-picker library's colour-change listener:
// tints the preview card with the picked colour.
package f1;

import com.google.android.material.card.MaterialCardView;

public final class ColorChangeListener {
    private final MaterialCardView preview;

    public ColorChangeListener(MaterialCardView preview) {
        this.preview = preview;
    }

    public void onColorChanged(int color) {
        preview.setCardBackgroundColor(color);
    }
}
