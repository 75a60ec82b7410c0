// Stand-in for the unavailable colour-picker library's positive-button listener:
// remembers the picked colour and reports it as "#RRGGBB".
package f1;

import android.content.DialogInterface;
import com.github.dhaval2404.colorpicker.ColorPickerView;
import j1.RecentColorsStore;

public final class ColorDialogButtonListener implements DialogInterface.OnClickListener {
    private final ColorPickerView picker;
    private final ColorPickerDialog dialog;
    private final RecentColorsStore store;

    public ColorDialogButtonListener(ColorPickerView picker, ColorPickerDialog dialog, RecentColorsStore store) {
        this.picker = picker;
        this.dialog = dialog;
        this.store = store;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int color = picker.getColor();
        String hex = String.format("#%06X", color & 0xFFFFFF);
        store.add(hex);
        dialog.listener.a(hex, color);
    }
}
