package cn.quaderex.utils.event;

/** Posted when a diagnosis study changes state; status is the new diagnosis state. */
public class DiagnosisStatusEvent {
    private final String studyId;
    private final int status;

    public DiagnosisStatusEvent(String studyId, int status) {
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
