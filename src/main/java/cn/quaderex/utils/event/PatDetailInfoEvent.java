package cn.quaderex.utils.event;

import cn.quaderex.model.entity.PatDetailInfoBean;

/** Posted after the patient info of a study was edited; carries the new info, or null. */
public class PatDetailInfoEvent {
    private final PatDetailInfoBean patDetailInfo;

    public PatDetailInfoEvent(PatDetailInfoBean patDetailInfo) {
        this.patDetailInfo = patDetailInfo;
    }

    public PatDetailInfoBean getPatDetailInfo() {
        return patDetailInfo;
    }
}
