/*
 * Shows the signed-in user's demands and marked items in two lists, fetching each from
 * AccountService through Retrofit on its own AsyncTask. onCreateView sets up the toolbar menu and
 * the publish button, resolves the user id, and then starts loadData and loadMarks. Their
 * onPostExecute passes the response to render or renderMarks, which build new adapters each time.
 * Opening or adding a demand goes through startActivityForResult, and onActivityResult reloads the
 * demand list unless the returned intent sets "changed" to false. The host activity must implement
 * OnBusinessFragmentInteractionListener, which onAttach checks, and onResume copies saved login
 * fields into WoyaoooApplication's static fields.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.GetMyMarkResponse;
import com.garvirel.core.model.MarkSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import retrofit2.Call;

/**
 * A simple {@link Fragment} subclass.
 */
public class BusinessFragment extends Fragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards events
     * only while it is set.
     */
    private OnBusinessFragmentInteractionListener mListener;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Taken from the activity's ViewModelProviders scope, so the instance is shared with whatever
     * else the activity hosts. It is assigned in onActivityCreated and is still null while
     * onCreateView runs.
     */
    public UserViewModel uvm;
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;
    /**
     * Request codes: PreferActivity uses MODIFY_PREFER_CODE, a new demand uses ADD_DEMAND_CODE and
     * an existing demand uses GET_CODE. onActivityResult reacts only to the last two.
     */
    private Integer MODIFY_PREFER_CODE = 1000;
    private Integer ADD_DEMAND_CODE = 2000;
    private Integer GET_CODE = 300;
    TextView mydemand_text;
    private boolean changed = false;
    ProgressDialog progressDialog;
    FrameLayout theview;
    Button addDemand;
    /**
     * Copied from the static application field when the fragment is constructed; onCreateView may
     * replace it from preferences. Both requests send this value.
     */
    private  Integer theUserId = WoyaoooApplication.userId;
    /**
     * Non-null while a request is in flight, so loadData returns early instead of starting a
     * second demand request; onPostExecute sets it back to null.
     */
    private   AsyncTask<Void, Void, GetMyDemandResponse> task = null;
    private   AsyncTask<Void, Void, GetMyMarkResponse> markTask = null;
    /**
     * Replaced with a new adapter on every successful demand load rather than updated in place.
     */
    private DemandAdapter allAdapter  ;
    /*收藏*/
    private RecyclerView mark_list = null;
    private MarkAdapter markAdapter;

    TextView mymark_text ;

    LinearLayoutManager markLayoutManager = null;


    Toolbar toolbar;


    public BusinessFragment() {
        // Required empty public constructor
    }

    public static BusinessFragment newInstance(String param1, String param2) {
        BusinessFragment fragment = new BusinessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root is cast to FrameLayout, so fragment_business must have a FrameLayout at
        // its root.
        theview = (FrameLayout) inflater.inflate(R.layout.fragment_business, container, false);


        toolbar = theview.findViewById(R.id.toolBar);
        toolbar.setTitle("资源");

        //挑选商机主要加号下的菜单新增方法三
        toolbar.inflateMenu(R.menu.chance);

        Menu popMenu = toolbar.getMenu();
        if (popMenu != null) { //设置toolBar显示icon
            try {
                // setOptionalIconsVisible is not public on the menu class, so it is called by
                // reflection to show icons beside the menu items. If the lookup or call fails, the
                // stack trace is printed and the menu appears without icons.
                Method method = popMenu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                method.setAccessible(true);
                method.invoke(popMenu, true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each branch tests one item id, and the listener returns false for every item. Only the
        // prefer and publish entries wait for a result; search and add-partner are plain launches.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() { @Override
        public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_search) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(),SearchActivity.class);
                    startActivity(intent);
                }

            if (item.getItemId() == R.id.nav_prefer) {
                Intent intent = new Intent();
                intent.setClass(getContext(),PreferActivity.class);
                startActivityForResult(intent, MODIFY_PREFER_CODE);
            }

                if (item.getItemId() == R.id.nav_publish_demand) {
                    Intent intent = new Intent();
                    // "from" with the value "chance" is sent only from this toolbar entry; the
                    // publish button below sends just "is_new".
                    intent.putExtra("from", "chance");
                    intent.putExtra("is_new", true);
                    intent.setClass(getContext(),DemandActivity.class);
                    startActivityForResult(intent, ADD_DEMAND_CODE);
                }

                if (item.getItemId() == R.id.nav_add_partner) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(),MyUserActivity.class);
                    startActivity(intent);
                }


            return false;
            } } );

        // When the static id is still zero, the id stored under "userId" in the "login"
        // preferences is used instead, and that also falls back to zero if nothing was saved.
        if (theUserId == 0 ||theUserId ==null ) {
            SharedPreferences pref = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
            theUserId = pref.getInt("userId",0);
        }

        mydemand_text = theview.findViewById(R.id.id_mydemand_num);

        alllist = theview.findViewById(R.id.business_items);

        allLayoutManager = new LinearLayoutManager(getContext());
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        // Only the demand list gets divider lines; the marks list below uses a bare vertical
        // layout manager.
        alllist.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));


        addDemand = theview.findViewById(R.id.business_publish);
        addDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), DemandActivity.class);
                intent.putExtra("is_new", true);
                startActivityForResult(intent, ADD_DEMAND_CODE);
            }
        });

        mymark_text = theview.findViewById(R.id.id_mymark_num);
        mark_list = theview.findViewById(R.id.business_marks);
        mark_list.setLayoutManager(new LinearLayoutManager(getContext()));

        // Both loads start here, each on its own task, and only loadData shows a progress dialog.
        loadData();
        loadMarks();
        return theview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Shows the talk_search item and accepts both expanding and collapsing its action view
        // without further handling.
        MenuItem item = menu.findItem(R.id.talk_search);
        item.setVisible(true);
        item.setOnActionExpandListener(new android.view.MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uvm = ViewModelProviders.of(this.getActivity()).get(UserViewModel.class);
    }

    public void loadData() {
        if(task!=null) {
            return;
        }
        // A new dialog is created on each call, and onDestroy dismisses whichever one was created
        // last.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();

        task =  new AsyncTask<Void, Void, GetMyDemandResponse>() {
            @Override
            protected GetMyDemandResponse doInBackground(Void... params) {

                Call<GetMyDemandResponse> call = ServiceFactory.get(AccountService.class)
                        .getMyDemand(theUserId,String.valueOf(true));
                GetMyDemandResponse body = null;

                try {
                    // Retrofit's body() is null for a non-successful HTTP response, so a server
                    // error ends up the same as an IOException: a null result that render ignores.
                    body =  call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }

                return body;
            }

            @Override
            protected void onPostExecute(GetMyDemandResponse result) {
                // A fragment that has left its activity has no context to show this in; its dialog
                // was dismissed in onDestroy.
                if (getActivity() == null) {
                    task = null;
                    return;
                }
                progressDialog.dismiss();
                render(result);

                task = null;

            }

            @Override
            protected void onCancelled() {
                // On cancellation the spinner is dismissed and no render happens.
                progressDialog.dismiss();

            }
        };
        task.execute((Void) null);
    }


    private void loadMarks() {
        // Same single-request guard as loadData, using markTask for the marks request.
        if(markTask != null) {
            return;
        }

        markTask = new AsyncTask<Void, Void, GetMyMarkResponse> () {
            @Override
            protected GetMyMarkResponse doInBackground(Void... params)  {
                Call<GetMyMarkResponse> call = ServiceFactory.get(AccountService.class)
                        .getMyMark(theUserId, "mark");
                GetMyMarkResponse body = null;
                try {
                    body =  call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }

                return body;
            }

            @Override
            protected void onPostExecute(GetMyMarkResponse result) {
                // No dialog is dismissed here because loadMarks never shows one.
                if (getActivity() == null) {
                    markTask = null;
                    return;
                }

                renderMarks(result);
                markTask = null;
            }

            @Override
            protected void onCancelled() {

            }
        };
        markTask.execute((Void) null);
    }

    private void renderMarks(GetMyMarkResponse result) {
        // the request failed; keep the current list
        if (result == null) {
            return;
        }
        List<MarkSummary> items = result.getContent();
        // The count label is taken from the size of the returned list, so an empty list shows zero
        // and clears the previous items.
        mymark_text.setText("我的收藏："+items.size());
        markAdapter = new MarkAdapter(getContext(),items);
        markAdapter.setChangedHandler(new MarkAdapter.Changed() {
            @Override
            public void view(MarkSummary mark_item) {
                Intent intent = new Intent();
                intent.setClass(getContext(),ChanceViewActivity.class);
                // The mark's id is passed as "pid" to ChanceViewActivity, and no result is
                // awaited, so returning from it does not reload the marks.
                intent.putExtra("pid",mark_item.getId());
                startActivity(intent);
            }
        });
        mark_list.setAdapter(markAdapter);
    }

    private void render(GetMyDemandResponse result) {
        // the request failed; keep the current list
        if (result == null) {
            return;
        }
        // The title shows the demand count; for example, five demands give the base title followed
        // by five in brackets.
        toolbar.setTitle("资源（" +  result.getContent().size()+"）");
        allAdapter = new DemandAdapter(getContext(), result.getContent());
        allAdapter.setChangedHandler(new DemandAdapter.Changed() {

            @Override
            public void view(Integer demand_id, View v) {
                // A tap on a demand row hands its id to getIt; the view argument is passed along
                // but not used there.
                getIt(demand_id,v);
            }
        });

        alllist.setAdapter(allAdapter);
    }

    /**
     * Opens an existing demand with "is_new" false and its "id". Because it uses GET_CODE,
     * returning from it runs the reload check in onActivityResult.
     */
    private void getIt(Integer id, View v) {
        Intent intent = new Intent();
        intent.setClass(getContext(),DemandActivity.class);
        intent.putExtra("is_new",false);
        intent.putExtra("id",id);
        startActivityForResult(intent, GET_CODE);
    }

    @Override
    public void onResume() {
        // The login fields are refreshed on every resume, before the superclass's onResume runs.
        loadUserBasic();
        super.onResume();
    }

    private void loadUserBasic() {
        // Values are copied only when "logged" is true; otherwise the static fields keep whatever
        // they held before.
        SharedPreferences pref = getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        Boolean login = pref.getBoolean("logged", false);
        if (login) {
            try {
                WoyaoooApplication.userId = pref.getInt("userId",0);
                WoyaoooApplication.displayname = pref.getString("displayname","");
                WoyaoooApplication.location = pref.getString("location","");
                WoyaoooApplication.title = pref.getString("title","");
                WoyaoooApplication.snailview = pref.getString("snailview","");
                WoyaoooApplication.demand_id = pref.getInt("demand_id",0);
                WoyaoooApplication.member_id = pref.getInt("member_id",0);
                // Any exception while reading, such as a key stored under another type, is
                // swallowed, and fields assigned before it keep their new values.
                WoyaoooApplication.message_num = pref.getInt("message_num",0);
            }catch (Exception ex){}
        }

    }

    /**
     * Forwards a URI to the host through onBusinessFragmentInteraction and does nothing when the
     * fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onBusinessFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener interface fails at once
        // with a RuntimeException.
        if (context instanceof OnBusinessFragmentInteractionListener) {
            mListener = (OnBusinessFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        // A load still running would otherwise leave its dialog on a window that is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == GET_CODE || requestCode == ADD_DEMAND_CODE) {
            // no result data is treated like a missing "changed" extra
            boolean changed_append = data == null || Boolean.valueOf(data.getBooleanExtra("changed",true));
            if (changed_append ) {
                // The reload is dropped if a demand request is still running, because loadData
                // returns early while task is set.
                loadData();
                changed = true;
            }
        }
    }

    /**
     * The host activity implements this interface; within this class only
     * onBusinessFragmentInteraction is called, through onButtonPressed.
     */
    public interface OnBusinessFragmentInteractionListener {
        void onTabChance(Integer target);

        void onBusinessFragmentInteraction(Uri uri);

        void onMessage(Integer target,String message);
    }
}
