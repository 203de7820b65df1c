package cn.quaderex.feitu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.quaderex.feitu.mvp.presenter.VerifyPresenterImpl;
import cn.quaderex.feitu.mvp.view.VerifyView;
import cn.quaderex.model.entity.VerifyImagesBean;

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
}
