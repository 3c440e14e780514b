/*
 * Lists the subject tags of a move as multiple-choice text items: a tap toggles a tag, selected
 * tags are drawn in colorAccent and the rest in colorPrimaryDark. getSelected() gives the ids of
 * the selected tags joined by commas ("" when none is selected).
 */
package com.garvirel;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirel.core.model.MyTag;
import com.garvirel.core.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list itself rather than a copy, and a tap flips the selected flag on the
 * MyTag object in place. Both getSelected and the caller therefore see the current choice without
 * any callback. Only the tapped view is repainted, without notifying the adapter.
 */
public class MyTagAdapter extends RecyclerView.Adapter<MyTagAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView thetitle;
        public ViewHolder(View itemView) {
            super(itemView);
            thetitle = (TextView) itemView.findViewById(R.id.tag_title);
        }
    }

    private LayoutInflater mInflater;
    /**
     * Shared with the caller; selection state lives on these objects, not in the adapter.
     */
    private List<MyTag> thedata;
    Resources resources;

    public MyTagAdapter(Context c, Resources res, List<MyTag> d) {
        mInflater = LayoutInflater.from(c);
        this.resources = res;
        this.thedata = d;
    }

    /**
     * Ids are collected in list order, so the result follows the order of the rows, not the order
     * of the taps.
     */
    public String getSelected() {
        List<String> ids = new ArrayList<String>();
        for (MyTag t : thedata) {
            if (t.getSelected()) ids.add(t.getId());
        }
        return Common.listToString(ids);
    }

    private void paint(TextView v, MyTag t) {
        v.setTextColor(resources.getColor(t.getSelected() ? R.color.colorAccent : R.color.colorPrimaryDark));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MyTag t = thedata.get(position);
        holder.thetitle.setText(t.getSubject());
        // Painting on every bind matters because a recycled view may still carry another tag's
        // colour.
        paint(holder.thetitle, t);
        holder.thetitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and only this TextView is repainted, so no rebind is needed
                // to show the change.
                t.setSelected(!t.getSelected());
                paint(holder.thetitle, t);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }
}
