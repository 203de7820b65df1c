/* One favourite (attention) category of the user: its id and name. */
package cn.quaderex.model.entity;

public class AttentionClassifyModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
