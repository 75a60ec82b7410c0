// Stand-in for the unavailable colour-picker library's recent-colours adapter:
// one solid square swatch per "#RRGGBB" colour; a tap goes to the binder.
package g1;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import f1.RecentColorBinder;
import i1.ColorPickerShape;
import java.util.List;

public final class RecentColorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> colors;
    public ColorPickerShape d;
    public RecentColorBinder e;

    public RecentColorsAdapter(List<String> colors) {
        this.colors = colors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int size = Math.round(36 * density);
        int margin = Math.round(4 * density);
        // Taken from the layout manager, whose own kind of params it checks for.
        RecyclerView.LayoutParams params = ((RecyclerView) parent).getLayoutManager().generateDefaultLayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        return new RecyclerView.ViewHolder(swatch) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int color = Color.parseColor(colors.get(position));
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(v -> {
            if (e != null) e.onColorPicked(color);
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
