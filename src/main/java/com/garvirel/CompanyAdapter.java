/*
 * Lists CompanySummary rows (organisations found by FilterCompany); a tap on a row goes to
 * Changed.view with its item.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirel.core.model.CompanySummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows reuse MemberAdapter.ViewHolder with the member_summary_item layout, so that layout must
 * hold every view id that ViewHolder looks up.
 */
public class CompanyAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {

    public interface Changed {
        void view(CompanySummary item);
    }

    private List<CompanySummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;

    /**
     * The context is used only for the inflater and is not kept. A null list gives no rows.
     */
    public CompanyAdapter(Context context, List<CompanySummary> datas) {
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
        final CompanySummary item = thedata.get(position);
        // Row numbers start at 1: position 0 shows "1".
        holder.theOrder.setText(position + 1 + "");
        holder.theTitle.setText(item.getTitle());
        holder.theDescription.setText(item.getDescription());
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item comes from the holder's position at tap time. Without a handler, the
                // tap is ignored.
                if (onChanged != null) onChanged.view(thedata.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }
}
