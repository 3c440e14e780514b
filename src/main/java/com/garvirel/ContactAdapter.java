/*
 * A RecyclerView adapter that shows numbered contacts, each with a checkbox, and keeps the checked
 * state on the ContactSummary objects themselves. onBindViewHolder fills a row and sets the
 * checkbox from the model while the changing flag is raised. It then installs a listener that
 * writes a user's toggle back to the model and reports the new selected count through the Changed
 * handler. getSelection collects the checked contacts as "title#description" strings and joins
 * them with Common.listToString.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.ContactSummary;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.util.Common;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Entries are copied into the adapter's own list, so later changes to the caller's list are
     * not seen here. The ContactSummary objects are shared, though, so setSelected changes show
     * through them.
     */
    private List<ContactSummary> thedata = new ArrayList<>();
    /**
     * Must be set through setChangedHandler before any checkbox is toggled, because the listener
     * calls it without a null check.
     */
    private Changed onChanged;
    /**
     * True only around the programmatic setChecked in onBindViewHolder, so the listener can ignore
     * that change.
     */
    private Boolean changing = false;
    Context thecontext; //obtain in Constructor
    private LayoutInflater mInflater;

    public ContactAdapter(Context ctx, List<ContactSummary> newDataSet) {
        thecontext = ctx;
        mInflater = LayoutInflater.from(thecontext);
        thedata.addAll(newDataSet);
    }

    public void setChangedHandler(Changed ch) {
        onChanged = ch;
    }


    /**
     * Entries follow list order, and unselected contacts are only logged. For example, checked
     * contacts titled "A" and "B" with descriptions "x" and "y" become "A#x" and "B#y" before
     * joining.
     */
    public String getSelection() {

        ArrayList<String> result = new ArrayList<>();
        for (ContactSummary contact : thedata) {
            if (contact.getSelected()) {
                result.add(contact.getTitle() + "#" + contact.getDescription());
            }
            else {
                Log.i("woyaooo",contact.getTitle());
            }
        }


        return Common.listToString(result);
    }

    /**
     * Only selectionChanged is called by this adapter.
     */
    public interface Changed {
        public void selectionChanged(Integer selectedCount);
        public void view(UserSummary item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and parent only
        // supplies layout params.
        View v = mInflater.inflate(R.layout.invite_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position

        final ContactSummary item = thedata.get(position);
        // - replace the contents of the view with that element
        holder.theOrder.setText("" + (position+1));

        // A recycled holder still carries the listener from its previous binding. Without this
        // flag, setChecked would fire that listener and write the new value into the model at
        // holder.getAdapterPosition().
        changing = true;
        holder.theCheck.setChecked(item.getSelected());
        changing = false;

        holder.theTitle.setText(item.getTitle());
        holder.theDescription.setText(item.getDescription());

        holder.theCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!changing) {
                    // The position is read when the click happens rather than the bound position,
                    // because the row may have moved since it was bound.
                    thedata.get(holder.getAdapterPosition()).setSelected(b);

                    // Every toggle rescans the whole list, and only the size of the result is
                    // reported, not the strings.
                    ArrayList<String> result = new ArrayList<>();
                    for (ContactSummary contact : thedata) {
                        if (contact.getSelected()) {
                            result.add(contact.getTitle() + "#" + contact.getDescription());
                        } else {
                            Log.i("woyaooo", contact.getTitle());
                        }
                    }
                    onChanged.selectionChanged(result.size());
                }
            }
        });
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout thePanel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;
        public CheckBox theCheck;
        public Button inviteBtn;

        public ViewHolder(View v) {
            super(v);

            thePanel = (LinearLayout)v.findViewById(R.id.id_contact_panel);
            theOrder = (TextView) v.findViewById(R.id.contact_order);
            theTitle = (TextView) v.findViewById(R.id.contact_title);
            theDescription = (TextView) v.findViewById(R.id.contact_desc);
            theCheck = (CheckBox) v.findViewById(R.id.contact_checkbox);
            inviteBtn = (Button)v.findViewById(R.id.id_invite_one);
        }
    }


    @Override
    public int getItemCount() {
        return thedata.size();
    }
}
