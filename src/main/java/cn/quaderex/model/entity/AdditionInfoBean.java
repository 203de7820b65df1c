/* One addition (attached material) of a study; the screens only count them. */
package cn.quaderex.model.entity;

public class AdditionInfoBean {

}
