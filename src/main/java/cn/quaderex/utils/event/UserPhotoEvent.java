package cn.quaderex.utils.event;

/** Posted when the user's photo was changed, so screens showing it reload it. */
public class UserPhotoEvent {
}
