/*
 * Requests the patient screen makes for one study: its series, a series icon or image list, the
 * application form, the history, the study settings, and a restore of archived studies. Most calls
 * name the study by hospital code and uuid. The icon and image-list calls also take a
 * QrCodeEntity, while loadStudyHistory and loadStudyConfig take the SeriesEntity that has already
 * been loaded.
 */
package cn.quaderex.feitu.presenter.contract;

import java.util.List;

import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.AIDataBean;

/**
 * Loads what the patient screen shows about one study.
 */
public interface IPatientInfoPresenter {

    void loadSeriesInfo(String hospitalCode, String studyUuid, String studyId);

    void loadSeriesIcon(QrCodeEntity qrCodeEntity, String iconKey, String hospitalCode, String studyUuid,
                        String seriesUuid, String seriesId, String downloadDomain, String urlReplaceStr);

    void loadImageList(QrCodeEntity qrCodeEntity, SeriesEntity.ImageSeriesBean imageSeries, String hospitalCode, String studyUuid);

    void loadApplicationForm(String studyId, String studyUuid, String hospitalCode);

    void loadStudyHistory(String hospitalCode, SeriesEntity seriesEntity);

    void loadStudyConfig(SeriesEntity seriesEntity, QrCodeEntity qrCodeEntity);

    /**
     * aiData and imageSeriesBean have the same types as the arguments of AiView.onAiCheckResult,
     * the answer a restore is paired with.
     */
    void restoreStudy(List<Restore> restores, AIDataBean aiData, SeriesEntity.ImageSeriesBean imageSeriesBean);

    /** One archived study to bring back from cloud storage. */
    class Restore {
        private String hospitalCode;
        private String studyId;
        private String studyUuid;

        public void setHospitalCode(String hospitalCode) {
            this.hospitalCode = hospitalCode;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public void setStudyUuid(String studyUuid) {
            this.studyUuid = studyUuid;
        }
    }
}
