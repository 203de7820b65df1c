/* One video meeting (consultation) of the user: id, subject, room number and password. */
package cn.quaderex.model.entity;

public class MeetingListInfoEntity {
    private String id;
    private String subject;
    private String roomNumber;
    private String password;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getPassword() {
        return password;
    }
}
