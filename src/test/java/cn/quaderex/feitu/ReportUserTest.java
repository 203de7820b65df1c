/*
 * Opens the report, PDF and user-centre screens the way the app starts them, and checks what they
 * show and save. Report screens are started by passing the main screen's PACS fragment to each
 * screen's static start method; the activity is then built from the Intent recorded on the main
 * activity's shadow. User screens follow buttons that start activities for a result, and each
 * result is handed back by hand with receiveResult, in the order the screens would finish. A
 * screenshot is verified by querying MediaStore for the newest image row and decoding its PNG.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.text;
import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.Consumer;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.ReportActivity;
import cn.quaderex.feitu.activity.ShowPDFActivity;
import cn.quaderex.feitu.activity.UserInfoActivity;
import cn.quaderex.feitu.activity.real.PersonPhotoActivity;
import cn.quaderex.feitu.activity.real.RealNameOneActivity;
import cn.quaderex.feitu.activity.real.ShowInfoActivity;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.okhttp.JsonUtils;

/**
 * The report, PDF and user screens, started as the app starts them: the report screens with the
 * Intents their start methods build from the main screen's PACS page, the user centre from the main
 * screen's button. The edits are made as 王芳, so the seed's first user stays as it is for the
 * other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUserTest {
    /**
     * Two studies of one patient that differ in age; the report header joins gender and age, so
     * "M" and "45岁" show as "男 / 45岁".
     */
    private static final String STUDY_1001 = "{\"studyId\":\"S1001\",\"studyUuid\":\"st-1001\",\"hospitalCode\":\"H001\","
            + "\"patName\":\"张伟\",\"patGender\":\"M\",\"patAge\":\"45岁\",\"patNo\":\"P1001\"}";
    private static final String STUDY_1002 = "{\"studyId\":\"S1002\",\"studyUuid\":\"st-1002\",\"hospitalCode\":\"H001\","
            + "\"patName\":\"张伟\",\"patGender\":\"M\",\"patAge\":\"44岁\",\"patNo\":\"P1001\"}";

    private static MainActivity main() throws Exception {
        // Signs in with the default account, whose profile the user-centre test checks as 李明.
        TestSupport.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity mainAsWangFang() throws Exception {
        // Signs in through the login screen and its slider, then waits for the login activity to
        // finish before the main screen is built.
        Activity login = TestSupport.askToSignIn("wangfang", "wf123456");
        TestSupport.slide(TestSupport.SLIDER_X);
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the screen's own start method from the PACS page and opens the screen it asked for. */
    private static <T extends Activity> T start(Class<T> screen, MainActivity main, Consumer<Fragment> startMethod) {
        // The PACS fragment, found by its tab-id tag, is what each start method receives, so the
        // Intent lands on the main activity's shadow.
        startMethod.accept(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_pacs)));
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ReportActivity report(MainActivity main, String study, String seriesId, String seriesUuid) {
        // Only the series ids and the report source are filled; the screen must fetch the report
        // text itself.
        SeriesEntity.ReportSeriesBean series = JsonUtils.fromJson("{\"seriesId\":\"" + seriesId + "\",\"seriesUuid\":\""
                + seriesUuid + "\",\"reportSource\":\"FtReport\"}", SeriesEntity.ReportSeriesBean.class);
        return start(ReportActivity.class, main, page -> ReportActivity.start(page,
                JsonUtils.fromJson(study, SeriesEntity.class), series, null, "云PACS报告", "FtReport"));
    }

    private static ShowPDFActivity pdf(MainActivity main) {
        // The series is marked as a PDF report, which is what ShowPDFActivity opens.
        SeriesEntity.ReportSeriesBean series = JsonUtils.fromJson("{\"seriesId\":\"RS3\",\"seriesUuid\":\"rs-1003\","
                + "\"reportType\":\"pdf\"}", SeriesEntity.ReportSeriesBean.class);
        return start(ShowPDFActivity.class, main, page -> ShowPDFActivity.start(page, series, "H001"));
    }

    private static Intent startedForResult(Activity from, int button) {
        from.findViewById(button).performClick();
        // The button starts its screen for a result, so the Intent is taken from the for-result
        // queue.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    private static UserInfoActivity userCentre(MainActivity main) {
        return Robolectric.buildActivity(UserInfoActivity.class, startedForResult(main, R.id.bt_main_user)).setup().get();
    }

    /** The photo address the user centre hands to the photo screen when the photo is tapped. */
    private static String photoAddress(Activity user) {
        user.findViewById(R.id.user_photo).performClick();
        // String.valueOf turns a missing extra into "null" instead of failing, so a caller's
        // waitFor keeps polling until the address arrives.
        return String.valueOf(shadowOf(user).getNextStartedActivity().getStringExtra("imageUrl"));
    }

    @Test
    public void reportShowsEachReportAndSavesTheScreenshot() throws Exception {
        MainActivity main = main();
        ReportActivity ct = report(main, STUDY_1001, "RS1", "rs-1001");
        // Waits for the findings text, which shows the report has loaded from the server.
        waitFor(() -> text(ct, R.id.check_think).equals("双肺纹理清晰，未见明确结节。"));
        assertEquals("云PACS报告", text(ct, R.id.title_text));
        assertEquals("男 / 45岁", text(ct, R.id.patient_age));
        assertEquals("CT20261201", text(ct, R.id.tv_study_num));
        assertEquals("胸部CT平扫未见异常。", text(ct, R.id.report_think));
        assertScreenshotSaved(ct);

        ReportActivity dr = report(main, STUDY_1002, "RS2", "rs-1002");
        waitFor(() -> text(dr, R.id.check_think).equals("心影大小正常，双肺野清晰。"));
        assertEquals("男 / 44岁", text(dr, R.id.patient_age));
        assertEquals("DR", text(dr, R.id.tv_modality));
        assertEquals("胸部正位片", text(dr, R.id.tv_exam_item));
        assertEquals("李明", text(dr, R.id.tv_report_doctor_name));
        assertEquals("2025-11-10 17:30", text(dr, R.id.tv_audit_time));
    }

    /**
     * The only test that opens a PDF: FileProvider keeps the first test's files dir for good, and
     * each Robolectric test has its own.
     */
    @Test
    public void pdfShowsAllItsPagesFromTheFirstAndSavesTheScreenshot() throws Exception {
        ShowPDFActivity screen = pdf(main());
        PDFView pages = screen.findViewById(R.id.pdfview);
        // Pages load asynchronously; once they have, both pages are there, the view sits on the
        // first page, and the loading indicator is hidden.
        waitFor(() -> pages.getPageCount() > 0);
        assertEquals(2, pages.getPageCount());
        assertEquals(0, pages.getCurrentPage());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.photo_loading).getVisibility());
        assertScreenshotSaved(screen);
    }

    /** The share button saves the screen, watermarked, as a PNG in the gallery. */
    private static void assertScreenshotSaved(Activity screen) throws Exception {
        // The save button is waited on until it is visible before it is tapped.
        waitFor(() -> screen.findViewById(R.id.right_btn).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.right_btn).performClick();
        assertEquals("✅ 已保存到相册", ShadowToast.getTextOfLatestToast());
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by _ID in descending order makes the first row the newest inserted image, which
        // is the one just saved.
        try (Cursor row = screen.getContentResolver().query(images, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null,
                MediaStore.MediaColumns._ID + " DESC")) {
            assertTrue(row.moveToFirst());
            // The saved name must be WATERMARK_ followed by digits and .png, and the file must sit
            // under Pictures/WatermarkScreenshots.
            assertTrue(row.getString(1), row.getString(1).matches("WATERMARK_\\d+\\.png"));
            assertTrue(row.getString(2), row.getString(2).startsWith("Pictures/WatermarkScreenshots"));
            try (InputStream png = screen.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                Bitmap saved = BitmapFactory.decodeStream(png);
                // The decoded width must equal the decor view's width, so the whole window was
                // captured.
                assertEquals(screen.getWindow().getDecorView().getWidth(), saved.getWidth());
            }
        }
    }

    @Test
    public void userCentreShowsTheSignedInUser() throws Exception {
        MainActivity main = main();
        UserInfoActivity user = userCentre(main);
        assertEquals("李明", text(user, R.id.user_name));
        assertEquals("13800000001", text(user, R.id.user_phone));
        assertEquals("城东人民医院", text(user, R.id.user_hospital));
        assertEquals("放射科", text(user, R.id.user_apartment));
        assertEquals("已认证", text(user, R.id.verify_tv));
        assertEquals("胸部影像诊断", text(user, R.id.good_at));
        waitFor(() -> photoAddress(user).endsWith("files/photo-u001.png"));
        // With no cached profile the screen still opens, its fields left empty.
        UserShared.saveUserInfo(user, null);
        assertEquals("", text(userCentre(main), R.id.user_name));
    }

    /** A skill edit shows on return; a real-name resubmission is refused with an empty field, then read back. */
    @Test
    public void skillEditAndRealNameResubmissionAreReadBack() throws Exception {
        MainActivity main = mainAsWangFang();
        // The opening Intent is kept so the user centre's result can later be handed back to main.
        Intent opened = startedForResult(main, R.id.bt_main_user);
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, opened).setup().get();
        assertEquals("未认证", text(user, R.id.verify_tv));

        Intent skill = startedForResult(user, R.id.good_at);
        ShowInfoActivity edit = Robolectric.buildActivity(ShowInfoActivity.class, skill).setup().get();
        ((EditText) edit.findViewById(R.id.info_edit)).setText("神经影像诊断");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(edit::isFinishing);
        // Only the result code is passed back; the edited skill must show without any result data.
        shadowOf(user).receiveResult(skill, shadowOf(edit).getResultCode(), null);
        assertEquals("神经影像诊断", text(user, R.id.good_at));

        Intent verify = startedForResult(user, R.id.verify_again);
        RealNameOneActivity real = Robolectric.buildActivity(RealNameOneActivity.class, verify).setup().get();
        // The real-name form opens filled with the user's current hospital.
        assertEquals("城西中心医院", text(real, R.id.real_hospital));
        ((EditText) real.findViewById(R.id.real_section)).setText(" ");
        real.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写完整的认证信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(real.isFinishing());

        ((EditText) real.findViewById(R.id.real_name)).setText("王芳芳");
        ((EditText) real.findViewById(R.id.real_hospital)).setText("城北医院");
        ((EditText) real.findViewById(R.id.real_section)).setText("超声科");
        real.findViewById(R.id.submit_btn).performClick();
        waitFor(real::isFinishing);
        // A successful resubmission makes the user centre finish on its result; main then receives
        // that result and starts the user centre again for a result.
        shadowOf(user).receiveResult(verify, shadowOf(real).getResultCode(), null);
        assertTrue(user.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(user).getResultCode(), null);
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The reopened user centre shows the submitted details, with the status now pending
        // review.
        assertEquals("王芳芳", text(again, R.id.user_name));
        assertEquals("城北医院", text(again, R.id.user_hospital));
        assertEquals("超声科", text(again, R.id.user_apartment));
        assertEquals("认证中", text(again, R.id.verify_tv));
    }

    @Test
    public void photoChangeIsShownInTheUserCentre() throws Exception {
        UserInfoActivity user = userCentre(mainAsWangFang());
        // Waits until the photo address carries the account's current photo key.
        waitFor(() -> photoAddress(user).endsWith("files/photo-u002.png"));
        user.findViewById(R.id.user_photo).performClick();
        PersonPhotoActivity photo = Robolectric.buildActivity(PersonPhotoActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        Intent pick = startedForResult(photo, R.id.right_btn);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // An 8 by 8 PNG in a temp file stands in for the picture the gallery picker returns.
        File picture = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once the upload is done, the cached photo key differs from u002, and the user centre's
        // photo address must then use the new key.
        waitFor(() -> !"u002".equals(UserShared.getUserInfo(user).getPhotoKey()));
        String key = UserShared.getUserInfo(user).getPhotoKey();
        waitFor(() -> photoAddress(user).endsWith("files/photo-" + key + ".png"));
    }
}
