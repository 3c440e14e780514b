/*
 * Shows the signed-in user's cooperation relations as a paged list fetched from
 * AccountService.getMyRelation, with a horizontal tag strip that filters the list and toolbar and
 * button actions that open creation screens. Signed-out users are sent to RegisterActivity
 * instead. onCreateView builds the views and, when logged in, calls loadData; its AsyncTask hands
 * the response to render, which fills the tag strip and appends numbered rows to allList while
 * relationList keeps the items already shown. Scrolling to the top reloads from offset 0 and
 * scrolling to the bottom requests the next page. onResume and onActivityResult trigger reloads
 * after other screens change the data, and the host activity must implement
 * OnCooperateFragmentInteractionListener.
 */
package com.garvirel;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.GetMyRelationResponse;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.RelationSummary;
import com.garvirel.core.model.Tag;
import com.garvirel.core.model.User;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CooperateFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Status filter sent with every relation request; it starts empty and becomes the id of the
     * tag the user picks, so later page and refresh requests keep that filter.
     */
    private String type = "";

    /**
     * Set once the "no more" footer row has been appended, so that further empty pages do not
     * append it again; cleared when a fresh load removes the row.
     */
    private boolean nomore = false;
    private String mParam1;
    private String mParam2;

    /**
     * Container for the rendered rows and splitters; its children are rebuilt on a fresh load and
     * added to on later pages.
     */
    private LinearLayout allList = null;
    /**
     * Items already rendered, in display order; its size is both the offset for the next page and
     * the starting number for row labels.
     */
    List<RelationSummary> relationList = new ArrayList<RelationSummary>();

    private RecyclerView tagList = null;
    LinearLayoutManager tagLayoutManager  = null;

    FrameLayout emptyArea;

    private Button emptyBtn;
    private Button addBtn;
    Toolbar toolbar;
    /**
     * Request codes for startActivityForResult; RELATION_CODE, ADD_PARTNER_CODE and
     * MYREGISTER_CODE are the ones matched in onActivityResult to reload the list.
     */
    private Integer RELATION_CODE = 100;
    private Integer ADD_DEMAND_CODE = 2000;
    private Integer ADD_PARTNER_CODE = 3000;
    private Integer ADD_UPDATE_CODE = 7000;
    private Integer MYREGISTER_CODE = 600;
    private Integer MY_ADDMEMBER_CODE = 5000;
    private Integer COMPLETE_CATEGORY_CODE = 55;

    private TextView toploading;
    private TextView bottomloading;
    private InterestScrollview contentArea;
    /**
     * Guards loadData so a new request is not started while one is pending; it is cleared in
     * onPostExecute and onCancelled.
     */
    private Boolean loading = false;

    private OnCooperateFragmentInteractionListener mListener;
    public UserViewModel uvm;

    private Integer addUpdateChoice = 0;
    /**
     * The pending relation request, reset to null when its result has been handled.
     */
    private AsyncTask<Void, Void, GetMyRelationResponse>  task= null;

    private TagAdapter tagAdapter;

    FrameLayout theview;

    public CooperateFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both parameters in the arguments bundle, which is kept when the fragment is
     * recreated; onCreate reads them back.
     */
    public static CooperateFragment newInstance(String param1, String param2) {
        CooperateFragment fragment = new CooperateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor instead of
        // newInstance, so the parameters stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        theview =  (FrameLayout) inflater.inflate(R.layout.fragment_cooperate, container, false);
        toolbar = theview.findViewById(R.id.toolBar);

        // Placeholder title; render replaces it with the title sent by the server after each
        // response.
        toolbar.setTitle("合作");
        toolbar.inflateMenu(R.menu.chance);
        Menu menu = toolbar.getMenu();
        if(menu != null){
            // Calls the menu's non-public setOptionalIconsVisible through reflection so overflow
            // items show their icons; on any failure the stack trace is printed and the menu still
            // works without icons.
            try{
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            // Each action that needs an account first checks the login flag and, when it is false,
            // opens RegisterActivity with MYREGISTER_CODE, whose success result reloads the
            // profile and the list.
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getItemId() == R.id.nav_search){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SearchActivity.class);
                    startActivity(intent);
                }

                if(item.getItemId() == R.id.nav_publish_demand) {
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RegisterActivity.class);
                        startActivityForResult(intent, MYREGISTER_CODE);
                        return false;
                    }
                    // AddDemand checks login again itself, so it is also safe to call from outside
                    // this listener.
                    AddDemand();
                }

                if(item.getItemId() == R.id.nav_add_member){
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RegisterActivity.class);
                        startActivityForResult(intent, MYREGISTER_CODE);
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ConfirmOrgActivity.class);
                    startActivityForResult(intent, MY_ADDMEMBER_CODE);
                }

                if(item.getItemId() == R.id.nav_add_partner) {
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RegisterActivity.class);
                        startActivityForResult(intent, MYREGISTER_CODE);
                        return false;
                    }
                    // Opens RelationActivity in creation mode; when it returns, onActivityResult
                    // reloads the list whatever the result code.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), RelationActivity.class);
                    intent.putExtra("is_new", true);
                    startActivityForResult(intent, ADD_PARTNER_CODE);
                }
                return false;
            }
        });

        contentArea = theview.findViewById(R.id.content_area);
        contentArea.setChangedHandler(new InterestScrollview.Changed(){
            // "bottom" asks for the next page using the rendered count as offset, e.g. after 20
            // rows the request starts at 20; "top" reloads from 0, which clears relationList
            // first.
            public void Changed(String action){
                if(action.equals("bottom")){
                    loadData(type, relationList.size());
                }
                if(action.equals("top")){
                    loadData(type, 0);
                }
            }
        });

        toploading = theview.findViewById(R.id.interest_top_loading);
        bottomloading = theview.findViewById(R.id.interest_bottom_loading);
        emptyArea = theview.findViewById(R.id.empty_area);

        emptyBtn = theview.findViewById(R.id.cooperate_add);
        // Login check, then RelationActivity in creation mode, the same path as the toolbar's
        // add-partner item.
        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!WoyaoooApplication.hasLogin){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(intent, MYREGISTER_CODE);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), RelationActivity.class);
                intent.putExtra("is_new", true);
                startActivityForResult(intent, ADD_PARTNER_CODE);
            }
        });

        addBtn = theview.findViewById(R.id.cooperate_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!WoyaoooApplication.hasLogin){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(intent, MYREGISTER_CODE);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), RelationActivity.class);
                intent.putExtra("is_new", true);
                startActivityForResult(intent, ADD_PARTNER_CODE);
            }
        });

        allList = theview.findViewById(R.id.items);

        tagList = theview.findViewById(R.id.id_mytags);
        tagLayoutManager  = new LinearLayoutManager(getContext());
        // Tags scroll sideways in one row; render replaces the adapter on every response.
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagList.setLayoutManager(tagLayoutManager);
        tagList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL));

        // Without login no request is sent here; the list is first filled after a successful
        // registration result.
        if(WoyaoooApplication.hasLogin) {
            loadData(type, 0);
        }

        return theview;
    }

    /**
     * Starts DemandNewActivity as a new demand marked as coming from "chance", or registration
     * when not logged in.
     */
    public void AddDemand(){
        if(!WoyaoooApplication.hasLogin){
            Intent intent = new Intent();
            intent.setClass(getContext(), RegisterActivity.class);
            startActivityForResult(intent, MYREGISTER_CODE);
        }else {
            Intent intent = new Intent();
            intent.putExtra("from", "chance");
            intent.putExtra("is_new", true);
            intent.setClass(getContext(), DemandNewActivity.class);
            startActivityForResult(intent, ADD_DEMAND_CODE);
        }
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the host activity, so this UserViewModel is the one shared with other
        // fragments of that activity; onResume depends on it having been set here.
        uvm = ViewModelProviders.of(getActivity()).get(UserViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the static login fields from preferences before any request in this resume
        // uses them.
        this.loadUserBasic();

        // The flag is reset before reloading, so one change made elsewhere causes one reload.
        if(uvm.getUser().cooperateChanged) {
            uvm.getUser().cooperateChanged = false;
            loadData(type, 0);
        }
    }

    /**
     * Passes the user's current category list, wrapped in a KeyValueList extra, to FilterCategory
     * under COMPLETE_CATEGORY_CODE.
     */
    private void modifyCategory() {
        Intent intent = new Intent();
        intent.putExtra("from", "chance");
        KeyValueList keyList = new KeyValueList();
        keyList.setContent(uvm.getUser().getCategory_list());
        intent.putExtra("category_list", keyList);
        intent.setClass(getContext(), FilterCategory.class);
        startActivityForResult(intent, COMPLETE_CATEGORY_CODE);
    }

    /**
     * Copies the saved login values from the private "login" preferences into the static fields of
     * WoyaoooApplication; missing keys give false, 0 or an empty string, and any exception is
     * ignored, leaving the previous values.
     */
    private void loadUserBasic() {
        SharedPreferences sharedPreferences = getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        try {
            WoyaoooApplication.hasLogin = sharedPreferences.getBoolean("logged", false);
            WoyaoooApplication.userId = sharedPreferences.getInt("userId", 0);
            WoyaoooApplication.displayname = sharedPreferences.getString("displayname", "");
            WoyaoooApplication.location = sharedPreferences.getString("location", "");
            WoyaoooApplication.title = sharedPreferences.getString("title", "");
            WoyaoooApplication.snailview = sharedPreferences.getString("snailview", "");
            WoyaoooApplication.demand_id = sharedPreferences.getInt("demand_id", 0);
            WoyaoooApplication.member_id = sharedPreferences.getInt("member_id", 0);
            WoyaoooApplication.message_num = sharedPreferences.getInt("message_num", 0);
        }catch (Exception e){

        }
    }

    /**
     * status is the filter; offset 0 is a fresh load that shows the top
     * spinner and restarts the list, and any other offset shows the bottom spinner and appends.
     */
    public void loadData(String status, Integer offset){
        if(loading) return;

        loading = true;

        if(offset == 0){
            this.toploading.setVisibility(View.VISIBLE);
            this.bottomloading.setVisibility(View.GONE);
        }else{
            this.toploading.setVisibility(View.GONE);
            this.bottomloading.setVisibility(View.VISIBLE);
        }

        if(task!=null){
            return;
        }

        if(offset == 0){
            // Emptying the list before the request means render sees size 0, removes the old rows
            // and numbers the new ones from 1.
            this.relationList.clear();
        }

        task = new AsyncTask<Void, Void, GetMyRelationResponse>() {
            @Override
            protected GetMyRelationResponse doInBackground(Void... params) {
                // Runs the Retrofit call synchronously on the background thread; an IOException
                // returns null, and a non-successful HTTP response gives a null body too.
                Call<GetMyRelationResponse> myRelation = ServiceFactory.get(AccountService.class)
                        .getMyRelation(WoyaoooApplication.userId, status, offset);
                try {
                    return myRelation.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GetMyRelationResponse response) {
                // Runs on the main thread; a null response leaves the current rows as they are but
                // still clears the spinners and the pending task. A page asked for before a tag
                // was picked is dropped, and the list reloads with that tag.
                loading = false;
                if (response != null && status.equals(type)) {
                    render(response);
                }
                task = null;

                toploading.setVisibility(View.GONE);
                bottomloading.setVisibility(View.GONE);
                if (!status.equals(type)) {
                    loadData(type, 0);
                }
            }

            @Override
            protected void onCancelled() {
                loading = false;
                toploading.setVisibility(View.GONE);
                bottomloading.setVisibility(View.GONE);
            }
        };

        task.execute((Void) null);
    }

    /**
     * Rebuilds the tag strip, decides between the empty view and the list, then appends one
     * numbered row plus a splitter per item in this page.
     */
    private void render(GetMyRelationResponse response){
        // A condition of "noadd" hides the add button; any other value shows it.
        if(response.getCondition().equals("noadd")){
            addBtn.setVisibility(View.GONE);
        }else{
            addBtn.setVisibility(View.VISIBLE);
        }

        if(response.getContent().getStatis().size() == 0){
            tagList.setVisibility(View.GONE);
        }else{
            tagList.setVisibility(View.VISIBLE);

            // Finds the index of the first selected tag to scroll to, e.g. tags [A, B, C] with C
            // selected give 2; when none is selected the count equals the list size.
            Integer count = 0;
            for(Tag aTag : response.getContent().getStatis()){
                if(aTag.getSelected()){
                    break;
                }
                count = count + 1;
            }

            tagAdapter = new TagAdapter(getContext(), getResources(), response.getContent().getStatis());
            // Choosing a tag stores its id in type, so later pages keep the filter, then reloads
            // from offset 0.
            tagAdapter.setChangedHandler(new TagAdapter.Changed() {
                public void itemSelected(Tag tag){
                    type = tag.getId();
                    loadData(tag.getId(),0);
                }
            });
            tagList.setAdapter(tagAdapter);
            tagList.scrollToPosition(count);
        }

        // The empty view appears only when both this page and the rendered list are empty, which
        // means a fresh load that returned nothing.
        if(response.getContent().getItems().size() == 0 && relationList.size() == 0){
            emptyArea.setVisibility(View.VISIBLE);
            contentArea.setVisibility(View.GONE);
            return;
        }else{
            emptyArea.setVisibility(View.GONE);
            contentArea.setVisibility(View.VISIBLE);
        }

        // An empty page after rows are already shown means the end was reached; a single footer is
        // added and no rows follow.
        if(response.getContent().getItems().size() == 0 && nomore == false){
            LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.summary_item, null);
            TextView summary = item.findViewById(R.id.summary_text);
            summary.setText("没有更多了");
            allList.addView(item);

            nomore = true;
            return;
        }else{
            // relationList is empty here only on a fresh load, so the previous rows are removed
            // before the new ones are added, the footer with them.
            if(relationList.size() == 0){
                allList.removeAllViews();
                nomore = false;
            }
        }

        // Row numbers continue from what is already shown, e.g. 20 rendered rows and a page of 10
        // give labels 21 to 30.
        Integer thecount = relationList.size();

        for(final RelationSummary curData : response.getContent().getItems()){
            thecount = thecount + 1;

            LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.relation_item, null);
            TextView title = item.findViewById(R.id.chance_title);
            TextView subtext = item.findViewById(R.id.chance_subtext);
            LinearLayout clickArea = item.findViewById(R.id.chance_content);
            CircleImageView image = item.findViewById(R.id.chance_image);
            final Button theMsg = item.findViewById(R.id.chance_msg);
            TextView order = item.findViewById(R.id.chance_order);

            title.setText(curData.getTitle());
            // Items with "public" access get the dark grey title colour; every other value gets
            // the subtitle colour.
            if(curData.getAccess_right().equals("public")){
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDarkGrey));
            }else{
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSubTitleText));
            }
            order.setText(""+thecount);

            if(curData.getDescription().equals("")){
                subtext.setVisibility(View.GONE);
            }else{
                subtext.setVisibility(View.VISIBLE);
                subtext.setText(curData.getDescription());
            }

            // The unread-message badge is INVISIBLE rather than GONE when there are none, so it
            // still takes up its space in the row.
            if(curData.getMessage_num() > 0){
                theMsg.setVisibility(View.VISIBLE);
                theMsg.setText(""+curData.getMessage_num());
            }else{
                theMsg.setVisibility(View.INVISIBLE);
            }

            // The default avatar shows when there is no image URL and while Picasso is still
            // loading one.
            image.setImageResource(R.drawable.no_avartar);
            if(StringUtil.notNullOrEmpty(curData.getSnailview())){
                Picasso.with(getContext()).load(curData.getSnailview()).into(image);
            }

            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the count and hiding the badge before opening the detail marks the
                    // item as read right away.
                    curData.setMessage_num(0);
                    theMsg.setVisibility(View.INVISIBLE);
                    getIt(curData);
                }
            });

            allList.addView(item);

            View splitter = LayoutInflater.from(getContext()).inflate(R.layout.splitter, null);
            allList.addView(splitter);
        }

        // Added after the rows are built, so the next bottom-scroll offset equals the total number
        // of rows shown.
        relationList.addAll(response.getContent().getItems());

        toolbar.setTitle(response.getContent().getTitle());
    }

    /**
     * Opens the relation detail by id and mid under RELATION_CODE; a 666 result with "changed" set
     * reloads the list.
     */
    private void getIt(RelationSummary summary){
        Intent intent = new Intent();
        intent.setClass(getContext(), RelationActivity.class);
        intent.putExtra("id", summary.getId());
        intent.putExtra("mid", summary.getMid());
        startActivityForResult(intent, RELATION_CODE);
    }

    /**
     * Forwards the URI to the host activity when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCooperateFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once, so
        // mListener is non-null between onAttach and onDetach.
        if (context instanceof OnCooperateFragmentInteractionListener) {
            mListener = (OnCooperateFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fetches the profile for the current user, sending "android" and the app version; on success
     * it loads the user into the shared view model, saves the fields to the "login" preferences,
     * mirrors them into the static fields and reports five counters to the host.
     */
    public void loadProfile() {
        final String version =  Common.getCurrentVersion(getContext());
        AsyncTask<Void, Void, ProfileResponse> task = new AsyncTask<Void, Void, ProfileResponse>() {
            @Override
            protected ProfileResponse doInBackground(Void... params) {
                Call<ProfileResponse> call = ServiceFactory.get(AccountService.class).getProfile(WoyaoooApplication.userId, "android", version);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ProfileResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        User theUser = response.getContent();
                        uvm.initUser(theUser);

                        SharedPreferences.Editor editor = getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                        editor.putInt("demand_id", theUser.getDemand_id());
                        editor.putString("displayname", theUser.getDisplayname());
                        editor.putString("snailview", theUser.getSnailview());
                        editor.putString("location", theUser.getLocation());
                        editor.putString("title", theUser.getTitle());
                        editor.putString("business", theUser.getBusiness());
                        editor.putString("business_name", theUser.getBusiness_name());
                        editor.putInt("member_id", theUser.getMember_id());
                        editor.putString("mobile", theUser.getMobile());
                        editor.putString("key", theUser.getKey());
                        // commit writes the preferences synchronously on the main thread before
                        // the static fields are updated.
                        editor.commit();

                        WoyaoooApplication.key = theUser.getKey();
                        WoyaoooApplication.snailview = theUser.getSnailview();
                        WoyaoooApplication.displayname = theUser.getDisplayname();
                        WoyaoooApplication.location = theUser.getLocation();
                        WoyaoooApplication.title = theUser.getTitle();
                        WoyaoooApplication.member_id = theUser.getMember_id();
                        WoyaoooApplication.demand_id = theUser.getDemand_id();

                        //判断有没有需要消息通知
                        mListener.onMessage(theUser.getChance_num(), "chance");
                        mListener.onMessage(theUser.getMessage_num(), "talk");
                        mListener.onMessage(theUser.getCooperate_num(), "cooperate");
                        mListener.onMessage(theUser.getPerson_num(), "person");
                        mListener.onMessage(theUser.getInterest_num(), "interest");
                    }
                }
            }
        };

        task.execute((Void) null);
    }

    /**
     * 666 is the result code that RelationActivity and RegisterActivity return on success here;
     * adding a partner reloads for any result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RELATION_CODE && resultCode == 666) {
            // When the "changed" extra is missing it defaults to true, so the list reloads.
            Boolean changed = data.getBooleanExtra("changed", true);
            if(changed) {
                loadData(type, 0);
            }
        }

        if (requestCode == ADD_PARTNER_CODE) {
            loadData(type, 0);
        }

        // A successful registration refreshes the profile and loads the list, which onCreateView
        // skipped while logged out.
        if (requestCode == MYREGISTER_CODE && resultCode == 666) {
            loadProfile();
            loadData(type, 0);
        }
    }

    /**
     * Host callbacks: a generic URI interaction and counts of unread items per type, sent from
     * loadProfile.
     */
    public interface OnCooperateFragmentInteractionListener {
        void onCooperateFragmentInteraction(Uri uri);
        void onMessage(Integer message_num, String type);
    }
}
