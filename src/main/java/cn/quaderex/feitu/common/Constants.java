package cn.quaderex.feitu.common;

public class Constants {
    /** Event action posted when a study's attention (favourite) state changes. */
    public static final String ACTION_ATTENTION = "action_attention";
}
