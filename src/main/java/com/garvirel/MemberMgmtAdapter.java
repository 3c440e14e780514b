/*
 * Lists MemberMgmtSummary rows (the members of the user's organisation in OrgActivity, each by
 * name and title, marked as member or applying); a tap on a row goes to Changed.view with its
 * item, a long tap to Changed.edit.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirel.core.model.MemberMgmtSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses MemberAdapter.ViewHolder and the member_summary_item layout, so member-management rows
 * are laid out like membership rows. The caller's list is copied when the adapter is built. Each
 * bind attaches two listeners that look the row up again from the holder's current position. A
 * short tap and a long tap go to different handler methods, and both are ignored until
 * setChangedHandler has been called.
 */
public class MemberMgmtAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {

    public interface Changed {
        void view(MemberMgmtSummary item);
        void edit(MemberMgmtSummary item);
    }

    /**
     * Owned copy; a null list gives an empty adapter.
     */
    private List<MemberMgmtSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;

    public MemberMgmtAdapter(Context context, List<MemberMgmtSummary> datas) {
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
        final MemberMgmtSummary item = thedata.get(position);
        holder.theOrder.setText(position + 1 + "");
        // Name and title are joined with one space, for example "A" and "B" give "A B".
        holder.theTitle.setText(item.getDisplayname() + " " + item.getTitle());
        // Only the exact status string "apply" shows as applying; any other value, including null,
        // shows as a member.
        holder.theDescription.setText("apply".equals(item.getStatus()) ? "申请中" : "成员");
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onChanged != null) onChanged.view(thedata.get(holder.getAdapterPosition()));
            }
        });
        holder.panel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onChanged != null) onChanged.edit(thedata.get(holder.getAdapterPosition()));
                // Returning true consumes the long press, so the short-tap listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }
}
