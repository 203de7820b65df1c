package core.base.app.state;

/**
 * Which study page is open: the key of the page being shown, cleared when the page closes.
 */
public class PageState {
    public static String currentKey = "";

    public static void clear() {
        currentKey = "";
    }
}
