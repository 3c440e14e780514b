/*
 * Shows UserSummary rows with a 1-based order number, title, description, optional thumbnail and a
 * checkbox, and lets the user toggle each row's selected flag. A tap on either the checkbox or the
 * row panel flips the flag on the item and sets the checkbox to the item's new value. It then
 * passes the item to Changed.view, so the model, not the checkbox's own click toggle, decides what
 * is shown.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/*
 * 用户
 */
public class UserSelectAdapter extends RecyclerView.Adapter<UserSelectAdapter.ViewHolder> {
    /**
     * Single callback, fired after each toggle with the changed item.
     */
    public interface Changed {
        void view(UserSummary item);
    }
    /**
     * Holds the same UserSummary objects as the caller's list, so setSelected changes made here
     * are visible wherever those objects are held.
     */
    private List<UserSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;

    Context thecontext;


    public UserSelectAdapter(Context context,List<UserSummary> datas) {
        thecontext=context;
        mInflater = LayoutInflater.from(thecontext);

        thedata.addAll(datas);
    }
    /**
     * Must be set before any tap, since both listeners call onChanged.view without a null check.
     */
    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.user_select_item,parent,false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserSummary curData=thedata.get(position);
        // Integer addition happens first, so position 2 shows "3".
        holder.theOrder.setText(position+1+"");
        holder.theTitle.setText(curData.getTitle());
        holder.theDescription.setText(curData.getDescription());
        // A recycled holder shows this item's flag, not the previous item's check.
        holder.theCheck.setChecked(curData.getSelected());



        String snailview=curData.getSnailview();
        // Null or empty thumbnail URLs skip Picasso: a pending load for the holder is dropped and
        // the default picture shown.
        if (StringUtil.notNullOrEmpty(snailview)){
            Picasso.with(thecontext).load(snailview).into(holder.snailview);
        }else{
            Picasso.with(thecontext).cancelRequest(holder.snailview);
            holder.snailview.setImageResource(R.drawable.no_avartar);
        }
        holder.theCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSummary item = thedata.get(holder.getAdapterPosition());
                // Flips the flag, for example false to true, on the item found by the holder's
                // current position.
                item.setSelected(!curData.getSelected());
                // The CheckBox has already toggled itself on click; this forces it to the model's
                // value so the two stay in step.
                holder.theCheck.setChecked(curData.getSelected());
                onChanged.view(item);
            }
        });
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSummary item = thedata.get(holder.getAdapterPosition());
                // Same toggle as the checkbox listener, so a tap anywhere on the row flips the
                // selection.
                item.setSelected(!curData.getSelected());
                holder.theCheck.setChecked(curData.getSelected());
                onChanged.view(item);
            }
        });
    }



    @Override
    public int getItemCount() {
        return thedata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;
        public CircleImageView snailview;
        public CheckBox theCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            panel=(LinearLayout) itemView.findViewById(R.id.id_panel);
            theOrder=(TextView)itemView.findViewById(R.id.user_order);
            theTitle=(TextView)itemView.findViewById(R.id.user_title);
            theDescription=(TextView)itemView.findViewById(R.id.user_description);
            snailview=(CircleImageView) itemView.findViewById(R.id.user_snailview);
            theCheck=(CheckBox)itemView.findViewById(R.id.user_checkbox);

        }
    }

}
