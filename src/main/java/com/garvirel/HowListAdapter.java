/*
 * Lists one level of the how tree in ConfirmHow. A tap on a how that has children goes to
 * Changed.itemGetChildren; a tap on any other how, or on the "选择" button of a selectable parent,
 * goes to Changed.itemSelected.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirel.core.model.How;
import com.garvirel.core.util.StringUtil;

import java.util.List;

/**
 * Rows reuse TreeAdapter.ViewHolder with the tree_item layout, including its next arrow and select
 * button.
 */
public class HowListAdapter extends RecyclerView.Adapter<TreeAdapter.ViewHolder> {

    public interface Changed {
        void itemSelected(How how);
        void itemGetChildren(How how);
    }

    private LayoutInflater mInflater;
    private List<How> thedata;
    private Changed onChanged;

    public HowListAdapter(Context c, List<How> d) {
        mInflater = LayoutInflater.from(c);
        // The caller's list is held directly, not copied, so its contents at bind time are what
        // appear.
        thedata = d;
    }

    public void setChangedHandler(Changed _onChanged) {
        // Both click listeners call the handler without checking for null, so it must be set
        // before the user can tap a row.
        this.onChanged = _onChanged;
    }

    @Override
    public TreeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TreeAdapter.ViewHolder(mInflater.inflate(R.layout.tree_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TreeAdapter.ViewHolder holder, int position) {
        final How how = thedata.get(position);
        holder.thetitle.setText(how.getName());
        holder.thedescription.setText(how.getDescription());
        // The description line is hidden when it is null or empty, so a how without one takes a
        // single line.
        holder.thedescription.setVisibility(StringUtil.notNullOrEmpty(how.getDescription()) ? View.VISIBLE : View.GONE);
        // This list never shows the tree item's image.
        holder.theimage.setVisibility(View.GONE);
        // A how counts as a parent only when getChilds is non-null and above zero. For example,
        // childs 3 shows the next arrow, while null or 0 makes it a leaf.
        final boolean parent = how.getChilds() != null && how.getChilds() > 0;
        holder.thenext.setVisibility(parent ? View.VISIBLE : View.GONE);
        // The select button appears only on a parent whose selectable flag is TRUE.
        // Boolean.TRUE.equals treats a null flag as false.
        holder.theselect.setVisibility(parent && Boolean.TRUE.equals(how.getSelectable()) ? View.VISIBLE : View.GONE);
        holder.thepanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a parent row always drills down, even when the parent is selectable, so
                // the select button is the only way to pick a parent.
                if (parent) {
                    onChanged.itemGetChildren(how);
                } else {
                    onChanged.itemSelected(how);
                }
            }
        });
        // The listener is set on every row but can only be reached where the button is visible,
        // meaning on selectable parents.
        holder.theselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChanged.itemSelected(how);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }
}
