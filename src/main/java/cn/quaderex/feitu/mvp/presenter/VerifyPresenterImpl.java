/*
 * Drives the slider check in two steps: loadVerifyImage fetches the puzzle images, then verify
 * posts the source, the verify token and the slide offset for checking. Both requests start from
 * TokenHelper.params() and report back to the same view. Its onVerifyImageLoaded, onVerifySuccess
 * and onVerifyError callbacks close each exchange.
 */
package cn.quaderex.feitu.mvp.presenter;

import com.google.gson.JsonElement;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.VerifyView;
import cn.quaderex.feitu.presenter.contract.VerifyPresenter;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.entity.VerifyImagesBean;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Slider captcha. Requests are tagged with the view, so the dialog cancels them when it closes. A
 * refused slide carries the reason as result.errorCode (E0011: wrong position, a new image is due).
 */
public class VerifyPresenterImpl implements VerifyPresenter {
    private final VerifyView view;

    public VerifyPresenterImpl(VerifyView view) {
        this.view = view;
    }

    @Override
    public void loadVerifyImage() {
        HttpRequestManager.get(view, "api/verify/image", TokenHelper.params(), new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // Refused answers reuse onFailure, so the view gets the message and then a null
                // bean, just as on a transport failure.
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                view.onVerifyImageLoaded(JsonUtils.fromJson(entity.getResult(), VerifyImagesBean.class));
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                view.onVerifyImageLoaded(null);
                return true;
            }
        });
    }

    @Override
    public void verify(String sourceId, int sourceType, String verifyToken, int positionX) {
        Map<String, String> params = TokenHelper.params();
        params.put("sourceId", sourceId);
        params.put("sourceType", String.valueOf(sourceType));
        params.put("verifyToken", verifyToken);
        // positionX is sent as decimal text, e.g. 137 becomes "137".
        params.put("positionX", String.valueOf(positionX));
        HttpRequestManager.post(view, "api/verify/check", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (TokenHelper.isSuccess(entity)) {
                    view.onVerifySuccess();
                    return true;
                }
                JsonElement result = entity.getResult();
                // The code comes from result.errorCode when result is a JSON object holding that
                // key, and otherwise from the answer's own code. For example, result
                // {"errorCode":"A1"} gives "A1", while a null result with code 7 gives "7".
                String errorCode = result != null && result.isJsonObject() && result.getAsJsonObject().has("errorCode")
                        ? result.getAsJsonObject().get("errorCode").getAsString() : String.valueOf(entity.getCode());
                view.onVerifyError(errorCode, entity.getMessage());
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                // A transport failure has no code to report, so errorCode is null on this path,
                // while a refused answer always passes some code string.
                view.onVerifyError(null, message);
                return true;
            }
        });
    }

}
