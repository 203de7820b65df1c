/* The server's list of the user's video meetings. */
package cn.quaderex.model.response;

import java.util.List;

import cn.quaderex.model.entity.MeetingListInfoEntity;

public class MeetingListReponse {
    private List<MeetingListInfoEntity> consultations;

    public List<MeetingListInfoEntity> getConsultations() {
        return consultations;
    }
}
