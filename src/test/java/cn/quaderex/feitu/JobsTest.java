package cn.quaderex.feitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.EditPatInfoActivity;
import cn.quaderex.feitu.mvp.presenter.FeePresenter;
import cn.quaderex.feitu.mvp.presenter.SeriesPresenterImpl;
import cn.quaderex.feitu.mvp.presenter.VerifyPresenterImpl;
import cn.quaderex.feitu.mvp.view.DialogView;
import cn.quaderex.feitu.mvp.view.VerifyView;
import cn.quaderex.feitu.presenter.contract.SeriesView;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.PatPrivacyInfo;
import cn.quaderex.model.entity.VerifyImagesBean;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.utils.event.PatDetailInfoEvent;

/**
 * The jobs that change data: each saves through the app's own code and reads the change back.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final List<String> seen = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SeriesEntity study() {
        return JsonUtils.fromJson("{\"studyId\":\"S1001\",\"studyUuid\":\"st-1001\",\"pntStudyUuid\":\"pst-1001\","
                + "\"hospitalCode\":\"H001\",\"patName\":\"张伟\"}", SeriesEntity.class);
    }

    @Test
    public void favouriteIsFiledAndLoadedBack() throws Exception {
        SeriesView view = new SeriesView() {
            public void error(String msg) { seen.add("error " + msg); }
            public void onFavorClassifyLoaded(SeriesEntity s, int p, List<AttentionClassifyModel> list) { seen.add("classes " + list.size()); }
            public void onFavorSaved(SeriesEntity s, int p, String ids, Boolean isFavor) { seen.add("saved " + ids + " " + isFavor); }
            public void retryLoadSeries(String ids, int p) { }
            public void loadSeriesDetail(SeriesEntity s, int p) { }
        };
        SeriesPresenterImpl presenter = new SeriesPresenterImpl(RuntimeEnvironment.getApplication(), view);
        presenter.loadFavorClassify(study(), 0);
        waitFor(() -> seen.contains("classes 3"));
        presenter.updateClassify(study(), 0, "1,2");
        waitFor(() -> seen.contains("saved 1,2 true"));
    }

    @Test
    public void privacyEditIsReadBack() throws Exception {
        List<PatPrivacyInfo> loaded = new ArrayList<>();
        DialogView view = new DialogView() {
            public void error(String msg) { seen.add("error " + msg); }
            public void onPatPrivacyLoaded(PatPrivacyInfo info, Boolean patPrivacy) { loaded.add(info); }
            public void onPrivacyEditSuccess() { seen.add("edited"); }
            public void onFeeCheckEditSuccess() { seen.add("fee"); }
        };
        FeePresenter presenter = new FeePresenter(view);
        presenter.updatePatPrivacyInfo("pst-1001", "110101199001010011", "13911112222", "H001", "20261201");
        waitFor(() -> seen.contains("edited"));
        presenter.loadPatPrivacyInfo("pst-1001", "20261201", "H001", true);
        waitFor(() -> !loaded.isEmpty());
        assertEquals("13911112222", loaded.get(0).getMobile());
    }

    @Test
    public void wrongSlideIsRefusedWithItsCode() throws Exception {
        List<VerifyImagesBean> images = new ArrayList<>();
        VerifyView view = new VerifyView() {
            public void error(String msg) { seen.add("error " + msg); }
            public void onVerifyImageLoaded(VerifyImagesBean bean) { images.add(bean); }
            public void onVerifySuccess() { seen.add("ok"); }
            public void onVerifyError(String code, String msg) { seen.add("refused " + code); }
        };
        VerifyPresenterImpl presenter = new VerifyPresenterImpl(view);
        presenter.loadVerifyImage();
        waitFor(() -> !images.isEmpty());
        presenter.verify("S1001", 1, images.get(0).getToken(), 10);
        waitFor(() -> seen.contains("refused E0011"));
        presenter.verify("S1001", 1, images.get(0).getToken(), 120);
        waitFor(() -> seen.contains("ok"));
    }

    @Subscribe
    public void onPatDetail(PatDetailInfoEvent event) {
        seen.add("patient " + event.getPatDetailInfo().getPatName());
    }

    @Test
    public void patientEditIsPostedToTheStudyScreens() throws Exception {
        EventBus.getDefault().register(this);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPatInfoActivity.class)
                    .putExtra("extra_study_entity", study());
            Activity activity = Robolectric.buildActivity(EditPatInfoActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.edit_pat_name)).setText("张伟强");
            activity.findViewById(R.id.edit_pat_save).performClick();
            waitFor(() -> seen.contains("patient 张伟强"));
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
