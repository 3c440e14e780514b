/*
 * Jobs 7 and 11 through the app's own screens against the replacement server: the person tab's
 * profile and counts, balance and an unpaid charge through the Alipay stand-in, the "my" lists
 * (demands, marks, followers, members, comments, updates), invite and contacts, and search.
 */
package com.garvirel;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garvirel.AppDriver.login;
import static com.garvirel.AppDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The message of the latest dialog, shown through Common.alert. */
    private static String dialogMessage() throws Exception {
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    // Job 7: the person tab shows the profile with its counts and opens the balance with 100.
    @Test
    public void personTabShowsProfileAndOpensMoney() throws Exception {
        login(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The person tab draws the profile that the chances tab has loaded into the shared view model.
        UserViewModel profile = ViewModelProviders.of(main).get(UserViewModel.class);
        assertTrue(AppDriver.settle(() -> "Bob".equals(profile.getUser().getDisplayname())));
        ((BottomNavigationView) main.findViewById(R.id.nav_main_view)).setSelectedItemId(R.id.person);
        assertTrue(AppDriver.settle(() -> "Bob".equals(text(main, R.id.usernameText))));
        assertEquals("销售总监", text(main, R.id.userTitleText));
        assertEquals("1", text(main, R.id.person_updates_num));
        assertEquals("2", text(main, R.id.person_followers_num));
        main.findViewById(R.id.person_mymoney).performClick();
        Intent money = shadowOf(main).getNextStartedActivity();
        assertEquals(MoneyActivity.class.getName(), money.getComponent().getClassName());
        assertEquals(100D, money.getDoubleExtra("money", 0), 0);
    }

    // Job 7: OK in the publish dialog opens the row shown checked (the first) unless another is tapped;
    // a profile answer reaching a person tab already removed is dropped.
    @Test
    public void personPublishChoiceAndRemovedTab() throws Exception {
        login(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserViewModel profile = ViewModelProviders.of(main).get(UserViewModel.class);
        assertTrue(AppDriver.settle(() -> "Bob".equals(profile.getUser().getDisplayname())));
        ((BottomNavigationView) main.findViewById(R.id.nav_main_view)).setSelectedItemId(R.id.person);
        AppDriver.settle();
        main.findViewById(R.id.add_update).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("demand", shadowOf(main).getNextStartedActivity().getStringExtra("category"));
        main.findViewById(R.id.add_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("resource", shadowOf(main).getNextStartedActivity().getStringExtra("category"));

        PersonFragment person = ChanceJobsTest.fragment(main, PersonFragment.class);
        person.loadProfile();
        main.getSupportFragmentManager().beginTransaction().remove(person).commitNow();
        AppDriver.settle();
    }

    // Job 7: the balance and services show; paying through the Alipay stand-in stays unpaid.
    @Test
    public void moneyChargeStaysUnpaid() throws Exception {
        login(1);
        MoneyActivity screen = open(MoneyActivity.class, new Intent().putExtra("money", 100D));
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.id_service_items) == 1));
        assertEquals("0.00", text(screen, R.id.balance_amount));
        assertEquals("100.0", text(screen, R.id.pay_amount));
        screen.findViewById(R.id.alipay).performClick();
        assertTrue(AppDriver.settle(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0.00", text(screen, R.id.balance_amount));
    }

    /** Types the account into the withdraw dialog and confirms. */
    private static void withdraw(Activity screen, String account) {
        screen.findViewById(R.id.withdraw).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(account);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // Job 7: an empty amount meets the minimum dialog; a withdrawal carries the typed account
    // (refused here for the balance, not for a missing account); without a network nothing crashes.
    @Test
    public void moneyWithdrawAndFailures() throws Exception {
        login(1);
        MoneyActivity screen = open(MoneyActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.id_service_items) == 1));
        screen.findViewById(R.id.alipay).performClick();
        assertEquals("最低起充量是10元", dialogMessage());
        ((EditText) screen.findViewById(R.id.pay_amount)).setText("20");
        withdraw(screen, "alice@pay.example");
        assertTrue(AppDriver.settle(() -> "提现金额超过余额".equals(dialogMessage())));

        AppDriver.offline();
        withdraw(screen, "alice@pay.example");
        assertTrue(AppDriver.settle(() -> "系统发生错误".equals(dialogMessage())));
        screen.findViewById(R.id.alipay).performClick();
        AppDriver.settle();
        MoneyActivity offline = open(MoneyActivity.class, new Intent());
        AppDriver.settle();
        offline.findViewById(R.id.alipay).performClick();
        assertEquals("0.00", text(offline, R.id.balance_amount));
    }

    // Job 7: my demands lists the user's own demands.
    @Test
    public void myDemandsListsOwnDemands() throws Exception {
        login(1);
        MyDemandActivity screen = open(MyDemandActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.need_items) == 2));
        assertEquals("我的业务(2)", screen.getTitle().toString());
    }

    // Job 7: my marks lists the demand marked from a chance, and a row opens that chance.
    @Test
    public void myMarksListsMarkedChance() throws Exception {
        login(1);
        ServiceFactory.get(ChanceService.class).mark(1, 5, 0, "true").execute();
        MyMarkActivity screen = open(MyMarkActivity.class, new Intent().putExtra("content", "mark"));
        assertTrue(AppDriver.settle(() -> rows(screen, R.id.items) == 1));
        assertEquals("我的关注：1", screen.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.items);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.mark_panel).performClick();
        Intent chance = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChanceViewActivity.class.getName(), chance.getComponent().getClassName());
        assertEquals(5, chance.getIntExtra("pid", 0));
    }

    // Job 7: followers, members, comments and updates each list what the server holds for the user.
    @Test
    public void myFollowersMembersCommentsUpdates() throws Exception {
        login(3);
        MyFollowersActivity followers = open(MyFollowersActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(followers, R.id.items) == 2));
        MyMemberActivity members = open(MyMemberActivity.class, new Intent().putExtra("content", "mark"));
        assertTrue(AppDriver.settle(() -> rows(members, R.id.member_items) == 1));
        assertEquals(View.VISIBLE, members.findViewById(R.id.member_items).getVisibility());
        MyCommentActivity comments = open(MyCommentActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(comments, R.id.comment_items) == 1));
        MyUpdatesActivity updates = open(MyUpdatesActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(updates, R.id.items) == 1));
        assertEquals("我的动态：1", updates.getTitle().toString());
    }

    // Job 7: without a network the marks list says so; followers and members stay empty.
    @Test
    public void myListsWithoutNetwork() throws Exception {
        login(3);
        AppDriver.offline();
        open(MyMarkActivity.class, new Intent().putExtra("content", "mark"));
        assertTrue(AppDriver.settle(() -> "系统发生错误".equals(dialogMessage())));
        MyFollowersActivity followers = open(MyFollowersActivity.class, new Intent());
        MyMemberActivity members = open(MyMemberActivity.class, new Intent());
        AppDriver.settle();
        assertEquals(-1, rows(followers, R.id.items));
        assertEquals(-1, rows(members, R.id.member_items));
    }

    // Job 7: invite sends typed mobiles (an empty field is refused); contacts count the selection.
    @Test
    public void inviteAndContacts() throws Exception {
        login(1);
        InviteActivity invite = open(InviteActivity.class, new Intent());
        invite.findViewById(R.id.invite_send).performClick();
        assertEquals("请输入手机号", dialogMessage());
        ((EditText) invite.findViewById(R.id.invite_mobiles)).setText("13900000001,13800000002");
        invite.findViewById(R.id.invite_send).performClick();
        assertTrue(AppDriver.settle(() -> "已发送邀请 1 人".equals(dialogMessage())));
        assertEquals("", text(invite, R.id.invite_mobiles));

        ContactsActivity contacts = open(ContactsActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> rows(contacts, R.id.contacts_items) == 2));
        assertEquals("通讯录（2）", contacts.getTitle().toString());
        RecyclerView list = contacts.findViewById(R.id.contacts_items);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.contact_checkbox)).setChecked(true);
        assertEquals("邀请（1）", text(contacts, R.id.contacts_invite));
    }

    // Job 11: a keyword finds persons, chances and organisations, and a chance row opens it.
    @Test
    public void searchFindsEverySection() throws Exception {
        login(1);
        SearchActivity screen = open(SearchActivity.class, new Intent().putExtra("keyword", "设计"));
        assertTrue(AppDriver.settle(() -> screen.findViewById(R.id.search_persons_area).getVisibility() == View.VISIBLE));
        assertEquals(1, rows(screen, R.id.search_persons));
        assertEquals(1, rows(screen, R.id.search_chances));
        assertEquals(1, rows(screen, R.id.search_orgs));
        assertEquals("找到 1 个机会", text(screen, R.id.search_chances_summary));
        RecyclerView chances = screen.findViewById(R.id.search_chances);
        chances.measure(0, 0);
        chances.layout(0, 0, 1000, 1000);
        chances.getChildAt(0).findViewById(R.id.id_panel).performClick();
        Intent chance = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChanceViewActivity.class.getName(), chance.getComponent().getClassName());
        assertEquals(5, chance.getIntExtra("id", 0));
    }
}
