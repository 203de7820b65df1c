/*
 * The studies sent to the user's hospital for remote diagnosis. Rows show the diagnosis progress
 * (the adapter's view type 3); a tap opens the receiving side (type 1) of the diagnosis details.
 */
package cn.quaderex.feitu.diagnosis.detail;

public class ReceiveListFragment extends DiagnosisListFragment {

    public ReceiveListFragment() {
        super("api/diagnosis/receive/list", 3, 1);
    }
}
