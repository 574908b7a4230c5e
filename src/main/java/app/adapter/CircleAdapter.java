/*
 * Shows circle names from shown and narrows them with CircleFilter. performFiltering matches the
 * trimmed, lowercased text against every circle in the full list. publishResults then swaps shown
 * and redraws, or restores the full list when the text is blank. getItem reads shown, so a
 * position always refers to the filtered rows currently on screen.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.Code;
import in.evletix.R;

/**
 * Circles of the circle sheet, filtered by name as the agent types.
 */
public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder> {

    public Context context;
    public ArrayList<Code> circles;
    /**
     * Either the circles list itself or the latest filter result; binding, counting and getItem
     * all read from it.
     */
    public ArrayList<Code> shown;

    public CircleAdapter(Context context, ArrayList<Code> circles) {
        this.context = context;
        this.circles = circles;
        this.shown = circles;
    }

    /**
     * Callers must resolve taps through this method rather than circles, because positions index
     * the filtered list.
     */
    public Code getItem(int position) {
        return shown.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_bottom_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameText.setText(getItem(position).message);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_rv_bottom_sheet_item);
        }
    }

    /** Keeps the circles whose name contains the typed text; blank text shows them all. */
    public class CircleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            ArrayList<Code> matches = new ArrayList<>();
            for (Code circle : circles) {
                // The typed text is trimmed and lowercased for each circle, so " del " keeps a
                // circle named "Delhi".
                if (circle.message.toLowerCase().contains(text.toString().trim().toLowerCase())) matches.add(circle);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            // Blank text restores the original circles list rather than the all-matching copy, so
            // shown goes back to being the same object as circles.
            shown = text.toString().trim().isEmpty() ? circles : (ArrayList<Code>) results.values;
            notifyDataSetChanged();
        }
    }
}
