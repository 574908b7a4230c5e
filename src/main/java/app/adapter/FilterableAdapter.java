/*
 * Shows operator names from shown and narrows them with ItemFilter. ItemFilter is a static nested
 * class that receives the adapter explicitly, reads its full operators list, and writes back to
 * its shown field. Blank text restores the full list; otherwise the matches built in
 * performFiltering replace shown before a redraw. getItem reads shown, so positions refer to the
 * rows currently on screen.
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

import app.data.model.Message2;
import in.evletix.R;

/**
 * Operators of the operator sheet, filtered by name as the agent types.
 */
public class FilterableAdapter extends RecyclerView.Adapter<FilterableAdapter.ViewHolder> {

    public Context context;
    public ArrayList<Message2> operators;
    /**
     * Either the operators list itself or the latest filter result; binding, counting and getItem
     * all read from it.
     */
    public ArrayList<Message2> shown;

    public FilterableAdapter(Context context, ArrayList<Message2> operators) {
        this.context = context;
        this.operators = operators;
        this.shown = operators;
    }

    /**
     * Callers must resolve taps through this method, because positions index the filtered rows,
     * not operators.
     */
    public Message2 getItem(int position) {
        return shown.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_bottom_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameText.setText(getItem(position).text);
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

    /** Keeps the operators whose name contains the typed text; blank text shows them all. */
    public static class ItemFilter extends Filter {
        /**
         * Being static, the filter cannot reach an adapter implicitly, so the adapter must be
         * passed in; it is the one whose lists are read and replaced.
         */
        public final FilterableAdapter adapter;

        public ItemFilter(FilterableAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            ArrayList<Message2> matches = new ArrayList<>();
            for (Message2 operator : adapter.operators) {
                // The typed text is trimmed and lowercased for each operator, so " jio " keeps an
                // operator whose text contains "Jio".
                if (operator.text.toLowerCase().contains(text.toString().trim().toLowerCase())) matches.add(operator);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            // Blank text restores operators itself rather than the all-matching copy. The adapter
            // is then notified through this reference, since the filter is not an inner class.
            adapter.shown = text.toString().trim().isEmpty() ? adapter.operators : (ArrayList<Message2>) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
