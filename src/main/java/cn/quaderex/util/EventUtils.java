package cn.quaderex.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a named action with a value on the default EventBus, e.g. Constants.ACTION_ATTENTION.
 * Subscribers receive an EventUtils.ActionEvent and check its action.
 */
public class EventUtils {

    public static class ActionEvent {
        public final String action;
        public final int value;

        public ActionEvent(String action, int value) {
            this.action = action;
            this.value = value;
        }

        @Override
        public String toString() {
            return "ActionEvent{action='" + action + "', value=" + value + "}";
        }
    }

    public static void post(String action, int value) {
        EventBus.getDefault().post(new ActionEvent(action, value));
    }
}
