package cn.quaderex.feitu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.example.administrator.feituapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.base.config.AppConfig;
import cn.quaderex.feitu.activity.LoginActivity;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.view.VerifyImageDialog;
import cn.quaderex.okhttp.client.HttpInitializer;
import server.ReplacementServer;

/**
 * What the tests share: one replacement server, the wait for network answers, and signing in
 * through the app's own sign-in screen and slider.
 */
public final class TestSupport {
    /** The seed's slider position (verify.verifyImage.xposition). */
    public static final int SLIDER_X = 120;
    private static ReplacementServer server;

    private TestSupport() {
    }

    public static synchronized ReplacementServer server() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        System.setProperty("feitu.server", server.getBaseUrl());
        AppConfig.serverUrl = server.getBaseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds, while the network answers arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the screen did not show what was awaited", condition.getAsBoolean());
    }

    /** Runs the main looper until no request has been running for a few rounds. */
    public static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 400 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            quiet = HttpInitializer.getClient().dispatcher().runningCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** What the server answers at the address, as a user's browser or another client fetches it. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Makes the screen's fragment of that type view again while it lives on, as a back stack does. */
    public static void remakeView(FragmentActivity screen, Class<? extends Fragment> type) {
        FragmentManager fragments = screen.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (type.isInstance(fragment)) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        }
    }

    /** Opens the launcher and asks to sign in: the slider dialog is then showing. */
    public static Activity askToSignIn(String account, String password) throws Exception {
        server();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Drags the slider of the showing VerifyImageDialog to x and lets go, once its image is there. */
    public static void slide(int x) throws Exception {
        VerifyImageDialog dialog = (VerifyImageDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.sb_drag);
        waitFor(() -> dialog.findViewById(R.id.rl_progressbar).getVisibility() != android.view.View.VISIBLE);
        bar.setProgress(x);
        dialog.onStopTrackingTouch(bar);
    }

    /** Signs the seed's first user in through the sign-in screen; returns the launcher. */
    public static Activity signIn() throws Exception {
        Activity login = askToSignIn("liming", "lm123456");
        slide(SLIDER_X);
        waitFor(() -> UserShared.getUserInfo(RuntimeEnvironment.getApplication()) != null && login.isFinishing());
        return login;
    }
}
