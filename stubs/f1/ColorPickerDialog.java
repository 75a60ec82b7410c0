// Stand-in for the unavailable colour-picker library's ColorPickerDialog (settings holder).
package f1;

import android.content.Context;
import h1.ColorSelectedListener;
import i1.ColorPickerShape;

public final class ColorPickerDialog {
    public final Context context;
    public final String title;
    public final String positiveText;
    public final String negativeText;
    public final ColorSelectedListener listener;
    public final String colorHex;
    public final ColorPickerShape shape;

    public ColorPickerDialog(Context context, String title, String positiveText, String negativeText,
            ColorSelectedListener listener, String colorHex, ColorPickerShape shape) {
        this.context = context;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
        this.colorHex = colorHex;
        this.shape = shape;
    }
}
