/*
 * Shows one person's profile fetched from the server and lets the viewer send one of their own
 * demands to that person. onCreate reads the person id from the launching intent and calls
 * loadData. loadData's AsyncTask stores the reply in current and calls render, which rebuilds each
 * section through the display methods and only then reveals the hidden main view. The apply button
 * goes through presentDemandChoice to applyIt, or to the new-demand screen, whose result of 666
 * reopens the choice. Votes, digs and paid comment content are each sent in their own AsyncTask,
 * and their UI-thread callbacks share the fields current, demandChoice and progressDialog.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ContentFrameLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.Agreement;
import com.garvirel.core.model.ApplyResponse;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.CommentSummary;
import com.garvirel.core.model.DemandSummary;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.GetPersonResponse;
import com.garvirel.core.model.InterestSummary;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.model.NewItemSummary;
import com.garvirel.core.model.Person;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.CollectionUtil;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class PersonViewActivity extends AppCompatActivity {



    /**
     * Set INVISIBLE in onCreate and made visible only at the end of render, so a failed load
     * leaves the page hidden behind the alert.
     */
    private FrameLayout mainView;
    private TextView titleTxt;
    private TextView descTxt;
    private ImageView imageImg;
    private LinearLayout attrsInfo;
    private LinearLayout membersInfo;
    private LinearLayout partnersInfo;
    private LinearLayout demandsInfo;
    private Button shareBtn;
    private LinearLayout agreementsInfo;
    private LinearLayout updatesInfo;

    /**
     * Fetched inside the copy handler of the share dialog rather than in onCreate.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Starts as an empty Person and is replaced only by a successful loadData. render and every
     * display method read from it, and applyIt sends its id as the target of the application.
     */
    private Person current = new Person();
    /**
     * Taken from the intent extra "id", which is 0 when the extra is absent. loadData requests
     * this id and the share link embeds it.
     */
    private Integer id;
    /**
     * One field shared by loadData, presentDemandChoice and applyIt. Each show assigns a new
     * dialog here, so a dismiss acts on whichever dialog was assigned last.
     */
    ProgressDialog progressDialog;
    /**
     * Request code for the new-demand screen, checked again in onActivityResult.
     */
    private Integer ADD_DEMAND_CODE=2000;

    /**
     * Index into the demand choice list. It starts at 0, so the first list opens with the first
     * demand checked. Each tap updates it, and the positive button reads it.
     */
    int demandChoice=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.person_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar's bar only because setSupportActionBar ran
        // first. The Up arrow enabled here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        agreementsInfo = (LinearLayout)findViewById(R.id.agreements_info);

        mainView = (FrameLayout)findViewById(R.id.main_view);
        titleTxt = (TextView) findViewById(R.id.person_title);
        descTxt = (TextView) findViewById(R.id.person_desc);
        imageImg = (ImageView) findViewById(R.id.person_image);
        attrsInfo = (LinearLayout)findViewById(R.id.person_attrs);
        membersInfo = (LinearLayout)findViewById(R.id.person_members);
        partnersInfo = (LinearLayout)findViewById(R.id.person_partners);
        demandsInfo = (LinearLayout)findViewById(R.id.person_demands);
        updatesInfo = (LinearLayout)findViewById(R.id.updates_info);




        // Starts the demand choice flow, which loads the viewer's own demands before anything is
        // sent.
        Button applyBt = (Button)findViewById(R.id.person_apply);
        applyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentDemandChoice();
            }
        });

        shareBtn = (Button)findViewById(R.id.sharelink);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayReferContent();
            }
        });

        TextView sloganTxt = (TextView)findViewById(R.id.slogan);
        // Appends the app's current version to the slogan text from the layout, separated by one
        // space.
        sloganTxt.setText(sloganTxt.getText() + " " + com.garvirel.core.util.Common.getCurrentVersion(this));

        Intent intent = getIntent();
        // A missing extra gives 0, and that 0 is then requested from the server as is.
        id = intent.getIntExtra("id",0);


        mainView.setVisibility(View.INVISIBLE);

        // loadData only starts the background request, so onCreate returns while the page is still
        // hidden.
        loadData();

    }

    /**
     * Fetches the viewer's own demands (the second argument "false" is passed as is) and then
     * shows one of three things: a failure toast, a prompt to create a first demand, or a
     * single-choice dialog. It runs again from onActivityResult after a demand is added, creating
     * a new spinner and a new request each time.
     */
    private void presentDemandChoice() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理···");
        progressDialog.show();

        new AsyncTask<Void, Void, GetMyDemandResponse>(){

            @Override
            protected GetMyDemandResponse doInBackground(Void... params) {

                // Blocking Retrofit call on the worker thread. An IOException is caught and gives
                // null, and Retrofit's body() is also null for a non-2xx reply. Both cases reach
                // onPostExecute as the failure toast.
                Call<GetMyDemandResponse> call = ServiceFactory.get(AccountService.class).getMyDemand(WoyaoooApplication.userId, "false");

                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
               }
                return null;
            }

            @Override
            protected void onPostExecute(final GetMyDemandResponse content) {

                // Dismissed before any branch, so the spinner never outlives the request, whatever
                // the outcome.
                progressDialog.dismiss();

                if (content == null) {
                    Toast.makeText(PersonViewActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                    return;
                }

                final List<DemandSummary> demands = content.getContent();

                // With no demands there is nothing to send, so the user is asked to describe one.
                // The dialog's only button opens AddDemand.
                if(demands.size()==0){

                    AlertDialog.Builder ab = new AlertDialog.Builder(PersonViewActivity.this);

                    ab.setTitle("信息")
                            .setMessage("请说明事业")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AddDemand();
                                }
                            })
                            .create()
                            .show();

                    return;
                }

                // Titles are copied in server order, so position k in the dialog matches
                // demands.get(k).
                ArrayList<String> items = new ArrayList<>();
                for(int i =0;i<demands.size();i++){
                    items.add(demands.get(i).getTitle());
                }

                // Appended last, so its index equals demands.size(). With three demands, the
                // titles take indexes 0 to 2 and this entry takes index 3.
                items.add("+ 添加事业");

                String[] itemArray = items.toArray(new String[0]);

                AlertDialog.Builder builder = new AlertDialog.Builder(PersonViewActivity.this);
                builder.setTitle("发送事业");
                // demandChoice is a field, so the previously picked index is preselected next
                // time; if the list shrank since then, the preselected index can point at the add
                // entry or beyond, and the positive handler then opens the add screen or does
                // nothing.
                builder.setSingleChoiceItems(itemArray, demandChoice, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int choice) {
                         demandChoice = choice;
                    }
                });

                builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // -1 is the value a single-choice list reports when nothing is checked;
                        // without this guard demands.get(-1) would throw, as would an earlier
                        // index past the add entry of this, shorter list.
                        if(demandChoice==-1 || demandChoice>demands.size())return;

                        // the extra last item opens the new-demand screen
                        if(demandChoice==demands.size()){
                            AddDemand();
                            return;
                        }

                        // Any index from 0 to size minus one reaches here and sends that demand's
                        // id to the viewed person.
                        applyIt(demands.get(demandChoice).getId());
                    }
                });
                // Cancel only closes the dialog; demandChoice keeps the last tapped index.
                builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

                builder.show();

            }

            @Override
            protected void onCancelled() {

                // onPostExecute does not run for a cancelled task, so the spinner is dismissed
                // here instead.
                progressDialog.dismiss();
            }
        }.execute((Void) null);

    }

    /**
     * Sends the chosen demand to the viewed person through ChanceService.apply. The server message
     * appears as a toast on success and as an alert on refusal. A null body, from a network error
     * or a non-2xx reply, gives the retry toast.
     */
    private void applyIt(Integer demand_id) {

        new AsyncTask<Void, Void, ApplyResponse>() {

            boolean bizComplete = false;

            @Override
            protected ApplyResponse doInBackground(Void... params) {


                // current.getId() is read on the worker thread when the task runs. The two zero
                // arguments are passed as is.
                Call<ApplyResponse> call = ServiceFactory.get(ChanceService.class).apply(WoyaoooApplication.userId, 0, demand_id, 0, current.getId());

                ApplyResponse applyResponse = null;

                try {
                    Response<ApplyResponse> response = call.execute();
                    applyResponse = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return applyResponse;
            }

            @Override
            protected void onPostExecute(ApplyResponse response) {
                // This task shows no spinner of its own; the dismiss acts on the dialog in the
                // shared field. Dismissing a dialog that is already dismissed has no effect.
                progressDialog.dismiss();
                if (response != null) {
                    if (response.isSuccess()) {

                        Toast.makeText(PersonViewActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        Common.alert(PersonViewActivity.this, response.getMessage());
                    }
                } else {
                    Toast.makeText(PersonViewActivity.this, "抱歉,处理失败，请重试。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();


            }


        }.execute((Void) null);
    }

    /**
     * Opens DemandNewActivity with from "chance" and is_new true. Its result returns to
     * onActivityResult under ADD_DEMAND_CODE.
     */
    public void AddDemand(){
        Intent intent = new Intent();
        intent.putExtra("from","chance");
        intent.putExtra("is_new",true);
        intent.setClass(PersonViewActivity.this, DemandNewActivity.class);
        startActivityForResult(intent, ADD_DEMAND_CODE);
    }

    /**
     * Builds a share link from the intent id and the viewer's user id, shows it in a dialog, and
     * copies it as plain text when the copy button is pressed. For id 42 and user 7, the link ends
     * in p/42?rid=7.
     */
    private void displayReferContent() {
        // Uses this.id from the intent, not current.getId(), so the link can be built even before
        // the load has finished.
        final String text = "Http://www.share-site.example/p/" + this.id + "?rid=" + WoyaoooApplication.userId;

        new AlertDialog.Builder(this).setTitle("分享")
                .setMessage(text)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The clip is labelled "text" and replaces whatever was on the primary
                        // clipboard.
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                    }
                })
                .create().show();

    }

    /**
     * Fetches the person by id for the current viewer and hands the content to render. A server
     * refusal and a null body both end in an alert, and the main view then stays hidden.
     */
    private void loadData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载···");
        progressDialog.show();

        new AsyncTask<Void, Void, GetPersonResponse>() {


            @Override
            protected GetPersonResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // id is the value captured from the intent in onCreate.
                Call<GetPersonResponse> call = service.getPerson(WoyaoooApplication.userId, id);
                GetPersonResponse getPersonResponse = null;

                try {
                    Response<GetPersonResponse> response = call.execute();
                    getPersonResponse = response.body();
                } catch (IOException e) {
                    e.printStackTrace();

                }

                return getPersonResponse;
            }

            @Override
            protected void onPostExecute(GetPersonResponse response) {

                if (response != null) {
                    if (!response.isSuccess()) {
                        Common.alert(PersonViewActivity.this, response.getMessage());
                    } else {
                        // current is replaced before render, so every display method sees the new
                        // person.
                        current = response.getContent();
                        render();
                    }
                } else {
                    Common.alert(PersonViewActivity.this, "请检查网络后重试！");
                }

                // Dismissed after render, so the spinner stays up while all sections are inflated.
                progressDialog.dismiss();

            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                // A cancelled load is reported the same way as a network failure.
                Common.alert(PersonViewActivity.this, "请检查网络后重试！");
            }
        }.execute((Void) null);
    }

    /**
     * Each display method clears its own container first, so render can run again without
     * duplicating rows. The main view is made visible only after every section is rebuilt.
     */
    private void render() {

        setTitle(current.getTitle());
        titleTxt.setText(current.getTitle());

        // A null or empty image URL shows the default avatar drawable instead of starting a
        // Picasso load.
        if(StringUtil.notNullOrEmpty(current.getImage())){

            Picasso.with(this).load(current.getImage()).into(imageImg);

        }else{
            imageImg.setImageResource(R.drawable.no_avartar);
        }

        descTxt.setText(current.getDescription());

        displayAttrs();

        displayMembers();

        displayAgreements();

        displayDemands();

        displayUpdates();

        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts an up or down vote for one update. The click handler has already raised the count and
     * greyed the icons, so success needs no UI work. A failure or cancel only shows a snackbar
     * anchored on the share button.
     */
    private void voteIt(Integer updateId, String act) {


        new AsyncTask<Void, Void, BaseResponse>(){

            @Override
            protected BaseResponse doInBackground(Void... params) {


                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).addVote(WoyaoooApplication.userId, updateId, act);
                BaseResponse response = null;
                try {
                    Response<BaseResponse> tempResponse = call.execute();
                    response = tempResponse.body();

                } catch (IOException e) {
                    e.printStackTrace();

                }

                return response;

            }

            @Override
            protected void onPostExecute(BaseResponse response) {


                if (response != null) {
                    if (response.isSuccess()) {

                    } else {
                        Common.showSnack(PersonViewActivity.this, shareBtn, "抱歉,处理失败，请重试。");
                    }
                } else {
                    Common.showSnack(PersonViewActivity.this, shareBtn, "抱歉,处理失败，请重试。");
                }
            }

            @Override
            protected void onCancelled() {

                Common.showSnack(PersonViewActivity.this, shareBtn, "抱歉,处理失败，请重试。");
            }
        }.execute((Void) null);
    }

    /**
     * Rebuilds the updates section: an optional summary, then one numbered row per update with
     * votes, tags and media thumbnails, then a closing splitter.
     */
    private void displayUpdates() {

        updatesInfo.removeAllViews();

        // With no updates, the section stays empty, without even the closing splitter.
        if(current.getMoves().size()==0){

            return;
        }

        // An empty summary string skips the summary row entirely.
        if(!current.getMoves_summary().equals("")){

            LinearLayout summaryView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.summary_item, null );

            TextView summaryTxt = (TextView)summaryView.findViewById(R.id.summary_text);
            summaryTxt.setText(current.getMoves_summary());


            updatesInfo.addView(summaryView);

        }

        if(CollectionUtil.notEmpty(current.getMoves())){

            // Row numbers start at 1 because the counter is incremented before use, so the third
            // update shows "3".
            Integer i = 0;
            for(final InterestSummary interest:current.getMoves()){


                i++;

                LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.move_item, null );
                TextView orderTxt = (TextView)view.findViewById(R.id.move_order);
                TextView subjectTxt= (TextView)view.findViewById(R.id.move_subject);
                TextView descView= (TextView)view.findViewById(R.id.move_desc);
                TextView createdTxt = (TextView)view.findViewById(R.id.move_created);
                final TextView yesDigNumTxt = (TextView)view.findViewById(R.id.yes_dig_num);
                final TextView noDigNumTxt = (TextView)view.findViewById(R.id.no_dig_num);
                LinearLayout mediasView = (LinearLayout)view.findViewById(R.id.id_move_medias);
                final ImageView yesDigImg = (ImageView)view.findViewById(R.id.yesdig);
                final ImageView noDigImg = (ImageView)view.findViewById(R.id.nodig);
                final TextView displaynameTxt = (TextView)view.findViewById(R.id.move_displayname);
                final CircleImageView avatarImg = (CircleImageView)view.findViewById(R.id.move_avatar);
                final LinearLayout moveItem = (LinearLayout)view.findViewById(R.id.moveItem);
                TextView titleTxt = (TextView) view.findViewById(R.id.move_title);
                titleTxt.setText(interest.getTitle());

                // A row tap routes by relation type. "demand" opens ChanceViewActivity and "org"
                // opens OrgViewActivity, each with the relation id. "person" opens another
                // PersonViewActivity with the author's user id. Any other type does nothing.
                moveItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(interest.getRelation_type().equals("demand")) {


                            Intent intent = new Intent();
                            intent.putExtra("id", interest.getRelation_id());
                            intent.setClass(PersonViewActivity.this, ChanceViewActivity.class);
                            startActivity(intent);
                        }


                        if(interest.getRelation_type().equals("org")) {

                            Intent intent = new Intent();
                            intent.putExtra("id", interest.getRelation_id());
                            intent.setClass(PersonViewActivity.this, OrgViewActivity.class);
                            startActivity(intent);
                        }


                        if(interest.getRelation_type().equals("person")) {

                            Intent intent = new Intent();
                            intent.putExtra("id", interest.getUser_id());
                            intent.setClass(PersonViewActivity.this, PersonViewActivity.class);
                            startActivity(intent);
                        }

                    }
                });


                displaynameTxt.setText(interest.getDisplayname());

                if(StringUtil.notNullOrEmpty(interest.getSnailview())){

                    Picasso.with(PersonViewActivity.this).load(interest.getSnailview()).into(avatarImg);
                }else{
                    avatarImg.setImageResource(R.drawable.no_avartar);
                }



                // The avatar always opens the author's profile, whatever the relation type.
                avatarImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.putExtra("id", interest.getUser_id());
                        intent.setClass(PersonViewActivity.this, PersonViewActivity.class);
                        startActivity(intent);

                    }
                });

                // Concatenating with an empty string turns the Integer counter into its decimal
                // text.
                orderTxt.setText("" + i);

                final View.OnClickListener onclick = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The new count is computed from the server value, not the label. One
                        // vote is sent: both icons stop listening once it is.
                        int up_num = interest.getPositive() + 1;
                        yesDigNumTxt.setText("" + up_num);

                        voteIt(interest.getId(), "up");

                        yesDigImg.setImageResource(R.drawable.vote_up_grey);
                        noDigImg.setImageResource(R.drawable.vote_down_grey);
                        yesDigImg.setOnClickListener(null);
                        noDigImg.setOnClickListener(null);

                    }
                };

                yesDigImg.setOnClickListener(onclick);

                // Mirror of the up handler for the down count. Either one disables both icons, so
                // an update gets at most one vote per rendering.
                noDigImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int down_num = interest.getNegative() + 1;
                        noDigNumTxt.setText("" + down_num);

                        voteIt(interest.getId(), "down");
                        yesDigImg.setImageResource(R.drawable.vote_up_grey);
                        noDigImg.setImageResource(R.drawable.vote_down_grey);
                        yesDigImg.setOnClickListener(null);
                        noDigImg.setOnClickListener(null);

                    }
                });

                // Greys the icons and detaches their click listeners, so no second vote is sent.
                if(interest.getVoted()){
                    yesDigImg.setImageResource(R.drawable.vote_up_grey);
                    noDigImg.setImageResource(R.drawable.vote_down_grey);
                    yesDigImg.setOnClickListener(null);
                    noDigImg.setOnClickListener(null);
                }

                descView.setText(interest.getDescription());
                createdTxt.setText(interest.getCreated());
                // The server counts are written after the listeners are attached. A later click
                // overwrites the matching label with that server count plus one.
                yesDigNumTxt.setText("" + interest.getPositive());
                noDigNumTxt.setText("" + interest.getNegative());

                // Each subject becomes a hash tag followed by a space, so ["a","b"] shows "#a #b
                // ".
                String displayString = "";
                for (String subjectItem: interest.getSubject() ) {
                    displayString= displayString + "#" + subjectItem + " ";

                }

                subjectTxt.setText(displayString);

                for (MediaSummary mediaSummary:interest.getMedias() ) {

                    ContentFrameLayout mediaItem = (ContentFrameLayout)LayoutInflater.from(this).inflate(R.layout.media_item,null);

                    ImageView pic = (ImageView)mediaItem.findViewById(R.id.media_pic);

                    Button deleteBt = (Button)mediaItem.findViewById(R.id.media_delete);
                    Button playBt = (Button)mediaItem.findViewById(R.id.media_play);

                    // Only media ids ending in "mp4" get the play button. The delete button is
                    // always hidden here, and no click handler is set on the media items.
                    if(mediaSummary.getId().endsWith("mp4")){
                        playBt.setVisibility(View.VISIBLE);
                    }
                    else{
                        playBt.setVisibility(View.GONE);
                    }

                    deleteBt.setVisibility(View.GONE);

                    if(StringUtil.notNullOrEmpty(mediaSummary.getSnailview())){

                        Picasso.with(PersonViewActivity.this).load(mediaSummary.getSnailview()).into(pic);
                    }else{
                        pic.setImageResource(R.drawable.no_avartar);
                    }


                    mediasView.addView(mediaItem);
                }


                updatesInfo.addView(view);

            }
        }

        // Closing splitter, reached only when at least one update was listed.
        View splitterView = LayoutInflater.from(this).inflate(R.layout.splitter, null );

        updatesInfo.addView(splitterView);
    }

    /**
     * Rebuilds the agreements section: an optional summary, then one numbered row per agreement
     * with its comments nested inside it, light splitters between agreements, and a closing
     * splitter.
     */
    private void displayAgreements() {

        agreementsInfo.removeAllViews();

        // As in displayUpdates, an empty list leaves the section with no summary and no splitter.
        if(current.getAgreements().size()==0){

            return;
        }

        if(!current.getAgreements_summary().equals("")){

            LinearLayout summaryView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.summary_item, null );

            TextView summaryTxt = (TextView)summaryView.findViewById(R.id.summary_text);
            summaryTxt.setText(current.getAgreements_summary());


            agreementsInfo.addView(summaryView);

        }

        if(CollectionUtil.notEmpty(current.getAgreements())){

            Integer i = 0;
            for(final Agreement agreement:current.getAgreements()){

                i++;

                LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.agreement_item, null );
                final CircleImageView avatarImg = (CircleImageView)view.findViewById(R.id.agreement_avatar);

                TextView titleTxt = (TextView)view.findViewById(R.id.agreement_title);
                TextView descTxt = (TextView)view.findViewById(R.id.agreement_desc);
                TextView orderTxt = (TextView)view.findViewById(R.id.agreement_order);

                titleTxt.setText(agreement.getTitle());
                descTxt.setText(agreement.getDescription());

                orderTxt.setText(""+i);

                if(StringUtil.notNullOrEmpty(agreement.getImage())){

                    Picasso.with(this).load(agreement.getImage()).into(avatarImg);

                }else{
                    avatarImg.setImageResource(R.drawable.no_avartar);
                }

                // Tapping anywhere on the agreement row opens the related demand by its
                // relation_demand_id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("id", agreement.getRelation_demand_id());
                        intent.setClass(PersonViewActivity.this, ChanceViewActivity.class);
                        startActivity(intent);

                    }
                });

                // Comments are added inside the agreement's own row view, each followed by a light
                // splitter, the last one included.
                for(final CommentSummary comment:agreement.getComments()){

                    LinearLayout commentView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.agreement_comment_item, null );

                    final CircleImageView commentAvatarImg = (CircleImageView)commentView.findViewById(R.id.comment_avatar);
                    final TextView commentDisplaynameTxt = (TextView)commentView.findViewById(R.id.comment_displayname);
                    final TextView commentTitleTxt = (TextView)commentView.findViewById(R.id.comment_title);
                    final TextView commentDescTxt = (TextView)commentView.findViewById(R.id.comment_desc);
                    final TextView commentRateTxt = (TextView)commentView.findViewById(R.id.comment_rate);
                    final TextView commentChargeTxt = (TextView)commentView.findViewById(R.id.comment_charge);
                    final Button viewComment = (Button)commentView.findViewById(R.id.id_view_comment) ;
                    final ImageView yesDig = (ImageView)commentView.findViewById(R.id.yesdig);
                    final ImageView noDig = (ImageView)commentView.findViewById(R.id.nodig);
                    final TextView digTxt =  (TextView)commentView.findViewById(R.id.comment_dig);

                    // Paid comments (charge above 0) show the price and a view button; free ones
                    // hide both. A charge of 5 reads "￥5".
                    if(comment.getCharge()>0){

                        viewComment.setVisibility(View.VISIBLE);
                        commentChargeTxt.setVisibility(View.VISIBLE);

                        commentChargeTxt.setText("￥"+comment.getCharge());
                    }
                    else{

                        viewComment.setVisibility(View.GONE);
                        commentChargeTxt.setVisibility(View.GONE);
                    }

                    commentDescTxt.setText(comment.getDescription());

                    commentTitleTxt.setText(comment.getTitle());

                    commentDisplaynameTxt.setText(comment.getDisplayname());

                    String filledStar = "";

                    // One filled star per rate point, so rate 3 gives "★★★". A rate of 0 or less
                    // leaves the text empty.
                    for(int m = 0;m<comment.getRate();m++){

                        filledStar = filledStar + "★";
                    }

                    if(comment.getRate()>0){
                        commentRateTxt.setText(filledStar);

                    }else{
                        commentRateTxt.setText("");
                    }

                    // Exactly one of the two icons is visible: yesDig while the comment can still
                    // be dug, noDig otherwise.
                    if(comment.getDiggable()){

                        yesDig.setVisibility(View.VISIBLE);
                        noDig.setVisibility(View.GONE);
                    }else{
                        yesDig.setVisibility(View.GONE);
                        noDig.setVisibility(View.VISIBLE);
                    }

                    digTxt.setText(""+comment.getDig());

                    yesDig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(comment.getDiggable()) {

                                yesDig.setVisibility(View.GONE);
                                noDig.setVisibility(View.VISIBLE);

                                // Unlike the update votes, the new number is parsed from the
                                // label, so it builds on what is shown: "4" becomes "5". The
                                // model's diggable flag is not changed, but yesDig is now gone, so
                                // it cannot be tapped again on this row.
                                digTxt.setText("" + (Integer.parseInt(digTxt.getText().toString()) + 1 ));

                                digIt(comment.getId());

                            }


                        }
                    });

                    if(StringUtil.notNullOrEmpty(comment.getSnailview())){

                        Picasso.with(PersonViewActivity.this).load(comment.getSnailview()).into(commentAvatarImg);
                    }else{
                        commentAvatarImg.setImageResource(R.drawable.no_avartar);
                    }


                    commentAvatarImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent();
                            intent.putExtra("id", comment.getUser_id());
                            intent.setClass(PersonViewActivity.this, PersonViewActivity.class);
                            startActivity(intent);

                        }
                    });


                    // Viewing a paid comment first asks the user to confirm the charge in yuan.
                    // Only the confirm button calls loadComment, which writes into this comment's
                    // own description view.
                    viewComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            new AlertDialog.Builder(PersonViewActivity.this).setTitle("信息")
                                    .setMessage("将收取"+ comment.getCharge() + "元")
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            loadComment(comment.getId(),commentDescTxt);

                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .create().show();

                        }
                    });

                    view.addView(commentView);

                    View lightSplitterView = LayoutInflater.from(this).inflate(R.layout.light_splitter, null);

                    view.addView(lightSplitterView);


                }

                // Added to the section only after all of its comments are attached.
                agreementsInfo.addView(view);

                // Light splitter only between agreements. With three agreements, i is 1 and 2
                // after the first two, so splitters follow those, and none follows the third.
                if(i<current.getAgreements().size()){

                    View lightSplitterView = LayoutInflater.from(this).inflate(R.layout.light_splitter, null);

                    agreementsInfo.addView(lightSplitterView);
                }


            }


        }

        View splitterView = LayoutInflater.from(this).inflate(R.layout.splitter, null );

        agreementsInfo.addView(splitterView);
    }

    /**
     * Requests the full text of a paid comment. On success, the server message is the content and
     * replaces the description, shown in red. On refusal, the message is shown in an alert, and a
     * condition of "charge" also opens the money screen.
     */
    private void loadComment(Integer comment_id, final TextView descTxt) {


        new AsyncTask<Void, Void, BaseResponse>() {


            @Override
            protected BaseResponse doInBackground(Void... params) {


                Call<BaseResponse> call = ServiceFactory.get(ChanceService.class).getCommentContent(WoyaoooApplication.userId, comment_id);
                BaseResponse baseResponse = null;

                try {
                    Response<BaseResponse> response = call.execute();
                    baseResponse = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return baseResponse;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {

                if (response != null) {
                    if (response.isSuccess()) {

                        descTxt.setText(response.getMessage());
                        descTxt.setTextColor(getResources().getColor(R.color.red));
                        Toast.makeText(PersonViewActivity.this,"请查看收费评论",Toast.LENGTH_LONG).show();

                    } else {

                        com.garvirel.core.util.Common.alert(PersonViewActivity.this, response.getMessage());

                        // The condition string decides whether a refusal also leads to topping up
                        // money.
                        if(response.getCondition().equals("charge")) {

                            renderMoney();
                        }
                    }
                } else {
                    com.garvirel.core.util.Common.alert(PersonViewActivity.this, "系统发生错误");
                }

            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);
    }

    /**
     * Opens MoneyActivity with the fixed amount 100.0, not the comment's charge.
     */
    private void renderMoney() {

        Intent intent = new Intent();
        intent.putExtra("money",100.0);
        intent.setClass(PersonViewActivity.this, MoneyActivity.class);
        startActivity(intent);

    }

    /**
     * Attributes arrive as a list of maps. Every entry of every map becomes one row of "key:" and
     * value, in list order and then in each map's own iteration order. An empty list leaves the
     * section empty.
     */
    private void displayAttrs() {

        attrsInfo.removeAllViews();

        for (Map<String, String> map: current.getAttrs()){


            for (Map.Entry<String, String> entry: map.entrySet()){

                LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_item, null );

                TextView title = (TextView)view.findViewById(R.id.title);
                TextView text = (TextView)view.findViewById(R.id.text);

                title.setText(entry.getKey()+":");
                text.setText(entry.getValue());

                attrsInfo.addView(view);

            }
        }


    }

    /**
     * Members section: an optional summary, then rows that each open OrgViewActivity with the item
     * id. The closing splitter appears only when there is at least one member.
     */
    private void displayMembers() {
        membersInfo.removeAllViews();

        if(!current.getMembers_summary().equals("")){

            LinearLayout summaryView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.summary_item, null );

            TextView summaryTxt = (TextView)summaryView.findViewById(R.id.summary_text);
            summaryTxt.setText(current.getMembers_summary());


            membersInfo.addView(summaryView);

        }

        if(current.getMembers().size()>0){

            for(final NewItemSummary oneItem:current.getMembers()){

                LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.partner_item, null );
                final CircleImageView avatarImg = (CircleImageView)view.findViewById(R.id.partner_avatar);

                TextView titleTxt = (TextView)view.findViewById(R.id.partner_title);
                TextView descTxt = (TextView)view.findViewById(R.id.partner_desc);

                titleTxt.setText(oneItem.getTitle());
                descTxt.setText(oneItem.getDescription());

                if(StringUtil.notNullOrEmpty(oneItem.getImage())){

                    Picasso.with(this).load(oneItem.getImage()).into(avatarImg);

                }else{
                    avatarImg.setImageResource(R.drawable.no_avartar);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.setClass(PersonViewActivity.this, OrgViewActivity.class);
                        intent.putExtra("id", oneItem.getId());
                        startActivity(intent);

                    }
                });

                membersInfo.addView(view);
           }

            View splitterView = LayoutInflater.from(this).inflate(R.layout.splitter, null );

            membersInfo.addView(splitterView);

        }

    }


    /**
     * Sends a dig for one comment. The label was already raised, so success does nothing, and a
     * failure or cancel shows an alert.
     */
    private void digIt(Integer comment_id) {

        new AsyncTask<Void, Void, BaseResponse>(){

            boolean bizComplete = false;

            @Override
            protected BaseResponse doInBackground(Void... params) {


                Call<BaseResponse> call = ServiceFactory.get(ChanceService.class).dig(WoyaoooApplication.userId, comment_id);
                BaseResponse response = null;
                try {
                    Response<BaseResponse> tempResponse = call.execute();
                    response = tempResponse.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return response;

            }

            @Override
            protected void onPostExecute(BaseResponse response) {


                if (response != null) {
                    if (response.isSuccess()) {

                    } else {
                        com.garvirel.core.util.Common.alert(PersonViewActivity.this, "抱歉,处理失败，请重试。");
                    }
                } else {
                    com.garvirel.core.util.Common.alert(PersonViewActivity.this, "抱歉,处理失败，请重试。");
                }
            }

            @Override
            protected void onCancelled() {

                com.garvirel.core.util.Common.alert(PersonViewActivity.this, "抱歉,处理失败，请重试。");
            }
        }.execute((Void) null);
    }

    /**
     * Demands section: an optional summary, then rows opening ChanceViewActivity with the item id.
     * Unlike the other sections, it has no early return and adds no closing splitter.
     */
    private void displayDemands() {
        demandsInfo.removeAllViews();

        if(!current.getDemands_summary().equals("")){

            LinearLayout summaryView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.summary_item, null );

            TextView summaryTxt = (TextView)summaryView.findViewById(R.id.summary_text);
            summaryTxt.setText(current.getDemands_summary());


            demandsInfo.addView(summaryView);

        }

        for(final NewItemSummary oneItem:current.getDemands()){

            LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.partner_item, null );
            final CircleImageView avatarImg = (CircleImageView)view.findViewById(R.id.partner_avatar);

            TextView titleTxt = (TextView)view.findViewById(R.id.partner_title);
            TextView descTxt = (TextView)view.findViewById(R.id.partner_desc);

            titleTxt.setText(oneItem.getTitle());
            descTxt.setText(oneItem.getDescription());

            if(StringUtil.notNullOrEmpty(oneItem.getImage())){

                Picasso.with(this).load(oneItem.getImage()).into(avatarImg);

            }else{
                avatarImg.setImageResource(R.drawable.no_avartar);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.putExtra("id", oneItem.getId());
                    intent.setClass(PersonViewActivity.this, ChanceViewActivity.class);
                    startActivity(intent);

                }
            });

            demandsInfo.addView(view);
        }
    }

    /**
     * Only result code 666 from the new-demand screen reopens the choice list. That list fetches
     * the demands again, so the new one appears in it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_DEMAND_CODE && resultCode==666){

            presentDemandChoice();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity directly and returns false. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item finishes the activity, the Up arrow enabled in onCreate included.
        finish();
        return true;
    }
}
