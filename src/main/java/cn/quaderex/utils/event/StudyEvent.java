package cn.quaderex.utils.event;

/** Posted when a study's diagnosis state changes, e.g. after a diagnosis was applied for. */
public class StudyEvent {
    private final String studyId;
    private final int status;

    public StudyEvent(String studyId, int status) {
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
