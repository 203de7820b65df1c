package cn.quaderex.feitu;

/**
 * The tests' application. AppController ends the process unless the app is signed with its
 * release key, which a Robolectric run is not, so the tests start behind that check: this
 * subclass runs AppController's own initialisation (initApp) in place of the check. Users sign in
 * through the sign-in screen (TestSupport.signIn).
 */
public class TestApplication extends AppController {

    @Override
    public void onCreate() {
        initApp();
    }
}
