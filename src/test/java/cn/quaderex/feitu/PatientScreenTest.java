/*
 * Tests PatientInfoActivity, and the screens and dialogs it opens, against the test server that
 * TestSupport provides. Each test signs in, then opens the screen either through its static start
 * method with a study built from the ROW template, or by tapping through the AI demo list; each
 * next activity is built from the Intent recorded on the previous one's shadow. Dialogs are driven
 * by their visible text: find walks the latest dialog for a matching label or hint, and press
 * clicks it and then drains the main looper. The study and fetch helpers read server state
 * directly over HTTP with the current token, so assertions check what was stored, not only what is
 * displayed. The last test hands QR upload tasks straight to TaskManager, with no screen involved.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.text;
import static cn.quaderex.feitu.TestSupport.fetch;
import static cn.quaderex.feitu.TestSupport.settle;
import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.feituapp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.AIDemoListActivity;
import cn.quaderex.feitu.activity.EditPatInfoActivity;
import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.PatInfoActivity;
import cn.quaderex.feitu.activity.PatientInfoActivity;
import cn.quaderex.feitu.activity.setting.CacheSettingsActivity;
import cn.quaderex.feitu.view.ClassifyDialog;
import cn.quaderex.feitu.view.FeeCheckDialog;
import cn.quaderex.feitu.view.PrivacyInfoDialog;
import cn.quaderex.feitu.view.share.ShareDialog;
import cn.quaderex.image.ImageActivity;
import cn.quaderex.image.task.QrCodeTask;
import cn.quaderex.image.task.TaskManager;
import cn.quaderex.image.task.TaskResult;
import cn.quaderex.image.task.Uploader;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.util.FileUtils;

/**
 * PatientInfoActivity as its users reach it (a list row, or the Intent its start method builds for
 * one), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientScreenTest {
    /** A list row's study: it lacks the modality and the series, which the server's detail has. */
    private static final String ROW = "{\"studyId\":\"%s\",\"studyUuid\":\"%s\",\"hospitalCode\":\"%s\",\"patName\":\"张伟\","
            + "\"imageSeries\":[],\"reportSeries\":[],\"filmSeries\":[]}";
    /**
     * The sign-in activity is kept so that open can start the screen from it and then read the
     * Intent from its shadow.
     */
    private Activity login;

    @Before
    public void signIn() throws Exception {
        login = TestSupport.signIn();
    }

    private PatientInfoActivity open(String studyId, String studyUuid, String hospitalCode) throws Exception {
        // A test may call open more than once, so the queue is cleared first; otherwise
        // getNextStartedActivity could return an Intent left over from an earlier call.
        shadowOf(login).clearNextStartedActivities();
        // The row JSON fills only the ids, hospital and name, so everything else the screen shows
        // must come from its own detail request.
        PatientInfoActivity.start(login, JsonUtils.fromJson(String.format(ROW, studyId, studyUuid, hospitalCode), SeriesEntity.class),
                null, false, true, true, true);
        PatientInfoActivity screen = Robolectric.buildActivity(PatientInfoActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The row has no patient number, so a "P" in that field shows the server's detail has
        // arrived.
        waitFor(() -> text(screen, R.id.patient_no).contains("P"));
        return screen;
    }

    /** The view under root whose text or hint is the given text. */
    private static TextView find(View root, String text) {
        // Matches a TextView on its text or its hint; String.valueOf turns a null hint into the
        // text "null".
        if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
                || text.contentEquals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        // The instanceof check is part of the loop condition, so a leaf view skips the loop and
        // the search returns null; the first match in depth-first order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View dialog() {
        // The latest dialog's decor view is the root that find searches.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void press(String text) {
        find(dialog(), text).performClick();
        // Idling the main looper runs the work the click posts, such as dismissing this dialog or
        // showing the next, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String study(String uuid) throws Exception {
        return fetch(TestSupport.server().getBaseUrl() + "api/study/detail?studyUuid=" + uuid + "&token=" + TokenHelper.getToken());
    }

    /** Taps the first image series; the mobile-network warning is confirmed. */
    private static Intent openFirstSeries(Activity screen) throws InterruptedException {
        ListView images = screen.findViewById(R.id.image_lv);
        images.performItemClick(null, 0, 0);
        press("继续查看");
        // The viewer can start only after an asynchronous step, such as the restore in the
        // archived-study test, so the test peeks without consuming until an Intent appears and
        // then takes it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aiDemoRowOpensTheStudyWhoseSeriesRowOpensTheViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_ai).performClick();
        // Advancing the looper clock by two seconds runs any work the AI tab posted with a delay
        // up to that long, before its button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.bt_pulmonary_nodule).performClick();
        FragmentActivity demos = Robolectric.buildActivity(AIDemoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = demos.findViewById(R.id.fragment_list_view);
        waitFor(() -> {
            // Measure and layout are repeated inside the poll because the rows arrive
            // asynchronously, and a holder exists only after a layout pass made while the data is
            // present.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity screen = Robolectric.buildActivity(PatientInfoActivity.class, shadowOf(demos).getNextStartedActivity()).setup().get();
        // A "2序列" prefix shows the study's series have loaded from the server.
        waitFor(() -> text(screen, R.id.image_size).startsWith("2序列"));
        assertTrue(text(screen, R.id.patient_no).contains("P1001"));

        Intent viewer = openFirstSeries(screen);
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The first series row hands its series id, SE1, to the viewer.
        assertEquals("SE1", viewer.getStringExtra("extra_series_id"));
    }

    @Test
    public void headerTakesTheServersModalityAndTheDetailSettingsAndCacheWarningHold() throws Exception {
        // With the warning on and a zero threshold, opening the screen is expected to raise the
        // cache warning, whose 去清理 button starts the cache settings.
        PrefsUtils.put("app_setting", "app_setting_cache_warning", true);
        PrefsUtils.put("app_setting", "app_setting_cache_threshold", 0L);
        PatientInfoActivity screen = open("S1001", "st-1001", "H001");
        press("去清理");
        assertEquals(CacheSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Switched off again so the second open later in this test is not met by the cache
        // warning.
        PrefsUtils.put("app_setting", "app_setting_cache_warning", false);
        // ROW has no modality, so the check-type view is waited on until the server's value fills
        // it and shows it.
        waitFor(() -> screen.findViewById(R.id.check_type).getVisibility() == View.VISIBLE);
        assertEquals("CT", text(screen, R.id.check_type));

        screen.findViewById(R.id.right_btn).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.set_patientnum)).setChecked(false);
        settings.findViewById(R.id.clickSaveBtn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.patient_no).getVisibility());
        PatientInfoActivity again = open("S1001", "st-1001", "H001");
        assertEquals(View.GONE, again.findViewById(R.id.patient_no).getVisibility());
        again.findViewById(R.id.right_btn).performClick();
        CheckBox patientNo = ShadowDialog.getLatestDialog().findViewById(R.id.set_patientnum);
        assertFalse(patientNo.isChecked());
        // Checking the box again and saving makes the number visible at once.
        patientNo.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.clickSaveBtn).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.patient_no).getVisibility());
    }

    @Test
    public void archivedStudyIsRestoredBeforeTheViewerOpens() throws Exception {
        PatientInfoActivity screen = open("S1002", "st-1002", "H001");
        // The study starts archived on the server; opening its first series restores it, and the
        // flag is false afterwards.
        assertTrue(study("st-1002").contains("\"needRestore\":true"));
        assertEquals(ImageActivity.class.getName(), openFirstSeries(screen).getComponent().getClassName());
        assertTrue(study("st-1002").contains("\"needRestore\":false"));
    }

    @Test
    public void favouriteIsFiledUnderTheChosenClassesAndRemoved() throws Exception {
        PatientInfoActivity screen = open("S1001", "st-1001", "H001");
        screen.findViewById(R.id.attention_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClassifyDialog);
        // Two classes are picked by their labels, and the server then stores their ids joined with
        // a comma.
        press("教学病例");
        press("随访");
        press("确定");
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(study("st-1001").contains("\"favorClassifyIds\":\"1,3\""));

        screen.findViewById(R.id.attention_btn).performClick();
        // Waits until the dialog is shown with the saved choice ticked again; unticking both
        // classes and confirming removes the favourite.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((CheckBox) find(dialog(), "随访")).isChecked());
        press("教学病例");
        press("随访");
        press("确定");
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(study("st-1001").contains("\"favor\":0"));
    }

    @Test
    public void privacyEditIsSavedAndShownOnTheNextEdit() throws Exception {
        PatientInfoActivity screen = open("S2001", "st-2001", "H002");
        screen.findViewById(R.id.iv_bt_edit_patinfo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyInfoDialog);
        // The phone field is found by its hint, and it is filled with the number the server holds.
        assertEquals("13700000003", find(dialog(), "手机号").getText().toString());
        find(dialog(), "手机号").setText("13711112222");
        press("保存");
        String saved = screen.getString(R.string.edit_pat_privacy_success);
        // The success message appears as text inside a dialog, so the test waits until that text
        // can be found.
        waitFor(() -> find(dialog(), saved) != null);
        screen.findViewById(R.id.iv_bt_edit_patinfo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("13711112222", find(dialog(), "手机号").getText().toString());
        press("取消");

        // Each dialog sends back what its latest load brought, not its first load.
        String other = TestSupport.server().getBaseUrl() + "api/%s?studyUuid=st-2001&token=" + TokenHelper.getToken();
        // Changes the privacy record behind the screen's back, setting the fee to 95, so the next
        // dialog loads that fee; saving it untouched must send 95 back.
        fetch(String.format(other, "patient/privacy/update") + "&idCardNo=&mobile=13711112222&fee=95");
        screen.findViewById(R.id.iv_bt_edit_patinfo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        press("保存");
        settle();
        assertTrue(study("st-2001").contains("\"fee\":\"95\""));
        // The fee-check edit button is visible for this study.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_bt_edit_fee).getVisibility());
        screen.findViewById(R.id.iv_bt_edit_fee).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeeCheckDialog && ShadowDialog.getLatestDialog().isShowing());
        press("取消");
        // Sets skipFeeCheck on the server directly; the reopened dialog must show that state, and
        // confirming it must keep it true.
        fetch(String.format(other, "fee/check/update") + "&skipFeeCheck=true");
        screen.findViewById(R.id.iv_bt_edit_fee).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeeCheckDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(dialog(), "当前状态：免费用核查") != null);
        press("确定");
        settle();
        assertTrue(study("st-2001").contains("\"skipFeeCheck\":true"));
    }

    @Test
    public void patientEditRefusesAnEmptyNameAndKeepsTheFieldsLeftAlone() throws Exception {
        PatientInfoActivity screen = open("S1001", "st-1001", "H001");
        screen.findViewById(R.id.bt_pat_detail_info).performClick();
        Activity page = Robolectric.buildActivity(PatInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The phone number appearing shows the detail page has loaded.
        waitFor(() -> text(page, R.id.tv_phone_num).equals("13900000002"));
        String name = text(page, R.id.tv_name);
        page.findViewById(R.id.right_btn).performClick();
        Activity edit = Robolectric.buildActivity(EditPatInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.edit_pat_name)).setText(" ");
        edit.findViewById(R.id.edit_pat_save).performClick();
        assertEquals("请输入患者姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((TextView) edit.findViewById(R.id.edit_pat_name)).setText(name);
        ((TextView) edit.findViewById(R.id.edit_pat_addr)).setText("城东路1号");
        edit.findViewById(R.id.edit_pat_save).performClick();
        waitFor(() -> text(page, R.id.tv_address).equals("城东路1号"));
        assertTrue(edit.isFinishing());
        assertEquals(name, text(page, R.id.tv_name));
        assertEquals("13900000002", text(page, R.id.tv_phone_num));
        assertEquals("咳嗽两周", text(page, R.id.tv_case_abstract));
    }

    private static ShareDialog share(Activity screen) {
        screen.findViewById(R.id.share_btn).performClick();
        // The share button first raises a confirm dialog, and 继续分享 leads on to the share dialog.
        press("继续分享");
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareCarriesTheUserAndStudyTypeAndItsLinkIsCopiedOrUploadedAsAQrCode() throws Exception {
        PatientInfoActivity screen = open("S1001", "st-1001", "H001");
        waitFor(() -> "CT".equals(text(screen, R.id.check_type)));
        share(screen).findViewById(R.id.tv_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        String copied = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        // The copied text can have words before and after the link, so the link runs from the
        // first "http" to the end of that line.
        String link = copied.substring(copied.indexOf("http")).split("\n")[0];
        String page = fetch(link);
        // The share page is fetched and must name the user, the modality and the share's study id.
        assertTrue(page, page.contains("userId: U001") && page.contains("studyType: CT") && page.contains("studyId: pst-1001"));

        // Making the QR code writes a new file into tempDir, so the listing before and after is
        // compared to find it.
        File[] before = FileUtils.tempDir.listFiles();
        share(screen).findViewById(R.id.tv_create_qrcode).performClick();
        waitFor(() -> FileUtils.tempDir.listFiles().length > before.length);
        File[] after = FileUtils.tempDir.listFiles();
        List<File> added = new ArrayList<>(List.of(after));
        // removeAll compares File objects by path, which leaves only the newly added file.
        added.removeAll(List.of(before));
        BufferedImage image = ImageIO.read(added.get(0));
        int w = image.getWidth(), h = image.getHeight();
        // ZXing decodes the image from its packed RGB pixels, read one row of w pixels at a time.
        String qrLink = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))))).getText();
        // The QR code holds a share link of its own, different from the copied link.
        assertTrue(qrLink, qrLink.contains("/share/") && !qrLink.equals(link));
        // Polls until the QR share page embeds a base64 PNG, which shows the upload has finished.
        waitFor(() -> fetch(qrLink).contains("data:image/png;base64,"));
    }

    @Test
    public void taskManagerSkipsACancelledTaskAndHandsOnAFailedUpload() throws Exception {
        // A synchronized list, since the uploader callbacks can run on task threads while the test
        // reads it.
        List<String> told = Collections.synchronizedList(new ArrayList<>());
        // Three bytes written as task.png, which every task reads through its name "task", tempDir
        // as folder and ".png" as extension.
        FileUtils.writeBytes(new byte[]{1, 2, 3}, new File(FileUtils.tempDir, "task.png"));
        QrCodeTask cancelled = upload("cancelled", told);
        // Cancelled before it is submitted: its result is not a success, and neither of its
        // callbacks may run.
        cancelled.cancel();
        assertFalse(TaskManager.submit(cancelled).get().isSuccess());
        // Both tasks fail because the server does not know the study; the test then requires the
        // first failure to be reported and the second never to report success.
        Future<TaskResult> first = TaskManager.submit(upload("first", told));
        Future<TaskResult> second = TaskManager.submit(upload("second", told));
        assertFalse(first.get().isSuccess());
        assertFalse(second.get().isSuccess());
        waitFor(() -> told.contains("first failed"));
        // The whole list is the failure message, so a wrong callback shows which one fired.
        assertFalse(told.toString(), told.contains("cancelled failed") || told.contains("cancelled ok") || told.contains("second ok"));
    }

    /** An upload of task.png for a share the server does not know, keyed like every other. */
    private static QrCodeTask upload(String name, List<String> told) {
        // Each callback records the task's name and its outcome, for example "first failed".
        Uploader uploader = new Uploader() {
            public void onSuccess(String filePath, String fileName, String rawKey) { told.add(name + " ok"); }
            public void onFailure(String filePath, String fileName, String rawKey, String message) { told.add(name + " failed"); }
        };
        return new QrCodeTask("no-such-study", "U001", "CT", "张伟", null, "qr-key", TokenHelper.getToken(), null,
                "task", FileUtils.tempDir.getPath(), ".png", "", uploader);
    }
}
