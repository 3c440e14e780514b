/*
 * Jobs 9, 10 and 13 through the app's own screens against the replacement server: my organisation
 * and its members, viewing an org with its vote and apply, finding or adding one; viewing a person
 * with vote, dig and apply, picking and listing users, commenting; and the business and member
 * fragments (built but opened by nothing), hosted here by a plain activity. Seed: org 1 星河 (owner
 * Alice, members 1 Alice and 2 Bob), org 2 海纳 (Carol); relation 1 Alice-Carol with Carol's
 * comment 1; moves by Bob (1) and Carol (2); demands 1-2 Alice, 3-4 Bob, 5-6 Carol.
 */
package com.garvirel;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvirel.core.model.CommentSummary;
import com.garvirel.core.model.CompanySummary;
import com.garvirel.core.model.MemberSummary;
import com.garvirel.core.model.Org;
import com.garvirel.core.model.PartnerList;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.garvirel.AppDriver.login;
import static com.garvirel.AppDriver.open;
import static com.garvirel.TalkJobsTest.confirm;
import static com.garvirel.TalkJobsTest.dialogMessage;
import static com.garvirel.TalkJobsTest.row;
import static com.garvirel.TalkJobsTest.rowOf;
import static com.garvirel.TalkJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test takes a server from AppDriver.startServer before it runs and stops it afterwards.
 * Effects of a screen are checked by reading them back through AccountService or the server's
 * store, not only through the views, so a value that is only drawn and never saved fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgJobsTest {

    /** A plain host for the fragments that no screen of the app opens. */
    public static class Host extends AppCompatActivity implements BusinessFragment.OnBusinessFragmentInteractionListener,
            MemberFragment.OnMemberFragmentInteractionListener {
        /**
         * The AppCompat theme is set before super.onCreate, because AppCompatActivity refuses to
         * start under another theme. The root LinearLayout gets the id R.id.items, so fragment
         * transactions can add into it and adapter tests can use it as the parent when inflating
         * rows.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setId(R.id.items);
            setContentView(root);
        }

        /**
         * The listener methods do nothing. The tests see what the fragments do through the
         * activities they start, read with shadowOf(host).getNextStartedActivity, and not through
         * these callbacks.
         */
        public void onTabChance(Integer target) {
        }

        public void onBusinessFragmentInteraction(Uri uri) {
        }

        public void onMessage(Integer target, String message) {
        }

        public void onMemberFragmentInteraction(Uri uri) {
        }
    }

    /**
     * Kept so stop can shut the server down, so tests can read server.store directly, and so
     * confirmUserOutlivesFailedLoad can stop it before a screen loads.
     */
    private Server server;
    /**
     * Client used to set up preconditions and to read results back apart from the screens under
     * test.
     */
    private AccountService service;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        service = ServiceFactory.get(AccountService.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the item count of the RecyclerView with that id, or -1 while no adapter is set. This
     * lets a test tell a list that never loaded (-1) from one that loaded empty (0), as in
     * confirmUserOutlivesFailedLoad. The id must exist in the activity's views.
     */
    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Unwraps the org as seen by userId. Retrofit's body() is null for an unsuccessful HTTP
     * response, so a failed call throws here and fails the test.
     */
    private Org org(int userId, int id) throws Exception {
        return service.getOrg(userId, id).execute().body().getContent();
    }

    /**
     * Collects the titles exactly as the server returns them, for example "董事长@新华贸易". Callers
     * therefore compare sizes or whole strings.
     */
    private List<String> myMembers(int userId) throws Exception {
        List<String> titles = new ArrayList<>();
        for (MemberSummary member : service.getMyMember(userId, "", "").execute().body().getContent()) {
            titles.add(member.getTitle());
        }
        return titles;
    }

    // Job 9: my org shows its members by name, title and status; a new title is saved, and a long tap on a member opens it.
    @Test
    public void orgShowsMembersSavesTitleAndOpensMember() throws Exception {
        // User 3 applies first. That gives the third row its status "申请中" and makes the summary
        // count one applicant.
        assertTrue(service.applyOrg(3, 1).execute().body().isSuccess());
        login(1);
        OrgActivity screen = open(OrgActivity.class, new Intent().putExtra("id", 1));
        // Waits until the loaded title is drawn. On this owner screen it carries "(已认证)", while
        // OrgViewActivity's title at the view test below does not.
        assertTrue(AppDriver.settle(() -> "星河软件有限公司(已认证)".equals(String.valueOf(screen.getTitle()))));
        // Two members plus one applicant, matching the three rows checked next.
        assertEquals("成员：2人，申请中：1人", ((TextView) screen.findViewById(R.id.id_member_summary)).getText().toString());
        assertEquals(3, rows(screen, R.id.member_items));
        // Expected rows in order: name and title joined by a space, with the status shown in the
        // description view.
        String[][] shown = {{"Alice 总经理", "成员"}, {"Bob 销售总监", "成员"}, {"Carol 设计师", "申请中"}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], ((TextView) row(screen, R.id.member_items, i).findViewById(R.id.member_title)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row(screen, R.id.member_items, i).findViewById(R.id.member_description)).getText().toString());
        }
        // Robolectric only records the started activity and does not run it. The test therefore
        // feeds InputActivity's answer back itself: result code 666 with the new name in the
        // "content" extra.
        screen.findViewById(R.id.orgedit_title).performClick();
        Intent input = shadowOf(screen).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        shadowOf(screen).receiveResult(input, 666, new Intent().putExtra("content", "星河科技有限公司"));
        // Polls the server rather than the screen, so the test passes only once the new title has
        // been saved through the service.
        assertTrue(AppDriver.settle(() -> "星河科技有限公司".equals(org(1, 1).getTitle())));
        // A long tap, not a plain tap, on row 1 (user 2) opens MemberActivity with member id 2.
        row(screen, R.id.member_items, 1).findViewById(R.id.member_panel).performLongClick();
        Intent member = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(2, member.getIntExtra("id", 0));
    }

    // Job 9: my org shows its stored fee, and a tap on the logo asks for any image.
    @Test
    public void orgShowsFeeAndPicksAnyImage() throws Exception {
        // The fee is stored through the service before the screen opens, so the screen must load
        // it from the server. It is shown as the same string, "12.5".
        assertTrue(service.setOrgAttr(1, 1, "fee", "12.5").execute().body().isSuccess());
        login(1);
        OrgActivity screen = open(OrgActivity.class, new Intent().putExtra("id", 1));
        assertTrue(AppDriver.settle(() -> "12.5".equals(((EditText) screen.findViewById(R.id.id_org_fee)).getText().toString())));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.orgedit_image).performClick();
        assertEquals("image/*", shadowOf(screen).getNextStartedActivity().getType());
    }

    // Job 9: the org's owner renames a member's title.
    @Test
    public void memberTitleIsSaved() throws Exception {
        login(1);
        MemberActivity screen = open(MemberActivity.class, new Intent().putExtra("id", 2));
        EditText title = screen.findViewById(R.id.member_title_edit);
        // Waits for the loaded title before typing, so a late load cannot overwrite the new text.
        assertTrue(AppDriver.settle(() -> "销售总监".equals(title.getText().toString())));
        title.setText("销售经理");
        screen.findViewById(R.id.member_save).performClick();
        // Saving finishes the screen with 666. The title is then read back as member 2 through
        // getMember.
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals(666, shadowOf(screen).getResultCode());
        assertEquals("销售经理", service.getMember(2, 2).execute().body().getContent().getTitle());
    }

    // Job 9 rule: a member without a title is refused.
    @Test
    public void memberWithoutTitleIsRefused() throws Exception {
        login(1);
        // Id 0 together with org_id and org_title opens an empty form for a new member of org 2.
        MemberActivity screen = open(MemberActivity.class, new Intent().putExtra("id", 0)
                .putExtra("org_id", 2).putExtra("org_title", "海纳设计工作室"));
        ((EditText) screen.findViewById(R.id.member_title_edit)).setText(" ");
        // A title of one space counts as no title, so a blank title is refused as well as an empty
        // one.
        screen.findViewById(R.id.member_save).performClick();
        assertTrue(dialogMessage().startsWith("请填写"));
        // User 1 still has exactly one member, so the refused save created nothing.
        assertEquals(1, myMembers(1).size());
    }

    // Job 9: another user views the org with its members, partners and moves, votes on a move and applies.
    @Test
    public void orgViewShowsVotesAndApplies() throws Exception {
        // User 3 is not a member of org 1, so the apply button is offered. The next test shows the
        // opposite case.
        login(3);
        OrgViewActivity screen = open(OrgViewActivity.class, new Intent().putExtra("id", 1));
        assertTrue(AppDriver.settle(() -> "星河软件有限公司".equals(String.valueOf(screen.getTitle()))));
        assertNotNull(withText(screen.findViewById(R.id.person_members), "Bob"));
        assertNotNull(withText(screen.findViewById(R.id.person_partners), "海纳设计工作室"));
        View updates = screen.findViewById(R.id.updates_info);
        assertNotNull(withText(updates, "新茶已经到货，欢迎品尝"));
        // The vote button inside the updates block votes on the org's first move. The count is
        // read back as user 3 and must reach 1.
        updates.findViewById(R.id.yesdig).performClick();
        assertTrue(AppDriver.settle(() -> service.getOrganization(3, 1).execute().body().getContent()
                .getMoves().get(0).getPositive() == 1));
        // The apply button asks for confirmation first. confirm() accepts it, and the success
        // message arrives after the server answers.
        screen.findViewById(R.id.org_apply).performClick();
        confirm();
        assertTrue(AppDriver.settle(() -> "已提交申请，请等待组织确认".equals(dialogMessage())));
        // Nobody was applying when this test began, so one applicant in the summary means the
        // screen sent exactly one application.
        assertEquals("成员：2人，申请中：1人", org(1, 1).getMembers_summary());
    }

    // Job 9 rule: the org's own members are not offered to apply.
    @Test
    public void orgViewHidesApplyForMembers() throws Exception {
        login(2);
        OrgViewActivity screen = open(OrgViewActivity.class, new Intent().putExtra("id", 1));
        // The test waits for the title first, so the visibility is read after the org has loaded.
        // GONE, not INVISIBLE, is required.
        assertTrue(AppDriver.settle(() -> "星河软件有限公司".equals(String.valueOf(screen.getTitle()))));
        assertEquals(View.GONE, screen.findViewById(R.id.org_apply).getVisibility());
    }

    // Job 9: ConfirmOrgActivity finds orgs by name, or adds a new one and joins it as its member.
    @Test
    public void confirmOrgAddsOrgAndMember() throws Exception {
        login(2);
        ConfirmOrgActivity screen = open(ConfirmOrgActivity.class, new Intent());
        SearchView search = screen.findViewById(R.id.id_search_content);
        LinearLayout companies = screen.findViewById(R.id.id_companies);
        // Passing false sets the query text without submitting it. The company list follows the
        // typed text.
        search.setQuery("海纳", false);
        assertTrue(AppDriver.settle(() -> withText(companies, "海纳设计工作室") != null));
        search.setQuery("新华贸易", false);
        // A name with no match is offered as a row ending in "(新建)".
        assertTrue(AppDriver.settle(() -> withText(companies, "新华贸易(新建)") != null));
        // rowOf climbs from the matched text view to its clickable row.
        rowOf(companies, withText(companies, "新华贸易(新建)")).performClick();
        // The start may come only after a server answer, hence the wait. peekNextStartedActivity
        // does not consume the intent, so the next line still receives it.
        assertTrue(AppDriver.settle(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent memberIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), memberIntent.getComponent().getClassName());
        // The started MemberActivity is opened here by hand with the same intent. Its result is
        // then relayed back to ConfirmOrgActivity below.
        MemberActivity member = open(MemberActivity.class, memberIntent);
        ((EditText) member.findViewById(R.id.member_title_edit)).setText("董事长");
        member.findViewById(R.id.member_save).performClick();
        assertTrue(AppDriver.settle(member::isFinishing));
        shadowOf(screen).receiveResult(memberIntent, shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        // Receiving the member's result finishes ConfirmOrgActivity at once, without settling, and
        // passes on 666, the title and the member id.
        assertTrue(screen.isFinishing());
        assertEquals(666, shadowOf(screen).getResultCode());
        assertEquals("董事长", shadowOf(screen).getResultIntent().getStringExtra("member_title"));
        assertTrue("the demand screens read member_id as an int", shadowOf(screen).getResultIntent().getIntExtra("member_id", 0) > 0);
        // The server stores the title as "title@org name" under the new org.
        assertTrue(myMembers(2).contains("董事长@新华贸易"));
    }

    // Job 9: FilterCompany picks a found org or creates the typed one.
    @Test
    public void filterCompanyPicksOrCreates() throws Exception {
        login(3);
        FilterCompany found = open(FilterCompany.class, new Intent().putExtra("content", "星河"));
        // The search for "星河" as user 3 shows two rows, and row 0 is org 1. CompanySummary carries
        // its id as a String, hence "1".
        assertTrue(AppDriver.settle(() -> rows(found, R.id.id_how_list) == 2));
        row(found, R.id.id_how_list, 0).findViewById(R.id.member_panel).performClick();
        assertEquals("1", ((CompanySummary) shadowOf(found).getResultIntent().getSerializableExtra("data")).getId());
        FilterCompany create = open(FilterCompany.class, new Intent().putExtra("content", "云杉咨询"));
        // "云杉咨询" matches nothing and shows one row. Tapping it creates the org on the server
        // before the screen finishes, so the returned id must equal the one searchOrg finds.
        assertTrue(AppDriver.settle(() -> rows(create, R.id.id_how_list) == 1));
        row(create, R.id.id_how_list, 0).findViewById(R.id.member_panel).performClick();
        assertTrue(AppDriver.settle(create::isFinishing));
        CompanySummary made = (CompanySummary) shadowOf(create).getResultIntent().getSerializableExtra("data");
        assertEquals("云杉咨询", made.getTitle());
        assertEquals(made.getId(), service.searchOrg(3, "云杉咨询").execute().body().getCompanylist().get(0).getId());
    }

    // Job 10: a person's page shows the agreement with its comment, the person's orgs and moves; dig and vote count.
    @Test
    public void personViewShowsDigsAndVotes() throws Exception {
        login(1);
        PersonViewActivity screen = open(PersonViewActivity.class, new Intent().putExtra("id", 3));
        // main_view turns VISIBLE only once the person has loaded, so the test waits on that
        // before reading the page.
        assertTrue(AppDriver.settle(() -> screen.findViewById(R.id.main_view).getVisibility() == View.VISIBLE));
        View page = screen.findViewById(R.id.main_view);
        assertNotNull(withText(page, "海纳设计工作室"));
        assertNotNull(withText(page, "沟通顺畅，合作愉快"));
        assertNotNull(withText(page, "完成了一个新的品牌设计案例"));
        // Climbs the parents of the comment text until one holds a vote button. This finds the
        // comment's own row however deeply the text is nested, so the tap digs that comment and
        // not another block.
        View comment = (View) withText(page, "沟通顺畅，合作愉快").getParent();
        while (comment.findViewById(R.id.yesdig) == null) {
            comment = (View) comment.getParent();
        }
        comment.findViewById(R.id.yesdig).performClick();
        // The dig is checked in the server's store, and the row's count must then show "1".
        assertTrue(AppDriver.settle(() -> server.store.demands.diggers(1).contains(1)));
        assertEquals("1", ((TextView) comment.findViewById(R.id.comment_dig)).getText().toString());
        // The updates block's vote button votes on person 3's first move. It is read back as user
        // 1 through getPerson.
        screen.findViewById(R.id.updates_info).findViewById(R.id.yesdig).performClick();
        assertTrue(AppDriver.settle(() -> service.getPerson(1, 3).execute().body().getContent()
                .getMoves().get(0).getPositive() == 1));
    }

    // Job 10: applying to a person sends one of the caller's demands to the person's demand.
    @Test
    public void personViewApplies() throws Exception {
        login(1);
        PersonViewActivity screen = open(PersonViewActivity.class, new Intent().putExtra("id", 3));
        assertTrue(AppDriver.settle(() -> screen.findViewById(R.id.main_view).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.person_apply).performClick();
        // Only waits for the choice dialog to show. It is not asserted, because confirm() and the
        // toast check below fail anyway if no dialog appeared.
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertTrue(AppDriver.settle(() -> "已经传达了意向".equals(ShadowToast.getTextOfLatestToast())));
        // The store must record demand 1 applied to demand 5.
        assertTrue(server.store.demands.hasApplied(1, 5));
    }

    // Job 10: after the caller's demand list shrank, confirming the apply dialog again sends nothing.
    @Test
    public void personViewApplyAfterDemandsShrink() throws Exception {
        login(1);
        PersonViewActivity screen = open(PersonViewActivity.class, new Intent().putExtra("id", 3));
        assertTrue(AppDriver.settle(() -> screen.findViewById(R.id.main_view).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.person_apply).performClick();
        assertTrue(AppDriver.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is tapped and the dialog cancelled. This leaves a choice made against the
        // longer list before demand 2 is deleted on the server.
        choice.getListView().performItemClick(null, 2, 2);
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(service.deleteDemand(1, 2).execute().body().isSuccess());
        screen.findViewById(R.id.person_apply).performClick();
        // Waits for a new dialog object, not the cancelled one, so confirm() acts on the list
        // built after the deletion.
        assertTrue(AppDriver.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != choice));
        confirm();
        // An unconditional settle lets any request finish before the test checks that nothing was
        // stored.
        AppDriver.settle();
        assertFalse(server.store.demands.hasApplied(1, 5));
    }

    // Job 10: ConfirmUserActivity lists the other users; a pick returns that user as a partner.
    @Test
    public void confirmUserReturnsPickedPartner() throws Exception {
        login(1);
        ConfirmUserActivity screen = open(ConfirmUserActivity.class, new Intent());
        // User 1 sees the two other users, and the summary counts the same two.
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.user_items) == 2));
        assertEquals("共 2 人", ((TextView) screen.findViewById(R.id.user_summary)).getText().toString());
        row(screen, R.id.user_items, 1).findViewById(R.id.id_panel).performClick();
        // The result is set when the tap is handled, with no settle, as a PartnerList under
        // "partners" holding the picked user 3.
        assertEquals(666, shadowOf(screen).getResultCode());
        PartnerList partners = (PartnerList) shadowOf(screen).getResultIntent().getSerializableExtra("partners");
        assertEquals(3, (int) partners.getContent().get(0).getUser_id());
        assertEquals("Carol", partners.getContent().get(0).getDisplayname());
    }

    // Job 10: the user list stays open when its request fails.
    @Test
    public void confirmUserOutlivesFailedLoad() throws Exception {
        login(1);
        // The server is stopped before the screen opens, so its first request fails. The screen
        // must survive, and its list never gets an adapter, so rows is -1.
        server.stop();
        ConfirmUserActivity screen = open(ConfirmUserActivity.class, new Intent());
        AppDriver.settle();
        assertEquals(-1, rows(screen, R.id.user_items));
    }

    // Job 10: a user row bound again shows its own check and, without a thumbnail, the default picture.
    @Test
    public void userRowsShowTheirOwnCheckAndPicture() throws Exception {
        // Both adapters are built directly from real users loaded from the server. Row 0 is marked
        // selected, and row 1 loses its thumbnail.
        List<UserSummary> users = service.getMyUser(1, "").execute().body().getContent().getItems();
        users.get(0).setSelected(true);
        users.get(1).setSnailview(null);
        // Host supplies a themed activity and a parent to inflate the rows into.
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        ViewGroup parent = host.findViewById(R.id.items);
        UserSelectAdapter select = new UserSelectAdapter(host, users);
        UserSelectAdapter.ViewHolder checked = select.onCreateViewHolder(parent, 0);
        select.onBindViewHolder(checked, 0);
        assertTrue(checked.theCheck.isChecked());
        UserAdapter plain = new UserAdapter(host, users, "relation");
        UserAdapter.ViewHolder row = plain.onCreateViewHolder(parent, 0);
        // Both image views are given a bitmap, and the checked holder is rebound to row 1. This
        // simulates a recycled row: binding must clear the check and replace the old picture with
        // no_avartar, or stale content would show.
        Bitmap earlier = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (ImageView image : new ImageView[]{checked.snailview, row.snailview}) {
            image.setImageBitmap(earlier);
        }
        select.onBindViewHolder(checked, 1);
        plain.onBindViewHolder(row, 1);
        assertFalse(checked.theCheck.isChecked());
        for (ImageView image : new ImageView[]{checked.snailview, row.snailview}) {
            // getCreatedFromResId reports which drawable resource the image was loaded from.
            assertEquals(R.drawable.no_avartar, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    // Job 10: MyUserActivity searches the users and a row opens that person.
    @Test
    public void myUsersSearchAndOpenPerson() throws Exception {
        login(1);
        MyUserActivity screen = open(MyUserActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.my_user_items) == 2));
        ((EditText) screen.findViewById(R.id.my_user_keyword)).setText("Bob");
        screen.findViewById(R.id.my_user_search).performClick();
        // Tapping the search button with "Bob" typed narrows the two rows to one. That row opens
        // PersonViewActivity for user 2.
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.my_user_items) == 1));
        row(screen, R.id.my_user_items, 0).findViewById(R.id.id_panel).performClick();
        Intent person = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonViewActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(2, person.getIntExtra("id", 0));
    }

    // Job 10: a new comment on a relation is stored with its rate.
    @Test
    public void commentIsAddedToRelation() throws Exception {
        login(1);
        // partner_id 1 names relation 1, and is_new asks for a new comment rather than an edit.
        CommentActivity screen = open(CommentActivity.class, new Intent().putExtra("partner_id", 1).putExtra("is_new", true));
        ((RatingBar) screen.findViewById(R.id.id_comment_rating)).setRating(4);
        ((EditText) screen.findViewById(R.id.id_comment_description)).setText("设计专业，交付及时");
        screen.findViewById(R.id.comment_next).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals(666, shadowOf(screen).getResultCode());
        // Comments of relation 1 are read as user 3. The new comment follows the seeded one at
        // index 1 and carries rate 4.
        List<CommentSummary> comments = service.getMyComment(3, 1).execute().body().getContent();
        assertEquals(2, comments.size());
        assertEquals("设计专业，交付及时", comments.get(1).getDescription());
        assertEquals(4, (int) comments.get(1).getRate());
    }

    // Job 10 rules: an empty comment is refused on the screen; one on a relation of others by the server.
    @Test
    public void commentRefusals() throws Exception {
        login(2);
        CommentActivity screen = open(CommentActivity.class, new Intent().putExtra("partner_id", 1).putExtra("is_new", true));
        // The empty comment is refused on the screen, before any request is sent.
        screen.findViewById(R.id.comment_next).performClick();
        assertEquals("请输入评论内容", dialogMessage());
        ((EditText) screen.findViewById(R.id.id_comment_description)).setText("不错");
        screen.findViewById(R.id.comment_next).performClick();
        // User 2 is not part of relation 1, so the server refuses the comment. The stored count
        // stays 1.
        assertTrue(AppDriver.settle(() -> "没有这个合作".equals(dialogMessage())));
        assertEquals(1, service.getMyComment(3, 1).execute().body().getContent().size());
    }

    // Job 13: BusinessFragment lists the user's demands (a row opens that demand) and marks.
    @Test
    public void businessFragmentListsDemands() throws Exception {
        login(1);
        // A mark is made through ChanceService before the fragment loads, so the marks list has
        // one row.
        ServiceFactory.get(ChanceService.class).mark(1, 0, 3, "true").execute();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BusinessFragment fragment = new BusinessFragment();
        // commitNow attaches the fragment synchronously, so getView() is not null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.items, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.business_items);
        assertTrue(AppDriver.settle(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is user 1's second demand, so the tap opens DemandActivity with id 2.
        row(host, R.id.business_items, 1).findViewById(R.id.demand_panel).performClick();
        Intent demand = shadowOf(host).getNextStartedActivity();
        assertEquals(DemandActivity.class.getName(), demand.getComponent().getClassName());
        assertEquals(2, demand.getIntExtra("id", 0));
        RecyclerView marks = fragment.getView().findViewById(R.id.business_marks);
        assertTrue(AppDriver.settle(() -> marks.getAdapter() != null));
        // The header count is compared with the adapter's own count, and then that count must be
        // 1.
        assertEquals("我的收藏：" + marks.getAdapter().getItemCount(),
                ((TextView) fragment.getView().findViewById(R.id.id_mymark_num)).getText().toString());
        assertEquals(1, marks.getAdapter().getItemCount());
    }

    // Job 13: MemberFragment lists the members the user manages; a row opens that member.
    @Test
    public void memberFragmentListsManagedMembers() throws Exception {
        login(1);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MemberFragment fragment = new MemberFragment();
        // commitNow creates the view at once. The adapter appears only after the member request
        // answers, hence the wait.
        host.getSupportFragmentManager().beginTransaction().add(R.id.items, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.member_items);
        assertTrue(AppDriver.settle(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getItemCount());
        View bob = row(host, R.id.member_items, 1);
        // A managed member's row shows name, title and "@org name" as one string. Tapping it opens
        // MemberActivity with member id 2.
        assertEquals("Bob 销售总监@星河软件有限公司", ((TextView) bob.findViewById(R.id.member_title)).getText().toString());
        bob.findViewById(R.id.member_panel).performClick();
        Intent member = shadowOf(host).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(2, member.getIntExtra("id", 0));
    }
}
