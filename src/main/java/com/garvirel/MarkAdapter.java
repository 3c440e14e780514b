/*
 * Lists MarkSummary rows (marks, followers, updates) with an order number, title and description; a tap on a row goes to Changed.view with its item.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.MarkSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the caller's list into its own ArrayList at construction, so later changes to that list
 * do not show until a new adapter is built. Each bind fills the order, title and description views
 * of a recycled ViewHolder and attaches a click listener that looks the item up again when tapped.
 * Without a handler set by setChangedHandler, taps do nothing.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.ViewHolder> {

    public interface Changed {
        void view(MarkSummary item);
    }

    /**
     * Owned copy of the rows; a null list passed to the constructor leaves it empty.
     */
    private List<MarkSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;
    Context thecontext;

    public MarkAdapter(Context context, List<MarkSummary> datas) {
        thecontext = context;
        mInflater = LayoutInflater.from(thecontext);
        if (datas != null) thedata.addAll(datas);
    }

    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.mark_summary_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MarkSummary item = thedata.get(position);
        // Evaluated left to right: the int sum comes first and is then turned into text, so
        // position 0 shows "1", not "01".
        holder.theOrder.setText(position + 1 + "");
        holder.theTitle.setText(item.getTitle());
        holder.theDescription.setText(item.getDescription());
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is fetched by the holder's position at tap time instead of the captured
                // item, because a holder is reused for other rows.
                MarkSummary cur = thedata.get(holder.getAdapterPosition());
                if (onChanged != null) onChanged.view(cur);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    /**
     * Holds the four views of one row, found once per inflated layout instead of on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            panel = (LinearLayout) itemView.findViewById(R.id.mark_panel);
            theOrder = (TextView) itemView.findViewById(R.id.mark_order);
            theTitle = (TextView) itemView.findViewById(R.id.mark_title);
            theDescription = (TextView) itemView.findViewById(R.id.mark_description);
        }
    }
}
