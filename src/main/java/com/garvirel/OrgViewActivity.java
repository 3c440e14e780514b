/*
 * Shows one organization's profile screen. onCreate binds the views, hides the main panel and
 * calls loadData, which fetches the organization on a background AsyncTask. On success loadData
 * stores the result in current and calls render, which fills the header and rebuilds the
 * attribute, member, partner, demand and update sections. Every display method and the apply
 * request read that shared current object, so they depend on a successful load having replaced it.
 * The share button copies a link to the clipboard, the apply button posts a join request that may
 * route to verification or payment screens, and each update row allows one up or down vote sent
 * through voteIt.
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

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetOrganizationResponse;
import com.garvirel.core.model.InterestSummary;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.model.NewItemSummary;
import com.garvirel.core.model.Organization;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.CollectionUtil;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;

public class OrgViewActivity extends AppCompatActivity {

    /**
     * Holds an empty Organization until loadData replaces it wholesale with the response content.
     * render, the display methods and applyOrgNow all read it.
     */
    private Organization current = new Organization();
    private ImageView imageImg;
    /**
     * Both clipboard fields are assigned only inside the share dialog's Copy handler.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private Button shareBtn;
    private Button applyBtn;
    private TextView descTxt;
    private TextView titleTxt;
    private LinearLayout attrsInfo;
    private LinearLayout membersInfo;
    private LinearLayout partnersInfo;
    private LinearLayout demandsInfo;
    private LinearLayout updatesInfo;
    private FrameLayout mainView;
    /**
     * Created and shown in loadData. applyOrgNow's callbacks dismiss this same instance, so
     * loadData must have run first, which onCreate ensures.
     */
    ProgressDialog progressDialog;

    /**
     * Organization id taken from the launching intent's "id" extra. It drives both the fetch and
     * the share link.
     */
    private Integer id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they would all
        // return null.
        setContentView(R.layout.org_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was called just before with the layout's
        // toolbar.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true); // show or hide the default home button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true); // enable overriding the default toolbar layout


        // This panel stays invisible until render finishes filling it.
        mainView = findViewById(R.id.main_view);

        titleTxt = findViewById(R.id.person_title);
        descTxt = findViewById((R.id.person_desc));
        imageImg = findViewById(R.id.person_image);

        attrsInfo = findViewById(R.id.person_attrs);
        membersInfo = findViewById(R.id.person_members);
        partnersInfo = findViewById(R.id.person_partners);
        demandsInfo = findViewById((R.id.person_demands));
        updatesInfo = findViewById((R.id.updates_info));

        // The share button shows the link dialog. voteIt also uses it as the anchor view for its
        // failure snack.
        shareBtn = findViewById(R.id.sharelink);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayReferContent();
            }
        });

        applyBtn = findViewById(R.id.org_apply);
        // Asks "Apply to join?" first. Only the OK button calls applyOrgNow; the Cancel listener
        // is empty, so Cancel just closes the dialog.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrgViewActivity.this);
                builder.setTitle("提示")
                        .setMessage("申请加入吗？")
                        .setIcon(R.drawable.ic_launcher)//图标
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                applyOrgNow();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();

            }
        });
        // Appends the app version from Common.getCurrentVersion, after a space, to whatever slogan
        // text the layout already holds.
        TextView textView = findViewById(R.id.slogan);
        textView.setText(textView.getText() + " " + Common.getCurrentVersion(OrgViewActivity.this));

        // A missing extra yields 0, which is still sent to the server as the organization id.
        id = getIntent().getIntExtra("id", 0);
        // Hiding the panel before loading keeps empty placeholders out of sight. If the load
        // fails, the panel stays hidden.
        mainView.setVisibility(View.INVISIBLE);
        loadData();
    }

    private void displayReferContent() {
        // The link combines the organization id and the static userId as the rid parameter. For
        // example, id 42 and userId 7 give text ending in "42?rid=7".
        final String text = "Http://share.example/o/" + id + "?rid=" + WoyaoooApplication.userId;

        AlertDialog.Builder dialog = new AlertDialog.Builder(OrgViewActivity.this);
        // The dialog shows the link as its message and has a single Copy button. Copying places
        // the link on the system clipboard as plain text with the label "text".
        dialog.setTitle("分享").setMessage(text).setIcon(R.drawable.ic_launcher)
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                    }
                })
                .create().show();

    }

    private void applyOrgNow() {
        // Sends the join request for current.getId() off the main thread. execute() blocks inside
        // doInBackground, and an IOException is logged and turned into null so onPostExecute can
        // report a network error.
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... voids) {
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).applyOrg(
                        WoyaoooApplication.userId,
                        current.getId()
                );
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                // This task never shows a spinner itself; it dismisses the one created by
                // loadData.
                progressDialog.dismiss();
                // A null response means the call threw an IOException or Retrofit returned no
                // body, as it does for a non-2xx status. The alert asks the user to check the
                // network and retry.
                if (response == null) {
                    Common.alert(OrgViewActivity.this, "请检查网络后重试！");
                    return;
                }
                // On success, only the server's message is shown; the screen is not reloaded.
                if (response.isSuccess()) {
                    Common.alert(OrgViewActivity.this, response.getMessage());
                } else {
                    // On refusal, the server message appears in a dialog. Pressing OK routes by
                    // the response's condition, and Cancel does nothing.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(OrgViewActivity.this);
                    dialog.setTitle("信息").setMessage(response.getMessage())
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This is a String switch, so getCondition must be non-null
                                    // here: switching on null throws NullPointerException.
                                    // "verify" opens VerifyActivity, "charge" opens MoneyActivity,
                                    // and any other value does nothing.
                                    switch (response.getCondition()) {
                                        case "verify":
                                            renderVerify();
                                            break;
                                        case "charge":
                                            renderMoney();
                                            break;
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
                }
            }


            // On cancellation only the spinner is dismissed, with no message to the user.
            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Opens MoneyActivity with a "money" double extra. The amount is a constant in this method,
     * not a value taken from current or the response.
     */
    private void renderMoney() {
        Intent intent = new Intent();
        intent.putExtra("money", 100.00);
        intent.setClass(OrgViewActivity.this, MoneyActivity.class);
        startActivity(intent);
    }

    /**
     * Starts VerifyActivity with no extras. The refusal dialog calls it when the condition is
     * "verify".
     */
    public void renderVerify() {
        Intent intent = new Intent();
        intent.setClass(OrgViewActivity.this, VerifyActivity.class);
        startActivity(intent);
    }


    /**
     * Shows a spinner that is dismissed in every outcome: success, server error, network failure
     * or cancellation.
     */
    private void loadData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载···");
        progressDialog.show();

        new AsyncTask<Void, Void, GetOrganizationResponse>() {
            @Override
            protected GetOrganizationResponse doInBackground(Void... params) {
                // The request carries both the static userId and this screen's organization id.
                Call<GetOrganizationResponse> call =
                        ServiceFactory.get(AccountService.class).getOrganization(WoyaoooApplication.userId, id);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GetOrganizationResponse response) {
                // Only a non-null successful response replaces current and triggers render. An
                // error leaves the old current in place and mainView hidden.
                if (response != null) {
                    if (response.isSuccess()) {
                        current = response.getContent();
                        render();
                    } else {
                        Common.alert(OrgViewActivity.this, response.getMessage());
                    }
                } else {
                    Common.alert(OrgViewActivity.this, "请检查网络后重试！");
                }
                // The spinner is dismissed after render, so it stays up through the whole rebuild.
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                Common.alert(OrgViewActivity.this, "请检查网络后重试！");
            }
        }.execute();

    }

    /**
     * Fills the header and rebuilds every section from current, then reveals the panel. It must
     * only run after current holds a loaded organization.
     */
    private void render() {

        setTitle(current.getTitle());

        if (current.getAppliable()) {
            applyBtn.setVisibility(View.VISIBLE);
        } else {
            applyBtn.setVisibility(View.GONE);
        }

        titleTxt.setText(current.getTitle());
        // The image falls back to no_avartar when the URL is null or empty. Picasso loads the
        // image asynchronously into the view.
        if (StringUtil.notNullOrEmpty(current.getImage())) {
            Picasso.with(OrgViewActivity.this).load(current.getImage()).into(imageImg);
        } else {
            imageImg.setImageResource(R.drawable.no_avartar);
        }
        descTxt.setText(current.getDescription());

        // Each display method clears its own container first, so calling render again rebuilds the
        // sections instead of appending duplicates.
        displayAttrs();
        displayMembers();
        displayPartners();
        displayDemands();
        displayUpdates();

        // This overrides the getAppliable choice made above. The apply button ends up visible
        // exactly when getCurrent is false, whatever getAppliable returned.
        if (!current.getCurrent()) {
            applyBtn.setVisibility(View.VISIBLE);
        } else {
            applyBtn.setVisibility(View.GONE);
        }

        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * This sends an "up" or "down" vote (act) for updateId. Success is silent, and failure or
     * cancellation shows a snack anchored to the share button.
     */
    private void voteIt(final Integer updateId, final String act) {
        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... params) {
                // The vote request carries the static userId, the update id and the act string,
                // "up" or "down".
                Call<BaseResponse> call =
                        ServiceFactory.get(AccountService.class).addVote(WoyaoooApplication.userId, updateId, act);

                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                // Success needs no UI work, because the click handler has already raised the count
                // and greyed the icons.
                if (response != null && response.isSuccess()) {
                    // successful;
                } else {
                    Common.showSnack(OrgViewActivity.this, shareBtn,"抱歉,处理失败，请重试。");
                }
            }

            @Override
            protected void onCancelled() {
                Common.showSnack(OrgViewActivity.this, shareBtn,"抱歉,处理失败，请重试。");
            }
        }.execute();
    }

    /**
     * Rebuilds the updates list in this order: clear, optional summary row, one numbered move_item
     * per move, then a single splitter.
     */
    private void displayUpdates() {
        updatesInfo.removeAllViews();

        // Returns with the container empty when there are no moves. The summary row therefore only
        // appears when at least one move exists, and getMoves must be non-null.
        if (current.getMoves().size() == 0) {
            return;
        }

        // Compares with "" via equals, so getMoves_summary must be non-null. An empty summary
        // string skips the summary row.
        if (!current.getMoves_summary().equals("")) {
            LinearLayout summaryItem =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.summary_item, null);
            TextView summaryText = summaryItem.findViewById(R.id.summary_text);
            summaryText.setText(current.getMoves_summary());

            updatesInfo.addView(summaryItem);
        }

        if (CollectionUtil.notEmpty(current.getMoves())) {
            // Gives each row its displayed position starting at 1: the first move shows "1" and
            // the third shows "3".
            Integer order = 0;

            // interest is final so the click listeners created in this iteration capture this
            // specific move.
            for (final InterestSummary interest : current.getMoves()) {
                order++;
                LinearLayout item =
                        (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.move_item, null);
                TextView orderTxt = item.findViewById(R.id.move_order);
                TextView subjectTxt = item.findViewById(R.id.move_subject);
                TextView moveDescTxt = item.findViewById(R.id.move_desc);
                TextView createdTxt = item.findViewById(R.id.move_created);
                final TextView yesDigNum = item.findViewById(R.id.yes_dig_num);
                final TextView noDigNum = item.findViewById(R.id.no_dig_num);
                LinearLayout medias = item.findViewById(R.id.id_move_medias);
                final ImageView yesDig = item.findViewById(R.id.yesdig);
                final ImageView noDig = item.findViewById(R.id.nodig);
                TextView displayName = item.findViewById(R.id.move_displayname);
                CircleImageView avatar = item.findViewById(R.id.move_avatar);
                LinearLayout moveItem = item.findViewById(R.id.moveItem);
                TextView title = item.findViewById(R.id.move_title);

                title.setText(interest.getTitle());

                // Clicking the row navigates by relation type. "demand" opens ChanceViewActivity
                // with relation_id, "org" opens another OrgViewActivity with relation_id, and
                // "person" opens PersonViewActivity with the poster's user_id instead. Any other
                // type does nothing.
                moveItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getRelation_type must be non-null, since equals is called on it. The
                        // three types are distinct strings, so at most one branch fires per click.
                        if (interest.getRelation_type().equals("demand")) {
                            Intent intent = new Intent();
                            intent.putExtra("id", interest.getRelation_id());
                            intent.setClass(OrgViewActivity.this, ChanceViewActivity.class);
                            startActivity(intent);
                        }

                        if (interest.getRelation_type().equals("org")) {
                            Intent intent = new Intent();
                            intent.putExtra("id", interest.getRelation_id());
                            intent.setClass(OrgViewActivity.this, OrgViewActivity.class);
                            startActivity(intent);
                        }

                        if (interest.getRelation_type().equals("person")) {
                            Intent intent = new Intent();
                            intent.putExtra("id", interest.getUser_id());
                            intent.setClass(OrgViewActivity.this, PersonViewActivity.class);
                            startActivity(intent);
                        }

                    }
                });

                displayName.setText(interest.getDisplayname());
                // The poster's avatar falls back to no_avartar when the thumbnail URL is null or
                // empty.
                if (StringUtil.notNullOrEmpty(interest.getSnailview())) {
                    Picasso.with(OrgViewActivity.this).load(interest.getSnailview()).into(avatar);
                } else {
                    avatar.setImageResource(R.drawable.no_avartar);
                }

                // Tapping the avatar always opens the poster's profile, whatever the row's
                // relation type is.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", interest.getUser_id());
                        intent.setClass(OrgViewActivity.this, PersonViewActivity.class);
                        startActivity(intent);
                    }
                });

                // Concatenating with "" turns the Integer into display text.
                orderTxt.setText(order + "");
                yesDig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the displayed count changes here, optimistically (for example, 4
                        // becomes 5); the model value is not updated. One vote is sent: both
                        // icons stop listening once it is. If the request fails, voteIt shows a
                        // snack but leaves the number as it is.
                        yesDigNum.setText((interest.getPositive() + 1) + "");
                        voteIt(interest.getId(), "up");
                        yesDig.setImageResource(R.drawable.vote_up_grey);
                        noDig.setImageResource(R.drawable.vote_down_grey);
                        yesDig.setOnClickListener(null);
                        noDig.setOnClickListener(null);
                    }
                });

                // The down vote mirrors the up vote. A negative count of 2 displays 3, one "down"
                // vote is sent, and both icons are disabled.
                noDig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noDigNum.setText((interest.getNegative() + 1) + "");
                        voteIt(interest.getId(), "down");
                        yesDig.setImageResource(R.drawable.vote_up_grey);
                        noDig.setImageResource(R.drawable.vote_down_grey);
                        yesDig.setOnClickListener(null);
                        noDig.setOnClickListener(null);
                    }
                });

                // For items already voted on, both icons are greyed out to match and the click
                // listeners set above are detached, so no second vote is sent.
                if (interest.getVoted()) {
                    yesDig.setImageResource(R.drawable.vote_up_grey);
                    noDig.setImageResource(R.drawable.vote_down_grey);
                    yesDig.setOnClickListener(null);
                    noDig.setOnClickListener(null);
                }

                // These counts are the server values. A later vote click overwrites only the
                // matching number with its value plus one.
                moveDescTxt.setText(interest.getDescription());
                createdTxt.setText(interest.getCreated());
                yesDigNum.setText(interest.getPositive() + "");
                noDigNum.setText(interest.getNegative() + "");

                // Each subject becomes "#name " with a trailing space, so [a, b] gives "#a #b ".
                // An empty list leaves the text empty.
                String s_subject = "";
                for (String sub : interest.getSubject()) {
                    s_subject = s_subject + "#" + sub + " ";
                }

                subjectTxt.setText(s_subject);

                // Adds one thumbnail per media item into this row's media strip. No click
                // listeners are attached to the picture or the play button here.
                for (MediaSummary media : interest.getMedias()) {

                    ContentFrameLayout mediaLayout =
                            (ContentFrameLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.media_item, null);
                    ImageView pic = mediaLayout.findViewById(R.id.media_pic);
                    Button delete = mediaLayout.findViewById(R.id.media_delete);
                    Button play = mediaLayout.findViewById(R.id.media_play);

                    // The play icon appears only when the media id ends with "mp4". For example,
                    // "clip.mp4" shows it and "photo.jpg" hides it.
                    if (media.getId().endsWith("mp4")) {
                        play.setVisibility(View.VISIBLE);
                    } else {
                        play.setVisibility(View.GONE);
                    }

                    // The delete button from the shared media_item layout is always hidden on this
                    // screen.
                    delete.setVisibility(View.GONE);

                    // The media thumbnail falls back to no_avartar when its URL is null or empty.
                    if (StringUtil.notNullOrEmpty(media.getSnailview())) {
                        Picasso.with(OrgViewActivity.this).load(media.getSnailview()).into(pic);
                    } else {
                        pic.setImageResource(R.drawable.no_avartar);
                    }

                    medias.addView(mediaLayout);
                }

                updatesInfo.addView(item);
            }
            // A single splitter follows the whole list, not one per item.
            View split = LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.splitter, null);
            updatesInfo.addView(split);
        }
    }

    /**
     * Each map in getAttrs can hold several entries, and every entry becomes a "key:" and value
     * row. For example, {size=20} yields the row "size:" / "20". Rows follow each map's iteration
     * order.
     */
    private void displayAttrs() {
        attrsInfo.removeAllViews();

        for (Map<String, String> attrs : current.getAttrs()) {
            for (Map.Entry<String, String> entry : attrs.entrySet()) {
                LinearLayout item =
                        (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.list_item, null);
                TextView title = item.findViewById(R.id.title);
                TextView content = item.findViewById(R.id.text);

                title.setText(entry.getKey() + ":");
                content.setText(entry.getValue());

                attrsInfo.addView(item);
            }
        }
        // The check counts maps, not entries, so a list holding only empty maps still gets a
        // splitter with no rows above it.
        if (current.getAttrs().size() > 0) {
            View split = LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.splitter, null);
            attrsInfo.addView(split);
        }

    }

    /**
     * Rebuilds the members section: an optional summary row, one partner_item row per member, then
     * a splitter if any members exist.
     */
    private void displayMembers() {

        membersInfo.removeAllViews();

        // getMembers_summary must be non-null because of the equals call. An empty string skips
        // the summary row.
        if (!current.getMembers_summary().equals("")) {
            LinearLayout summaryItem =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.summary_item, null);
            TextView summaryText = summaryItem.findViewById(R.id.summary_text);
            summaryText.setText(current.getMembers_summary());

            membersInfo.addView(summaryItem);
        }

        for (final NewItemSummary oneItem : current.getMembers()) {
            LinearLayout item =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.partner_item, null);
            // These locals shadow the header fields imageImg, titleTxt and descTxt, so the lines
            // below touch only the inflated row.
            CircleImageView imageImg = item.findViewById(R.id.partner_avatar);
            TextView titleTxt = item.findViewById(R.id.partner_title);
            TextView descTxt = item.findViewById(R.id.partner_desc);

            titleTxt.setText(oneItem.getTitle());
            descTxt.setText(oneItem.getDescription());
            if (StringUtil.notNullOrEmpty(oneItem.getImage())) {
                Picasso.with(OrgViewActivity.this).load(oneItem.getImage()).into(imageImg);
            } else {
                imageImg.setImageResource(R.drawable.no_avartar);
            }

            // Tapping a member's avatar opens another OrgViewActivity for that item's id. The row
            // text itself has no listener.
            imageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", oneItem.getId());
                    intent.setClass(OrgViewActivity.this, OrgViewActivity.class);
                    startActivity(intent);
                }
            });

            membersInfo.addView(item);
        }

        if (current.getMembers().size() > 0) {
            View split = LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.splitter, null);
            membersInfo.addView(split);
        }


    }

    /**
     * Works like displayMembers and uses the same row layout. A partner's avatar also opens
     * OrgViewActivity for its id.
     */
    private void displayPartners() {
        partnersInfo.removeAllViews();

        // getPartners_summary must be non-null for equals. An empty summary skips the summary row.
        if (!current.getPartners_summary().equals("")) {
            LinearLayout summaryItem =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.summary_item, null);
            TextView summaryText = summaryItem.findViewById(R.id.summary_text);
            summaryText.setText(current.getPartners_summary());

            partnersInfo.addView(summaryItem);
        }

        for (final NewItemSummary oneItem : current.getPartners()) {
            LinearLayout item =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.partner_item, null);
            CircleImageView imageImg = item.findViewById(R.id.partner_avatar);
            TextView titleTxt = item.findViewById(R.id.partner_title);
            TextView descTxt = item.findViewById(R.id.partner_desc);

            titleTxt.setText(oneItem.getTitle());
            descTxt.setText(oneItem.getDescription());
            if (StringUtil.notNullOrEmpty(oneItem.getImage())) {
                Picasso.with(OrgViewActivity.this).load(oneItem.getImage()).into(imageImg);
            } else {
                imageImg.setImageResource(R.drawable.no_avartar);
            }

            imageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", oneItem.getId());
                    intent.setClass(OrgViewActivity.this, OrgViewActivity.class);
                    startActivity(intent);
                }
            });

            partnersInfo.addView(item);
        }

        if (current.getPartners().size() > 0) {
            View split = LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.splitter, null);
            partnersInfo.addView(split);
        }

    }

    /**
     * Works like displayMembers, except that tapping a demand's avatar opens ChanceViewActivity
     * instead of another organization view.
     */
    private void displayDemands() {
        demandsInfo.removeAllViews();

        // getDemands_summary must be non-null for equals. An empty summary skips the summary row.
        if (!current.getDemands_summary().equals("")) {
            LinearLayout summaryItem =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.summary_item, null);
            TextView summaryText = summaryItem.findViewById(R.id.summary_text);
            summaryText.setText(current.getDemands_summary());

            demandsInfo.addView(summaryItem);
        }

        for (final NewItemSummary oneItem : current.getDemands()) {
            LinearLayout item =
                    (LinearLayout) LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.partner_item, null);
            CircleImageView imageImg = item.findViewById(R.id.partner_avatar);
            TextView titleTxt = item.findViewById(R.id.partner_title);
            TextView descTxt = item.findViewById(R.id.partner_desc);

            titleTxt.setText(oneItem.getTitle());
            descTxt.setText(oneItem.getDescription());
            if (StringUtil.notNullOrEmpty(oneItem.getImage())) {
                Picasso.with(OrgViewActivity.this).load(oneItem.getImage()).into(imageImg);
            } else {
                imageImg.setImageResource(R.drawable.no_avartar);
            }

            imageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", oneItem.getId());
                    intent.setClass(OrgViewActivity.this, ChanceViewActivity.class);
                    startActivity(intent);
                }
            });

            demandsInfo.addView(item);
        }

        if (current.getDemands().size() > 0) {
            View split = LayoutInflater.from(OrgViewActivity.this).inflate(R.layout.splitter, null);
            demandsInfo.addView(split);
        }

    }


    /**
     * Only delegates to the superclass. Every launch in this class uses startActivity, so no
     * results come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back finishes the activity directly and returns false, so the superclass is not called for
     * the Back key. All other keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OrgViewActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including the home-as-up arrow enabled in onCreate, finishes the activity
     * and reports the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OrgViewActivity.this.finish();
        return true;
    }

}
