/* One choice of share time limit: its title, its length in hours and whether it is selected. */
package cn.quaderex.feitu.bean;

public class ShareTimeLimitCheckEntity {
    private String title;
    private int time;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public int getTime() {
        return time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public ShareTimeLimitCheckEntity() {
    }

    public ShareTimeLimitCheckEntity(String title, int time, boolean select) {
        this.title = title;
        this.time = time;
        this.select = select;
    }
}
