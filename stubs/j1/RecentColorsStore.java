// Stand-in for the unavailable colour-picker library's recent-colours store:
// up to 10 "#RRGGBB" strings, newest first, comma-separated in SharedPreferences.
package j1;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RecentColorsStore {
    private static final String KEY = "colors";
    private static final int MAX = 10;
    private final SharedPreferences prefs;

    public RecentColorsStore(Context context) {
        prefs = context.getSharedPreferences("recent_colors", Context.MODE_PRIVATE);
    }

    public List<String> a() {
        String saved = prefs.getString(KEY, "");
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }

    public void add(String colorHex) {
        List<String> colors = a();
        colors.remove(colorHex);
        colors.add(0, colorHex);
        while (colors.size() > MAX) colors.remove(colors.size() - 1);
        prefs.edit().putString(KEY, String.join(",", colors)).apply();
    }
}
