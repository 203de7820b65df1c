/*
 * Drives remote diagnosis through MainActivity under Robolectric: the apply and receive tabs, the
 * details screen a row opens, the apply dialog, the list's notice dialog and the sign-in slider.
 * Most tests call main(), which signs in, starts a ReplacementServer and points
 * AppConfig.serverUrl at it before the main screen is built; stopOwnServer stops that server after
 * each test. list and row lay the RecyclerView out by hand so its rows exist to read and tap. open
 * follows a row tap into DiagnosisStudyDetailsActivity. saveReport carries a report screen's
 * result back into the details, which it must pause and stop first and restart after.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.text;
import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.base.config.AppConfig;
import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.diagnosis.DiagnosisReportActivity;
import cn.quaderex.feitu.activity.diagnosis.DiagnosisStudyDetailsActivity;
import cn.quaderex.feitu.diagnosis.detail.BaseListFragment;
import cn.quaderex.feitu.diagnosis.detail.DiagnosisStudyDetailFragment;
import cn.quaderex.feitu.ui.NotifyDialog;
import cn.quaderex.feitu.view.ApplyDiagnosisDialog;
import cn.quaderex.feitu.view.VerifyImageDialog;
import cn.quaderex.utils.event.DiagnosisStatusEvent;
import cn.quaderex.utils.event.StudyEvent;
import server.ReplacementServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Remote diagnosis as its users run it: the apply and receive lists of the main screen, the
 * details they open through each state, the apply dialog, the list's notice and the slider.
 * Each test signs in, then works on a server of its own, so its changes meet the seed's data.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
    /**
     * The server this test started, stopped after it; it stays null when a test never sets it, as
     * the slider test does.
     */
    private ReplacementServer own;

    @After
    public void stopOwnServer() throws InterruptedException {
        TestSupport.settle();
        if (own != null) {
            own.stop();
        }
    }

    private MainActivity main() throws Exception {
        TestSupport.signIn();
        // Port 0 is passed and the real address is read back through getBaseUrl, so the URL must
        // come from the running server.
        own = ReplacementServer.start(0);
        // Set before buildActivity, so the lists the main screen loads during setup already ask
        // this server.
        AppConfig.serverUrl = own.getBaseUrl();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static BaseListFragment<?> page(MainActivity main, int tab) {
        // Tab pages are found by a tag that is the tab view's id as a string; the cast fails if
        // that tab's page is not a BaseListFragment.
        return (BaseListFragment<?>) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /** Shows the tab's list and waits for its first row. */
    private static RecyclerView list(MainActivity main, int tab) throws Exception {
        main.findViewById(tab).performClick();
        RecyclerView list = page(main, tab).getView().findViewById(R.id.fragment_list_view);
        // row returns null until the first page has arrived and been bound, so the wait ends with
        // at least one row on screen.
        waitFor(() -> row(list, 0) != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay views out on its own; measuring and laying the list out on a
        // 480 by 800 area makes it bind the rows that fit, so findViewHolderForAdapterPosition can
        // find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position is not laid out, whether it has not loaded yet or lies beyond the
        // 800-pixel height.
        return holder == null ? null : holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Only called on rows already known to exist; a missing row would throw a
        // NullPointerException here.
        return String.valueOf(((TextView) row(list, position).findViewById(id)).getText());
    }

    /** Taps the list's row and starts the details screen it asks for. */
    private static ActivityController<DiagnosisStudyDetailsActivity> open(MainActivity main, int tab, int position) throws Exception {
        row(list(main, tab), position).performClick();
        // The tap only records the intent; the details screen is built from it here, so the test
        // sees exactly what the list asked for.
        return Robolectric.buildActivity(DiagnosisStudyDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Waits until the right bottom button offers the action and can be pressed. */
    private static void awaitRight(Activity details, String action) throws Exception {
        // The label and the enabled state are checked together, because the events test shows the
        // button disabled while its label stays the same.
        waitFor(() -> details.findViewById(R.id.rl_bottom_right).isEnabled() && text(details, R.id.tv_bottom_right).equals(action));
    }

    /** Saves the report screen the details opened, as a user back from it; the details reload. */
    private static void saveReport(ActivityController<DiagnosisStudyDetailsActivity> details, String finding) throws Exception {
        // The details start the report screen for a result; the wait ends once that request is
        // recorded.
        waitFor(() -> shadowOf(details.get()).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(details.get()).getNextStartedActivityForResult().intent;
        // Pausing and stopping the details first mirrors the report screen coming to the front.
        details.pause().stop();
        Activity report = Robolectric.buildActivity(DiagnosisReportActivity.class, opened).setup().get();
        ((EditText) report.findViewById(R.id.diagnosis_report_finding)).setText(finding);
        report.findViewById(R.id.diagnosis_report_save_btn).performClick();
        waitFor(report::isFinishing);
        // Hands the report's own result intent back as RESULT_OK, as the framework would on
        // return; restart and resume then let the details reload the new state.
        shadowOf(details.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(report).getResultIntent());
        details.restart().resume();
    }

    @Test
    public void receivingSideStepsThroughReceiveWriteAuditAndIssue() throws Exception {
        // Row 0 of the receive list opens a study that starts unreceived, so the first action
        // offered is 接收诊断.
        ActivityController<DiagnosisStudyDetailsActivity> controller = open(main(), R.id.tab_receive, 0);
        Activity details = controller.get();
        View unlock = details.findViewById(R.id.view_unlock_report);
        awaitRight(details, "接收诊断");
        // Receiving moves the study on to writing, and the right button then offers 书写报告.
        details.findViewById(R.id.rl_bottom_right).performClick();
        awaitRight(details, "书写报告");

        // 解锁 gives the study back, unlocked for all: a write to received, an audit to reported
        details.findViewById(R.id.rl_bottom_right).performClick();
        // After the press the unlock view shows; tapping it releases the study, and the
        // operating-doctor row disappears once the details reload.
        waitFor(() -> unlock.getVisibility() == View.VISIBLE);
        unlock.performClick();
        waitFor(() -> details.findViewById(R.id.ll_operating_doctor).getVisibility() == View.GONE);
        // The same action is offered again, and this time the press leads on to the report screen
        // that saveReport fills in.
        awaitRight(details, "书写报告");
        details.findViewById(R.id.rl_bottom_right).performClick();
        waitFor(() -> unlock.getVisibility() == View.VISIBLE);
        saveReport(controller, "左侧基底节区未见异常信号。");
        awaitRight(details, "审核报告");
        // At the audit step the left button can be pressed too.
        assertTrue(details.findViewById(R.id.rl_bottom_left).isEnabled());

        details.findViewById(R.id.rl_bottom_right).performClick();
        waitFor(() -> unlock.getVisibility() == View.VISIBLE);
        unlock.performClick();
        waitFor(() -> details.findViewById(R.id.ll_operating_doctor).getVisibility() == View.GONE);
        awaitRight(details, "审核报告");
        details.findViewById(R.id.rl_bottom_right).performClick();
        // Besides the unlock view, the wait needs the operating-doctor line to show the audit
        // wording before the report is saved.
        waitFor(() -> unlock.getVisibility() == View.VISIBLE && text(details, R.id.tv_operating_doctor).equals("李明 医生正在审核报告"));
        saveReport(controller, "头颅MR平扫未见异常。");
        // A saved audit leaves only issuing, 签发报告.
        awaitRight(details, "签发报告");

        details.findViewById(R.id.rl_bottom_right).performClick();
        // Once the report is issued, the right button turns to 编辑报告 and the issue-time row shows.
        awaitRight(details, "编辑报告");
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_issue_time).getVisibility());
    }

    @Test
    public void applyDialogSendsUrgentAndDescriptionAndTheDetailsShowTheApplication() throws Exception {
        MainActivity main = main();
        // Row 1 of the apply list is a study not yet applied for; below, the server is asked about
        // it as st-1002.
        Activity details = open(main, R.id.tab_apply, 1).get();
        awaitRight(details, "申请远程诊断");
        details.findViewById(R.id.rl_bottom_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApplyDiagnosisDialog);
        View send = dialog.findViewById(R.id.spb_send);
        // Send stays disabled until a hospital is chosen.
        assertFalse(send.isEnabled());
        dialog.findViewById(R.id.ll_select_hospital_parent).performClick();
        // The hospital choice opens as the application's latest PopupWindow, whose content view
        // holds the hospital rows in its first child; tapping the first row enables send.
        ViewGroup hospitals = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        hospitals.getChildAt(0).performClick();
        assertTrue(send.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_urgent)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_description)).setText("请协助诊断");
        send.performClick();

        // Applied: the application's rows show and no action is left on this side.
        waitFor(() -> !dialog.isShowing() && details.findViewById(R.id.rl_bottom_right).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_apply_time).getVisibility());
        // The stored detail is fetched straight from the server, not through the app, so the
        // assertion checks what the dialog sent: urgent true and the typed description.
        String kept = new String(new URL(own.getBaseUrl() + "api/diagnosis/detail?token=tok-demo&studyUuid=st-1002")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("\"urgent\":true") && kept.contains("\"description\":\"请协助诊断\""));

        RecyclerView apply = list(main, R.id.tab_apply);
        // onRefreshBegin with null reloads the list, so row 1 picks up the new 已申请 state and its
        // urgent mark.
        page(main, R.id.tab_apply).onRefreshBegin(null);
        waitFor(() -> rowText(apply, 1, R.id.pat_report_status).equals("已申请"));
        assertEquals(View.VISIBLE, row(apply, 1).findViewById(R.id.pat_urgent).getVisibility());
    }

    @Test
    public void eventsOfAnotherStudyLeaveTheDetailsAlone() throws Exception {
        // Receive row 0 opens a study that the events below identify as S2001.
        DiagnosisStudyDetailsActivity details = open(main(), R.id.tab_receive, 0).get();
        View right = details.findViewById(R.id.rl_bottom_right);
        awaitRight(details, "接收诊断");
        // Status and study events carrying another study's id, S1001, leave the button enabled.
        EventBus.getDefault().post(new DiagnosisStatusEvent("S1001", 1));
        EventBus.getDefault().post(new StudyEvent("S1001", 1));
        assertTrue(right.isEnabled());
        // A status event for the shown study disables the button until the details reload and
        // offer 接收诊断 again.
        EventBus.getDefault().post(new DiagnosisStatusEvent("S2001", 1));
        assertFalse(right.isEnabled());
        awaitRight(details, "接收诊断");
        // After the fragment's view is remade, a new event for the same study still disables the
        // button, so the handler keeps acting on the new view.
        TestSupport.remakeView(details, DiagnosisStudyDetailFragment.class);
        awaitRight(details, "接收诊断");
        EventBus.getDefault().post(new DiagnosisStatusEvent("S2001", 1));
        assertFalse(details.findViewById(R.id.rl_bottom_right).isEnabled());
    }

    @Test
    public void listsShowTheirTotalAndEachSidesRowState() throws Exception {
        MainActivity main = main();
        RecyclerView apply = list(main, R.id.tab_apply);
        BaseListFragment<?> applyPage = page(main, R.id.tab_apply);
        // The header with the total shows only once the first page has arrived.
        View header = applyPage.getView().findViewById(R.id.ll_header);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        // The apply list holds three studies, all on one page, so the header total and the loaded
        // entities agree.
        assertEquals("共3条", String.valueOf(((TextView) header.findViewById(R.id.tv_total_count)).getText()));
        assertEquals(3, applyPage.getEntities().size());
        // Row 0 is already applied and names the remote hospital it went to; row 1 is not applied.
        assertEquals("已申请", rowText(apply, 0, R.id.pat_report_status));
        assertEquals("【远程】城东人民医院", rowText(apply, 0, R.id.pat_hospitalName));
        assertEquals("未申请", rowText(apply, 1, R.id.pat_report_status));

        // A refresh starts again at the first page: the same rows, not twice as many.
        applyPage.onRefreshBegin(null);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(3, applyPage.getEntities().size());

        RecyclerView receive = list(main, R.id.tab_receive);
        // The receive side words its state differently: its row 0 reads 新申请.
        assertEquals("新申请", rowText(receive, 0, R.id.pat_report_status));
    }

    @Test
    public void applyListLoadsItsSecondPage() throws Exception {
        // Signs in without main(), because this test needs a server started on its own seed file.
        TestSupport.signIn();
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray studies = seed.getAsJsonArray("studies");
        // Twenty-two copies of the third seed study, each with a new studyUuid, join the apply
        // list: 3 seed studies plus 22 gives the 共25条 below.
        for (int i = 0; i < 22; i++) {
            JsonObject copy = studies.get(2).getAsJsonObject().deepCopy();
            copy.addProperty("studyUuid", "st-page-" + i);
            studies.add(copy);
        }
        // The enlarged seed is written to a temporary file, which start(0, file) serves instead of
        // the default seed.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        own = ReplacementServer.start(0, file);
        AppConfig.serverUrl = own.getBaseUrl();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list(main, R.id.tab_apply);
        BaseListFragment<?> applyPage = page(main, R.id.tab_apply);
        View header = applyPage.getView().findViewById(R.id.ll_header);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals("共25条", String.valueOf(((TextView) header.findViewById(R.id.tv_total_count)).getText()));
        // Only the first 20 of the 25 load at first; onLoadMoreRequested fetches the last 5.
        assertEquals(20, applyPage.getEntities().size());
        applyPage.onLoadMoreRequested();
        waitFor(() -> applyPage.getEntities().size() == 25);
    }

    @Test
    public void noticeIsShownOnce() throws Exception {
        MainActivity main = main();
        list(main, R.id.tab_apply);
        // Opening the apply list shows the notice once; notices counts every NotifyDialog shown so
        // far, not just the open one.
        waitFor(() -> notices() == 1);
        NotifyDialog notice = (NotifyDialog) ShadowDialog.getLatestDialog();
        assertEquals("系统将于周六 22:00 至 24:00 升级维护，届时远程诊断暂停服务。",
                String.valueOf(((TextView) notice.findViewById(R.id.notify_l)).getText()));
        // Switching tabs while the notice is still open must not add another.
        list(main, R.id.tab_receive);
        notice.findViewById(R.id.submit_btn).performClick();
        assertFalse(notice.isShowing());
        BaseListFragment<?> applyPage = page(main, R.id.tab_apply);
        View header = applyPage.getView().findViewById(R.id.ll_header);
        // A refresh after the notice was dismissed reloads the list, and the count still stays at
        // one.
        applyPage.onRefreshBegin(null);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(1, notices());
    }

    private static long notices() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NotifyDialog).count();
    }

    @Test
    public void sliderRefusesAWrongSlideShowsAnUnreachableServerAndPasses() throws Exception {
        // Asking to sign in brings up the slider dialog.
        Activity login = TestSupport.askToSignIn("liming", "lm123456");
        VerifyImageDialog dialog = (VerifyImageDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        ((TextView) dialog.findViewById(R.id.tv_verify_result)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
        // A slide to 10, away from SLIDER_X, must be refused.
        TestSupport.slide(10);
        waitFor(() -> shown.contains("验证失败，请重试"));

        // Starting and then stopping a server yields an address where nothing listens any more, so
        // the refresh after it fails with a network error.
        ReplacementServer gone = ReplacementServer.start(0);
        gone.stop();
        AppConfig.serverUrl = gone.getBaseUrl();
        dialog.findViewById(R.id.iv_refresh).performClick();
        waitFor(() -> shown.contains("网络异常"));

        // Back on TestSupport's server, a refreshed puzzle slid to SLIDER_X passes and the login
        // screen finishes.
        TestSupport.server();
        dialog.findViewById(R.id.iv_refresh).performClick();
        TestSupport.slide(TestSupport.SLIDER_X);
        waitFor(login::isFinishing);
        assertTrue(shown.contains("验证成功"));
    }
}
