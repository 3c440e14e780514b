/*
 * Lists CommentSummary rows (comments the user wrote or received) with the commenter, title, text and rate; a tap on a row goes to Changed.view with its item.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.CommentSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the adapter's own list, filled once in the constructor. Later changes to the
 * caller's list are not shown, and no method here replaces the rows.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    public interface Changed {
        void view(CommentSummary item);
    }

    private List<CommentSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;
    Context thecontext;

    public CommentAdapter(Context context, List<CommentSummary> datas) {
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
        View v = mInflater.inflate(R.layout.my_comment_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CommentSummary item = thedata.get(position);
        // The expression is evaluated left to right: the int sum comes first, then the string
        // join. Position 0 therefore shows "1", not "01".
        holder.theOrder.setText(position + 1 + "");
        // The commenter's name and the title are joined by a full-width colon, for example a name
        // "A" and title "B" give "A：B".
        holder.theTitle.setText(item.getDisplayname() + "：" + item.getTitle());
        // The rate follows the text in parentheses after two spaces, for example text "ok" with
        // rate 5 shows "ok  (5)".
        holder.theDescription.setText(item.getDescription() + "  (" + item.getRate() + ")");
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up from the holder's adapter position at tap time rather than
                // from the position captured at bind time.
                CommentSummary cur = thedata.get(holder.getAdapterPosition());
                // Taps do nothing until setChangedHandler has supplied a handler.
                if (onChanged != null) onChanged.view(cur);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    /**
     * Caches the four views of my_comment_item so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            panel = (LinearLayout) itemView.findViewById(R.id.mycomment_panel);
            theOrder = (TextView) itemView.findViewById(R.id.mycomment_order);
            theTitle = (TextView) itemView.findViewById(R.id.mycomment_title);
            theDescription = (TextView) itemView.findViewById(R.id.mycomment_description);
        }
    }
}
