package cn.quaderex.utils.event;

/** Posted when a study's details changed on the server, so open screens reload them. */
public class PatDetailChangedEvent {
}
