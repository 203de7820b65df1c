/* The filter a series list is narrowed by. */
package cn.quaderex.feitu.entity;

public class FilterEntity {

}
