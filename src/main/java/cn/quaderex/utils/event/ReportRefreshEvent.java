package cn.quaderex.utils.event;

/** Posted when a report was saved or changed, so the study screens reload on their next start. */
public class ReportRefreshEvent {
}
