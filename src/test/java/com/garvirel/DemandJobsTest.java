/*
 * Jobs 8 and 12 through the app's own screens against the replacement server: a demand published
 * with its title, text and an uploaded photo (the photo then fetched from the address the server
 * gives), a demand refused without a title, an existing demand edited then deleted, the how and
 * business pickers, and a move posted with a subject tag.
 */
package com.garvirel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.model.Demand;
import com.garvirel.core.model.How;
import com.garvirel.core.model.InterestSummary;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemandJobsTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        LoginActivity.setLogin(RuntimeEnvironment.getApplication(), 1, "13800000001");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static DemandNewActivity newDemand() {
        Intent intent = new Intent().putExtra("is_new", true).putExtra("from", "mydemand_add");
        DemandNewActivity screen = Robolectric.buildActivity(DemandNewActivity.class, intent).setup().get();
        // Leaves out what the screen starts by itself on opening (the storage permission request).
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        return screen;
    }

    /** Answers the screen that a tap on the view starts, as InputActivity or the picker would. */
    private static void answer(Activity screen, int viewId, int resultCode, Intent result) {
        screen.findViewById(viewId).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), resultCode, result);
    }

    // Job 8: a demand is published with a title, its text and an uploaded photo.
    @Test
    public void publishDemandWithPhoto() throws Exception {
        DemandNewActivity screen = newDemand();
        answer(screen, R.id.id_demand_title, 666, new Intent().putExtra("content", "茶叶批发"));
        answer(screen, R.id.id_demand_resource, 666, new Intent().putExtra("content", "每月供应有机茶叶五百斤"));
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        answer(screen, R.id.demand_add_media, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RecyclerView medias = screen.findViewById(R.id.demand_medias);
        assertTrue(AppDriver.settle(() -> medias.getAdapter().getItemCount() == 1));

        screen.findViewById(R.id.demand_finish).performClick();
        assertEquals("已经发布，请每天把握合作机会！", TalkJobsTest.dialogMessage());
        int id = WoyaoooApplication.demand_id;
        assertEquals(1, server.store.demands.demandOwner(id));
        Demand saved = ServiceFactory.get(AccountService.class).getDemand(1, id).execute().body().getContent();
        assertEquals("茶叶批发", saved.getTitle());
        try (InputStream in = new URL(saved.getMedias().get(0).getUrl()).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                got.write(buffer, 0, n);
            }
            assertArrayEquals(bytes, got.toByteArray());
        }
    }

    // Without a title nothing is sent; the dialog's OK opens the title input.
    @Test
    public void demandWithoutTitleIsRefused() throws Exception {
        DemandNewActivity screen = newDemand();
        screen.findViewById(R.id.demand_finish).performClick();
        assertEquals("请填写标题，最少2个字，最多12字", TalkJobsTest.dialogMessage());
        TalkJobsTest.confirm();
        AppDriver.settle();
        Intent input = shadowOf(screen).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("demandtitle", input.getStringExtra("type"));
        assertNull(server.store.demands.demandTitle(7));
    }

    // Job 12: a new move is posted with a subject tag and its text; without a tag it is refused.
    @Test
    public void postMoveWithTag() throws Exception {
        Intent intent = new Intent().putExtra("id", 0).putExtra("category", "demand");
        MoveActivity screen = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        RecyclerView tags = screen.findViewById(R.id.id_mytags);
        assertTrue(AppDriver.settle(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() > 0));
        ((EditText) screen.findViewById(R.id.id_update_desc)).setText("新茶上市，欢迎洽谈");
        screen.findViewById(R.id.update_finish).performClick();
        assertEquals("请选择主题标签", TalkJobsTest.dialogMessage());

        TalkJobsTest.row(screen, R.id.id_mytags, 0).findViewById(R.id.tag_title).performClick();
        screen.findViewById(R.id.update_finish).performClick();
        assertEquals("已经发布，将展示给关注您朋友", TalkJobsTest.dialogMessage());
        List<InterestSummary> moves = server.store.demands.movesBy(Collections.singleton(1), 1);
        assertEquals("新茶上市，欢迎洽谈", moves.get(moves.size() - 1).getDescription());
    }

    // Job 8: an existing demand's title is edited on the server, then the demand is deleted.
    @Test
    public void editThenDeleteDemand() throws Exception {
        Intent intent = new Intent().putExtra("is_new", false).putExtra("id", 1);
        DemandActivity screen = Robolectric.buildActivity(DemandActivity.class, intent).setup().get();
        String title = server.store.demands.demandTitle(1);
        assertTrue(AppDriver.settle(() -> title.equals(((TextView) screen.findViewById(R.id.id_demand_title)).getText().toString())));
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        answer(screen, R.id.id_demand_title, 666, new Intent().putExtra("content", "软件外包"));
        assertTrue(AppDriver.settle(() -> "软件外包".equals(server.store.demands.demandTitle(1))));

        screen.findViewById(R.id.demand_delete).performClick();
        assertEquals("删除吗？ 将不可恢复。", TalkJobsTest.dialogMessage());
        TalkJobsTest.confirm();
        assertTrue(AppDriver.settle(() -> server.store.demands.demandTitle(1) == null));
    }

    // Job 8: the how picker opens a how's children, and a leaf starts the new demand with it.
    @Test
    public void howPickerOpensChildrenAndPicksLeaf() throws Exception {
        Intent intent = new Intent().putExtra("member_id", 1).putExtra("member_title", "星河");
        ConfirmHow screen = Robolectric.buildActivity(ConfirmHow.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.id_how_list);
        assertTrue(AppDriver.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        TalkJobsTest.row(screen, R.id.id_how_list, 3).findViewById(R.id.id_panel).performClick();
        Intent demand = shadowOf(screen).getNextStartedActivity();
        assertEquals(DemandNewActivity.class.getName(), demand.getComponent().getClassName());
        assertEquals("40", ((How) demand.getSerializableExtra("result")).getNo());
        assertEquals(1, demand.getIntExtra("member_id", 0));

        TalkJobsTest.row(screen, R.id.id_how_list, 0).findViewById(R.id.id_panel).performClick();
        assertTrue(AppDriver.settle(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("原料采购", ((TextView) TalkJobsTest.row(screen, R.id.id_how_list, 0).findViewById(R.id.id_text)).getText().toString());
    }

    // Job 8: the business picker opens a category's children, and a leaf is returned as the pick.
    @Test
    public void businessPickerOpensChildrenAndPicksLeaf() throws Exception {
        ConfirmBusiness screen = Robolectric.buildActivity(ConfirmBusiness.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.id_confirmBuzz_category_list);
        assertTrue(AppDriver.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        TalkJobsTest.row(screen, R.id.id_confirmBuzz_category_list, 0).findViewById(R.id.id_panel).performClick();
        assertTrue(AppDriver.settle(() -> list.getAdapter().getItemCount() == 3
                && "软件开发".equals(((TextView) TalkJobsTest.row(screen, R.id.id_confirmBuzz_category_list, 0).findViewById(R.id.id_text)).getText().toString())));
        TalkJobsTest.row(screen, R.id.id_confirmBuzz_category_list, 1).findViewById(R.id.id_panel).performClick();
        assertEquals(666, shadowOf(screen).getResultCode());
        KeyValueList pick = (KeyValueList) shadowOf(screen).getResultIntent().getSerializableExtra("result");
        assertEquals("1002", pick.getContent().get(0).getNo());
    }
}
