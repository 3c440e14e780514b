/*
 * Lists Tags as single-choice text items. The selected tag is drawn in colorAccent and the rest in
 * colorPrimaryDark. lastPos and lastTxt remember the current selection, so a tap can clear it,
 * mark the tapped tag and report that tag through the Changed handler. The Tag objects are changed
 * in place, in the list passed to the constructor.
 */
package com.garvirel;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirel.core.model.Tag;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView thetitle;
        public CircleImageView theimage;
        public ViewHolder(View itemView) {
            super(itemView);
            thetitle = (TextView)itemView.findViewById(R.id.tag_title);
        }

    }

    private LayoutInflater mInflater;
    private List<Tag> thedata = new ArrayList<>();
    Context thecontext;
    Resources resources;
    private Changed onChanged;
    private TextView lastTxt = null;
    /**
     * Starts at 0, so until a selected tag is bound, the first tag is treated as the previous
     * selection (and is cleared again on the first tap, which costs nothing when it is unselected).
     */
    private Integer lastPos = 0;

    public TagAdapter(Context c,Resources res,List<Tag> d)
    {
        mInflater = LayoutInflater.from(c);
        this.thecontext= c;
        this.resources = res;
        this.thedata = d;
    }

    public interface Changed{
        void itemSelected(final Tag n );
    }
    public void setChangedHandler(final Changed _onChanged)
    {
        this.onChanged  = _onChanged;
    }

    @Override
    public TagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tag_item,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.thetitle.setText(this.thedata.get(position).getTitle());

        if (this.thedata.get(position).getSelected()) {
            holder.thetitle.setTextColor(resources.getColor(R.color.colorAccent));
            // Binding a selected tag records its text view and position so a later tap can clear
            // them.
            this.lastTxt = holder.thetitle;
            this.lastPos = position;
        }else {
            holder.thetitle.setTextColor(resources.getColor(R.color.colorPrimaryDark));
        }
        holder.thetitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastPos is an Integer that is unboxed here, so this compares values. Tapping the
                // already selected tag does nothing and sends no notification; the first tag of a
                // list with none selected can still be picked.
                if(lastPos == position && thedata.get(position).getSelected())return;

                // For example, with tag 2 selected, tapping tag 5 marks tag 2 unselected and
                // recolors it colorPrimaryDark. It then marks tag 5 selected, colors the tapped
                // view colorAccent and reports tag 5.
                Tag n = thedata.get(lastPos);
                n.setSelected(false);
                thedata.set(lastPos,n);
                if (lastTxt != null )lastTxt.setTextColor(resources.getColor(R.color.colorPrimaryDark));

                lastPos = position;
                n = thedata.get(position);
                n.setSelected(true);
                thedata.set(position,n);

                lastTxt = (TextView)v;
                lastTxt.setTextColor(resources.getColor(R.color.colorAccent));
                // onChanged must be set before the first tap on an unselected tag.
                onChanged.itemSelected(thedata.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.thedata.size();
    }
}
