/*
 * Jobs 5 and 6 through the app's own screens against the replacement server: the messages tab and
 * the relations' conversations, a talk with its messages, apply, quit and report; the cooperate tab,
 * a relation with its partners, an agreement and an appointment; with the refusals they rest on.
 * Seed: relation 1 Alice-Carol (ongoing, conversation 1, a comment, agreement 1), relation 2
 * Bob-Alice (pending, conversation 2); demand 3 is Bob's.
 */
package com.garvirel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.Conversation;
import com.garvirel.core.model.Relation;
import com.garvirel.core.model.Tag;
import com.garvirel.core.model.Talk;
import com.garvirel.core.service.AccountService;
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

import java.util.ArrayList;
import java.util.List;

import static com.garvirel.AppDriver.login;
import static com.garvirel.AppDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The first view under root whose text is exactly text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a linear list (a direct child of list) that holds the view. */
    static View rowOf(ViewGroup list, View inner) {
        View row = inner;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The latest dialog, once one is showing. */
    static Dialog dialog() throws Exception {
        AppDriver.settle();
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() throws Exception {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void confirm() throws Exception {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A RecyclerView's row at position, laid out so that its views exist. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Conversation conversation(int userId, int id) throws Exception {
        return ServiceFactory.get(AccountService.class).getMessage(userId, id, "relation", 0).execute().body().getContent();
    }

    private static Relation relation(int userId, int id) throws Exception {
        return ServiceFactory.get(AccountService.class).getRelation(userId, id, 0).execute().body().getContent();
    }

    // Job 5: the messages tab lists Alice's conversations with the unread count; a row opens the talk.
    @Test
    public void messagesTabListsTalksAndOpensOne() throws Exception {
        login(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_main_view)).setSelectedItemId(R.id.messages);
        assertTrue(AppDriver.settle(() -> withText(main.findViewById(R.id.items), "Alice ⇄ Carol") != null));
        LinearLayout items = main.findViewById(R.id.items);
        View row = rowOf(items, withText(items, "Alice ⇄ Carol"));
        assertEquals("您好，设计初稿下周发给您。", ((TextView) row.findViewById(R.id.chance_subtext)).getText().toString());
        assertEquals("1", ((Button) row.findViewById(R.id.chance_msg)).getText().toString());
        row.findViewById(R.id.chance_content).performClick();
        Intent talk = shadowOf(main).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(1, talk.getIntExtra("id", 0));
        assertEquals("relation", talk.getStringExtra("type"));
    }

    // Job 5: MyTalkActivity lists the relations' conversations; a row opens that talk, which loads.
    @Test
    public void myTalksOpenTheRelationsTalk() throws Exception {
        login(1);
        MyTalkActivity screen = open(MyTalkActivity.class, new Intent());
        assertTrue(AppDriver.settle(() -> ((RecyclerView) screen.findViewById(R.id.items)).getAdapter() != null));
        assertEquals("合作(2)", screen.getTitle().toString());
        row(screen, R.id.items, 0).findViewById(R.id.member_panel).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), intent.getComponent().getClassName());
        TalkActivity talk = open(TalkActivity.class, intent);
        assertTrue(AppDriver.settle(() -> "Alice ⇄ Carol".equals(String.valueOf(talk.getTitle()))));
        assertNotNull(withText(talk.findViewById(R.id.chat_list), "您好，设计初稿下周发给您。"));
    }

    // Job 5: a message sent in a talk reaches the other side, and reading it clears the unread count.
    @Test
    public void talkSendsMessageToTheOtherSide() throws Exception {
        login(1);
        TalkActivity talk = open(TalkActivity.class, new Intent().putExtra("id", 1).putExtra("type", "relation"));
        LinearLayout chat = talk.findViewById(R.id.chat_list);
        assertTrue(AppDriver.settle(() -> chat.getChildCount() == 2));
        int unread = server.store.orgs.unread(3);
        ((EditText) talk.findViewById(R.id.talk_content)).setText("初稿收到，谢谢");
        talk.findViewById(R.id.send_talk).performClick();
        assertTrue(AppDriver.settle(() -> chat.getChildCount() == 3));
        assertEquals(unread + 1, server.store.orgs.unread(3));
        List<Talk> talks = conversation(3, 1).getTalks();
        assertEquals("初稿收到，谢谢", talks.get(talks.size() - 1).getDescription());
        assertEquals(0, server.store.orgs.unread(3));
    }

    // Job 5: from a chance's talk Alice applies with one of her demands; the apply row then goes away.
    @Test
    public void talkAppliesWithOwnDemand() throws Exception {
        login(1);
        TalkActivity talk = open(TalkActivity.class, new Intent().putExtra("from", "main")
                .putExtra("id", 3).putExtra("bid", 3).putExtra("type", "match"));
        View apply = talk.findViewById(R.id.id_talk_apply);
        assertTrue(AppDriver.settle(() -> "批发有机茶叶".equals(String.valueOf(talk.getTitle()))));
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null);
        confirm();
        assertTrue(AppDriver.settle(() -> apply.getVisibility() == View.GONE));
        assertTrue(server.store.demands.hasApplied(1, 3));
    }

    // Job 5: after her demand list shrank, confirming the apply dialog again picks no demand past its end.
    @Test
    public void talkApplyAfterDemandsShrink() throws Exception {
        login(1);
        TalkActivity talk = open(TalkActivity.class, new Intent().putExtra("id", 3).putExtra("bid", 3).putExtra("type", "match"));
        assertTrue(AppDriver.settle(() -> "批发有机茶叶".equals(String.valueOf(talk.getTitle()))));
        talk.findViewById(R.id.id_talk_apply).performClick();
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog choice = (AlertDialog) dialog();
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(ServiceFactory.get(AccountService.class).deleteDemand(1, 2).execute().body().isSuccess());
        talk.findViewById(R.id.id_talk_apply).performClick();
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != choice);
        confirm();
        AppDriver.settle();
        assertTrue(!server.store.demands.hasApplied(1, 3));
    }

    // Job 5: in a tag strip with no tag selected, the first tag can be picked.
    @Test
    public void firstTagIsPickedWhenNoneIsSelected() throws Exception {
        List<Tag> tags = new ArrayList<>();
        for (String id : new String[]{"ongoing", "quit"}) {
            Tag tag = new Tag();
            tag.setId(id);
            tags.add(tag);
        }
        Activity host = Robolectric.buildActivity(OrgJobsTest.Host.class).setup().get();
        TagAdapter adapter = new TagAdapter(host, host.getResources(), tags);
        List<Tag> picked = new ArrayList<>();
        adapter.setChangedHandler(picked::add);
        TagAdapter.ViewHolder first = adapter.onCreateViewHolder((ViewGroup) host.findViewById(R.id.items), 0);
        adapter.onBindViewHolder(first, 0);
        first.thetitle.performClick();
        assertEquals("ongoing", picked.get(0).getId());
        assertTrue(tags.get(0).getSelected());
    }

    // Job 5: quitting a talk is recorded (its relation then reads "quit"), and a report is received.
    @Test
    public void talkQuitsAndReports() throws Exception {
        login(1);
        TalkActivity talk = open(TalkActivity.class, new Intent().putExtra("id", 1).putExtra("type", "relation"));
        assertTrue(AppDriver.settle(() -> ((LinearLayout) talk.findViewById(R.id.chat_list)).getChildCount() == 2));
        talk.findViewById(R.id.id_talk_quit).performClick();
        confirm();
        assertTrue(AppDriver.settle(() -> "已经退出合作".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("quit", relation(1, 1).getStatus());
        assertEquals("ongoing", relation(3, 1).getStatus());
        talk.findViewById(R.id.talk_report).performClick();
        assertTrue(AppDriver.settle(() -> withText(talk.getWindow().getDecorView(), "收到举报") != null));
    }

    // Job 5 rule: a chance's talk that has not started yet cannot be quit.
    @Test
    public void talkRefusesQuitBeforeItStarts() throws Exception {
        login(1);
        TalkActivity talk = open(TalkActivity.class, new Intent().putExtra("id", 3).putExtra("bid", 3).putExtra("type", "match"));
        assertTrue(AppDriver.settle(() -> "批发有机茶叶".equals(String.valueOf(talk.getTitle()))));
        talk.findViewById(R.id.id_talk_quit).performClick();
        assertEquals("尚未建立沟通", dialogMessage());
    }

    // Job 6: the cooperate tab lists Alice's relations with their status; a row opens the relation.
    @Test
    public void cooperateTabListsRelationsAndOpensOne() throws Exception {
        login(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_main_view)).setSelectedItemId(R.id.cooperate);
        assertTrue(AppDriver.settle(() -> withText(main.findViewById(R.id.items), "Bob ⇄ Alice") != null));
        LinearLayout items = main.findViewById(R.id.items);
        View row = rowOf(items, withText(items, "Bob ⇄ Alice"));
        assertEquals("待确认：代理贵司的软件产品", ((TextView) row.findViewById(R.id.chance_subtext)).getText().toString());
        row.findViewById(R.id.chance_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RelationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals(2, intent.getIntExtra("mid", 0));
    }

    // Job 6: a relation shows its partners and comments; ending it and taking it up again toggle it.
    @Test
    public void relationShowsPartnersAndTogglesQuit() throws Exception {
        login(1);
        RelationActivity screen = open(RelationActivity.class, new Intent().putExtra("id", 1).putExtra("mid", 1));
        assertTrue(AppDriver.settle(() -> "Alice ⇄ Carol".equals(String.valueOf(screen.getTitle()))));
        View partners = screen.findViewById(R.id.relation_partners);
        View carol = rowOf((ViewGroup) partners, withText(partners, "Carol"));
        assertEquals(View.VISIBLE, carol.findViewById(R.id.partner_call).getVisibility());
        assertNotNull(withText(screen.findViewById(R.id.relation_comments), "评论：1"));
        Button toggle = screen.findViewById(R.id.relation_delete);
        assertEquals("结束合作", toggle.getText().toString());
        toggle.performClick();
        confirm();
        AppDriver.settle(() -> "已经退出合作".equals(dialogMessage()));
        confirm();
        assertTrue(AppDriver.settle(() -> "继续合作".equals(toggle.getText().toString())));
        assertEquals("quit", relation(1, 1).getStatus());
        toggle.performClick();
        confirm();
        AppDriver.settle(() -> "已经恢复合作".equals(dialogMessage()));
        confirm();
        assertTrue(AppDriver.settle(() -> "结束合作".equals(toggle.getText().toString())));
        screen.findViewById(R.id.relation_forever).performClick();
        assertTrue(AppDriver.settle(() -> "save".equals(relation(3, 1).getStatus())));
    }

    // Job 6 rule: while a relation is pending, the partner's phone is hidden and no comment can be added.
    @Test
    public void pendingRelationHidesContactAndComment() throws Exception {
        login(1);
        RelationActivity screen = open(RelationActivity.class, new Intent().putExtra("id", 2).putExtra("mid", 2));
        assertTrue(AppDriver.settle(() -> "Bob ⇄ Alice".equals(String.valueOf(screen.getTitle()))));
        View partners = screen.findViewById(R.id.relation_partners);
        View bob = rowOf((ViewGroup) partners, withText(partners, "Bob"));
        assertEquals(View.GONE, bob.findViewById(R.id.partner_call).getVisibility());
        assertTrue(!screen.findViewById(R.id.relation_add_comment).isEnabled());
    }

    // Job 6: the agreement shows its text and who has agreed.
    @Test
    public void concensusShowsAgreement() throws Exception {
        login(1);
        ServiceFactory.get(AccountService.class).actConcensus(3, 1, "agree").execute();
        ConcensusActivity screen = open(ConcensusActivity.class, new Intent().putExtra("id", 1));
        TextView text = screen.findViewById(R.id.concensus_content);
        assertTrue(AppDriver.settle(() -> text.getText().toString().contains("品牌设计合作")));
        assertTrue(text.getText().toString().contains("Alice：未同意"));
        assertTrue(text.getText().toString().contains("Carol：已同意"));
    }

    // Job 6: an appointment is posted into the conversation and returned to the caller.
    @Test
    public void appointmentIsPostedToTheTalk() throws Exception {
        login(1);
        AppointmentActivity screen = open(AppointmentActivity.class, new Intent().putExtra("mid", 1).putExtra("title", "Carol"));
        ((EditText) screen.findViewById(R.id.id_message)).setText("下周二面谈");
        ((EditText) screen.findViewById(R.id.id_appoint_address)).setText("海淀区");
        screen.findViewById(R.id.id_mode_meet).performClick();
        screen.findViewById(R.id.id_confirm_appoint).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals(666, shadowOf(screen).getResultCode());
        List<Talk> talks = conversation(3, 1).getTalks();
        Talk last = talks.get(talks.size() - 1);
        assertEquals(2, (int) last.getType());
        assertEquals("meet", last.getData().get("mode"));
        assertEquals("海淀区", last.getData().get("address"));
        assertEquals("下周二面谈", last.getData().get("message"));
    }

    // Job 6 rule: an appointment in a conversation of others is refused.
    @Test
    public void appointmentInOthersTalkIsRefused() throws Exception {
        login(2);
        AppointmentActivity screen = open(AppointmentActivity.class, new Intent().putExtra("mid", 1));
        screen.findViewById(R.id.id_confirm_appoint).performClick();
        assertTrue(AppDriver.settle(() -> "没有这个对话".equals(dialogMessage())));
    }
}
