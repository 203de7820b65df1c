package cn.quaderex.utils.event;

/** Posted when a PACS study's report status changes. */
public class PacsStatusEvent {
    private final String studyId;
    private final int status;

    public PacsStatusEvent(String studyId, int status) {
        this.studyId = studyId;
        this.status = status;
    }

    public String getStudyId() {
        return studyId;
    }

    public int getStatus() {
        return status;
    }
}
