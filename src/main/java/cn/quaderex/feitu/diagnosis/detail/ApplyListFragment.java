/*
 * The diagnosis applications. Rows show the application state (the adapter's view type 2); a tap
 * opens the applying side (type 0) of the diagnosis details.
 */
package cn.quaderex.feitu.diagnosis.detail;

public class ApplyListFragment extends DiagnosisListFragment {

    public ApplyListFragment() {
        super("api/diagnosis/apply/list", 2, 0);
    }
}
