package cn.quaderex.feitu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.example.administrator.feituapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.SearchAttentActivity;
import cn.quaderex.feitu.activity.videomeet.MeetingMainActivity;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.SearchPreferences;

/**
 * Starts each of these screens by its Intent, with the extras its code reads, against the
 * replacement server, and checks that it shows the server's data. One screen alone:
 * mvn -q test -Dtest=ScreenLauncherTest#meetingMain
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncherTest {
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    /** Runs the main looper until the condition holds, while the network answers arrive. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("screen did not show the server's data", condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static SeriesEntity study(String json) {
        return JsonUtils.fromJson(json, SeriesEntity.class);
    }

    @Test
    public void searchAttention() throws Exception {
        SearchPreferences.saveHospitalCode("H002");
        Activity activity = Robolectric.buildActivity(SearchAttentActivity.class, intent(SearchAttentActivity.class)).setup().get();
        waitFor(() -> text(activity, R.id.select_hospital).contains("城西中心医院"));
    }

    @Test
    public void meetingMain() throws Exception {
        Activity activity = Robolectric.buildActivity(MeetingMainActivity.class, intent(MeetingMainActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
