/*
 * Builds the parameter map for a report unlock and posts it, tagged with the view, to the unlock
 * endpoint. The callback turns each answer into one onUnlockResult call. A refused answer is
 * routed through the same onFailure as a transport failure, so both paths show the message first
 * and then report false.
 */
package cn.quaderex.feitu.mvp.presenter;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.PacsReportView;
import cn.quaderex.feitu.presenter.contract.UnlockContract;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Releases a PACS report lock. A refused or failed unlock reports the error and then
 * onUnlockResult(false), so the view can give back its buttons.
 */
public class UnlockPresenter implements UnlockContract {
    /**
     * The report view both tags the request and receives the result.
     */
    private final PacsReportView view;

    public UnlockPresenter(PacsReportView view) {
        this.view = view;
    }

    @Override
    public void unlock(int pacsStatus, String seriesUuid, String studyId, String hospitalCode, String studyUuid,
                       String lockScene) {
        // Delegates with a null draftFlag, which the full overload then leaves out of the request
        // entirely.
        unlock(pacsStatus, null, seriesUuid, studyId, hospitalCode, studyUuid, lockScene);
    }

    @Override
    public void unlock(int pacsStatus, String draftFlag, String seriesUuid, String studyId, String hospitalCode,
                       String studyUuid, String lockScene) {
        Map<String, String> params = TokenHelper.params();
        // The int status goes out as its decimal text, e.g. 2 becomes "2".
        params.put("status", String.valueOf(pacsStatus));
        // Only draftFlag, seriesUuid and lockScene are optional, and a null value leaves its key
        // out; studyId, hospitalCode and studyUuid are put unconditionally.
        if (draftFlag != null) {
            params.put("draftFlag", draftFlag);
        }
        if (seriesUuid != null) {
            params.put("seriesUuid", seriesUuid);
        }
        params.put("studyId", studyId);
        params.put("hospitalCode", hospitalCode);
        params.put("studyUuid", studyUuid);
        if (lockScene != null) {
            params.put("lockScene", lockScene);
        }
        HttpRequestManager.post(view, "api/report/unlock", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (TokenHelper.isSuccess(entity)) {
                    view.onUnlockResult(true);
                } else {
                    // Reusing onFailure keeps a single error path: the message first, then
                    // onUnlockResult(false).
                    onFailure(entity.getMessage());
                }
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                view.onUnlockResult(false);
                return true;
            }
        });
    }
}
