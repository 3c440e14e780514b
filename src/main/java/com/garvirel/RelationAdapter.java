/*
 * Lists RelationSummary rows (the user's conversations in MyTalkActivity) with their unread
 * message counts; a tap on a row goes to Changed.view with its item and the tapped view.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirel.core.model.RelationSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses MemberAdapter.ViewHolder and the member_summary_item layout, so conversation rows look
 * like member rows, with the order slot holding the unread count.
 */
public class RelationAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {

    public interface Changed {
        void view(RelationSummary item, View clickView);
    }

    /**
     * Its own list filled from the constructor argument; a null argument gives an empty list.
     */
    private List<RelationSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;

    public RelationAdapter(Context context, List<RelationSummary> datas) {
        mInflater = LayoutInflater.from(context);
        if (datas != null) thedata.addAll(datas);
    }

    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public MemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberAdapter.ViewHolder(mInflater.inflate(R.layout.member_summary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MemberAdapter.ViewHolder holder, int position) {
        final RelationSummary item = thedata.get(position);
        // Counts above zero are shown as text, e.g. 3 shows "3"; zero or less leaves the slot
        // blank.
        holder.theOrder.setText(item.getMessage_num() > 0 ? item.getMessage_num() + "" : "");
        holder.theTitle.setText(item.getTitle());
        holder.theDescription.setText(item.getDescription());
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read by getAdapterPosition at tap time rather than by the bound
                // position; with no handler set, the tap is ignored.
                if (onChanged != null) onChanged.view(thedata.get(holder.getAdapterPosition()), view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }
}
