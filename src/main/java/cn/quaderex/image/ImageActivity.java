/*
 * Fetches the image list of one series with GET api/study/images. It uses token parameters plus
 * the series, hospital and study ids from the intent. It then shows one image at a time through
 * ImageLoader, with CornerOverlay drawing the study's corner details. The starting image comes
 * from the "location_data" extra only when that extra names this series. Each tap moves to the
 * next image, wrapping to the first, and posts a LocationImageUpdate with the new index. Failures
 * and an empty list appear as text in statusView.
 */
package cn.quaderex.image;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.CornerOverlay;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.utils.event.LocationImageUpdate;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the images of one series (GET api/study/images), one at a time with the study's corner
 * details over it; a tap shows the next image. It opens at the image named by "location_data" when
 * that is of this series, and posts a LocationImageUpdate whenever the user moves to another image.
 */
public class ImageActivity extends BaseActivity {
    /**
     * Filled once, on success. Until then it is empty, so taps do nothing.
     */
    private final List<ImageListResponse.ImageListEntity> images = new ArrayList<>();
    private SeriesEntity study;
    private ImageView imageView;
    private TextView statusView;
    /**
     * Position of the image shown, set only by showImage.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initBackBtn();
        imageView = findViewById(R.id.image_view);
        statusView = findViewById(R.id.image_status);
        study = (SeriesEntity) getIntent().getSerializableExtra("extra_study_entity");
        QrCodeEntity qrCode = (QrCodeEntity) getIntent().getSerializableExtra("qr_entity");
        String seriesUuid = getIntent().getStringExtra("extra_series_uuid");
        LocationImageUpdate location = (LocationImageUpdate) getIntent().getSerializableExtra("location_data");
        // Example: a location for another series with index 5 gives a start of 0 here.
        int start = location != null && TextUtils.equals(seriesUuid, location.getSeriesUuid()) ? location.getIndex() : 0;
        imageView.setOnClickListener(v -> {
            if (!images.isEmpty()) {
                // With 4 images, a tap on index 3 shows index 0. The event below reads index after
                // showImage has updated it.
                showImage((index + 1) % images.size());
                EventBus.getDefault().post(new LocationImageUpdate(seriesUuid, index));
            }
        });

        Map<String, String> params = TokenHelper.params();
        params.put("seriesId", getIntent().getStringExtra("extra_series_id"));
        params.put("seriesUuid", seriesUuid);
        // The QR code's hospital code is preferred over the study's. The parameter is left out
        // when neither exists.
        String hospitalCode = qrCode != null ? qrCode.getHospitalCode() : study != null ? study.getHospitalCode() : null;
        if (hospitalCode != null) {
            params.put("hospitalCode", hospitalCode);
        }
        if (study != null) {
            params.put("studyUuid", study.getStudyUuid());
        }
        HttpRequestManager.get(this, "api/study/images", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // A non-success answer is routed to onFailure so its message is shown.
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                List<ImageListResponse.ImageListEntity> list = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<ImageListResponse.ImageListEntity>>() { }.getType());
                if (list == null || list.isEmpty()) {
                    // An empty list is reported with its own message, so showImage never indexes
                    // an empty list.
                    return onFailure("该序列没有图像");
                }
                images.addAll(list);
                // A start past the end, such as 10 in a list of 4, falls back to the first image.
                showImage(start < images.size() ? start : 0);
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                statusView.setText(message);
                statusView.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    private void showImage(int position) {
        index = position;
        ImageListResponse.ImageListEntity image = images.get(position);
        statusView.setVisibility(View.GONE);
        // An image without a result gives a null address, which ImageLoader turns into the black
        // placeholder.
        ImageLoader.load(this, image.getImageResult() == null ? null : image.getImageResult().getJpeg(),
                android.R.color.black, imageView);
        if (image.getCornerInfo() != null) {
            // Passes a one-based position and the total count.
            CornerOverlay.showCornerInfo(this, image.getCornerInfo(), study, position + 1, images.size());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged with this activity before the activity is torn down.
        HttpRequestManager.cancelRequests(this);
        super.onDestroy();
    }
}
