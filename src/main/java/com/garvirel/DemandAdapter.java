/*
 * Lists the user's DemandSummary rows (my demands, business tab); a tap on a row goes to Changed.view with the demand id and the row view.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.DemandSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the adapter's own list, filled once in the constructor. The handler receives only
 * the demand id and the tapped view, not the whole summary.
 */
public class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.ViewHolder> {

    public interface Changed {
        void view(Integer id, View v);
    }

    private List<DemandSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;
    Context thecontext;

    public DemandAdapter(Context context, List<DemandSummary> datas) {
        thecontext = context;
        mInflater = LayoutInflater.from(thecontext);
        // A null list gives an adapter with no rows.
        if (datas != null) thedata.addAll(datas);
    }

    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.demand_summary_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DemandSummary item = thedata.get(position);
        holder.theOrder.setText(position + 1 + "");
        holder.theTitle.setText(item.getTitle());
        // The id is shown with a leading "#", for example id 42 shows "#42".
        holder.theDescription.setText("#" + item.getId());
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary is looked up from the holder's position at tap time.
                DemandSummary cur = thedata.get(holder.getAdapterPosition());
                // The view passed along is the row's panel that received the tap. Nothing is sent
                // when no handler is set.
                if (onChanged != null) onChanged.view(cur.getId(), view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    /**
     * Caches the four views of demand_summary_item so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            panel = (LinearLayout) itemView.findViewById(R.id.demand_panel);
            theOrder = (TextView) itemView.findViewById(R.id.demand_order);
            theTitle = (TextView) itemView.findViewById(R.id.demand_title);
            theDescription = (TextView) itemView.findViewById(R.id.demand_description);
        }
    }
}
