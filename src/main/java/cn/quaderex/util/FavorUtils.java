package cn.quaderex.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports a study's new favor (attention) state on the default EventBus as a FavorEvent, so the
 * other open lists showing that study can update their copy.
 */
public class FavorUtils {

    public static class FavorEvent {
        public final boolean favor;
        public final String studyUuid;
        public final String classifyIds;

        public FavorEvent(boolean favor, String studyUuid, String classifyIds) {
            this.favor = favor;
            this.studyUuid = studyUuid;
            this.classifyIds = classifyIds;
        }
    }

    public static void updateFavor(boolean favor, String studyUuid, String classifyIds) {
        EventBus.getDefault().post(new FavorEvent(favor, studyUuid, classifyIds));
    }
}
