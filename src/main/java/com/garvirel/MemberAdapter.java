/*
 * Lists MemberSummary rows (the user's organisation memberships); a tap on a row goes to Changed.view with its item.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.MemberSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds rows for the user's memberships the same way MarkAdapter does: the caller's list is
 * copied at construction, rows are numbered from 1, and a tap resolves the item from the holder's
 * current position before calling the handler. Instead of a description, the third column shows
 * the member id prefixed with "#". The ViewHolder declared here is also used by MemberMgmtAdapter.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {

    public interface Changed {
        void view(MemberSummary item);
    }

    /**
     * Owned copy of the rows, empty when the constructor is given null.
     */
    private List<MemberSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;
    Context thecontext;

    public MemberAdapter(Context context, List<MemberSummary> datas) {
        thecontext = context;
        mInflater = LayoutInflater.from(thecontext);
        if (datas != null) thedata.addAll(datas);
    }

    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.member_summary_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MemberSummary item = thedata.get(position);
        // Integer addition happens before the string concatenation, so position 2 shows "3".
        holder.theOrder.setText(position + 1 + "");
        holder.theTitle.setText(item.getTitle());
        // For example, a member with id 12 shows "#12".
        holder.theDescription.setText("#" + item.getId());
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberSummary cur = thedata.get(holder.getAdapterPosition());
                // Without a handler set, the tap is ignored.
                if (onChanged != null) onChanged.view(cur);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    /**
     * MemberMgmtAdapter creates this holder type too, so changing these view ids or the
     * member_summary_item layout affects both lists.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            panel = (LinearLayout) itemView.findViewById(R.id.member_panel);
            theOrder = (TextView) itemView.findViewById(R.id.member_order);
            theTitle = (TextView) itemView.findViewById(R.id.member_title);
            theDescription = (TextView) itemView.findViewById(R.id.member_description);
        }
    }
}
