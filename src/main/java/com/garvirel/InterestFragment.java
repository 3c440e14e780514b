/*
 * Interests tab of MainActivity: the signed-in user's interests (AccountService.getMyInterest),
 * loaded by page. loadData(0) reloads from the start; scrolling to the bottom of the list asks for
 * the next page with the number of rows already shown, scrolling to the top reloads.
 */
package com.garvirel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.GetMyInterestResponse;
import com.garvirel.core.model.InterestSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class InterestFragment extends Fragment {
    /**
     * items tracks the summaries rendered, and its size is the next page's offset. nomore keeps
     * the end-of-list row from being added twice. loading blocks overlapping requests.
     */
    private OnInterestFragmentInteractionListener mListener;
    private View theview;
    private InterestScrollview contentArea;
    private View emptyArea;
    private TextView toploading;
    private TextView bottomloading;
    private LinearLayout itemList;
    private List<InterestSummary> items = new ArrayList<InterestSummary>();
    private boolean nomore = false;
    private Boolean loading = false;

    public InterestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theview = inflater.inflate(R.layout.fragment_interest, container, false);
        contentArea = theview.findViewById(R.id.content_area);
        contentArea.setChangedHandler(new InterestScrollview.Changed() {
            @Override
            public void Changed(String where) {
                // Scrolling to the bottom asks for rows after the ones already loaded, for example
                // 20 loaded rows request offset 20. Scrolling to the top reloads from 0.
                if (where.equals("bottom"))
                    loadData(items.size());
                if (where.equals("top"))
                    loadData(0);
            }
        });
        emptyArea = theview.findViewById(R.id.interest_empty_area);
        toploading = theview.findViewById(R.id.interest_top_loading);
        bottomloading = theview.findViewById(R.id.interest_bottom_loading);
        itemList = theview.findViewById(R.id.items);
        // The first load runs only for a signed-in user. Otherwise the list waits for an outside
        // call to loadData.
        if (WoyaoooApplication.hasLogin) {
            loadData(0);
        }
        return theview;
    }

    /**
     * An offset of 0 clears the rows shown and starts again.
     */
    public void loadData(final int offset) {
        // Calls are ignored while a request is running, or before onCreateView has created the
        // views that this method and onPostExecute use.
        if (loading || theview == null)
            return;
        loading = true;
        // A reload shows the top indicator and a next-page load shows the bottom one, never both.
        toploading.setVisibility(offset == 0 ? View.VISIBLE : View.GONE);
        bottomloading.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
        new AsyncTask<Void, Void, GetMyInterestResponse>() {
            @Override
            protected GetMyInterestResponse doInBackground(Void... params) {
                Call<GetMyInterestResponse> call = ServiceFactory.get(AccountService.class).getMyInterest(WoyaoooApplication.userId, offset);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GetMyInterestResponse response) {
                // The flag and both indicators are reset whatever the outcome, so the next scroll
                // can request again.
                loading = false;
                toploading.setVisibility(View.GONE);
                bottomloading.setVisibility(View.GONE);
                if (response != null && response.isSuccess() && response.getContent() != null) {
                    // The old rows are cleared only when the reload's reply arrives, so they stay
                    // visible during the request and remain if it fails.
                    if (offset == 0) {
                        items.clear();
                        itemList.removeAllViews();
                        nomore = false;
                    }
                    render(response.getContent());
                }
            }

            @Override
            protected void onCancelled() {
                loading = false;
                toploading.setVisibility(View.GONE);
                bottomloading.setVisibility(View.GONE);
            }
        }.execute((Void) null);
    }

    private void render(List<InterestSummary> page) {
        // An empty first page with nothing loaded before swaps the list for the empty area.
        if (page.size() == 0 && items.size() == 0) {
            contentArea.setVisibility(View.GONE);
            emptyArea.setVisibility(View.VISIBLE);
            return;
        }
        emptyArea.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
        // An empty later page appends the end-of-list row once. nomore stops repeated bottom
        // scrolls from adding it again until a reload clears it.
        if (page.size() == 0) {
            if (!nomore) {
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.summary_item, null);
                ((TextView) itemView.findViewById(R.id.summary_text)).setText("没有更多了");
                itemList.addView(itemView);
                nomore = true;
            }
            return;
        }
        // Every summary gets a freshly inflated view appended to itemList, so rows accumulate and
        // are never recycled.
        for (InterestSummary curData : page) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.interest_item, null);
            ((TextView) itemView.findViewById(R.id.interest_title)).setText(curData.getTitle());
            ((TextView) itemView.findViewById(R.id.interest_description)).setText(curData.getDescription());
            ((TextView) itemView.findViewById(R.id.interest_author)).setText(
                    (curData.getDisplayname() == null ? "" : curData.getDisplayname()) + "  " + (curData.getCreated() == null ? "" : curData.getCreated()));
            itemList.addView(itemView);
        }
        // Summaries are added after their views, so items.size() counts data rows only and never
        // the end-of-list row.
        items.addAll(page);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws.
        if (context instanceof OnInterestFragmentInteractionListener) {
            mListener = (OnInterestFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnInterestFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach so the fragment holds no reference to a host it has
        // left.
        mListener = null;
    }

    public interface OnInterestFragmentInteractionListener {
        void onMessage(Integer count, String type);
        void onInterestFragmentInteraction(Uri uri);
    }
}
