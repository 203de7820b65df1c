/* One earlier study of the same patient; Serializable because the list goes to the history screen. */
package cn.quaderex.model.entity;

import java.io.Serializable;

public class StudyHistoryBean implements Serializable {
    private String studyUuid;

    public String getStudyUuid() {
        return studyUuid;
    }
}
