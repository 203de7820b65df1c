/* The application form of a study; Serializable because it is handed to the form screen. */
package cn.quaderex.model.entity;

import java.io.Serializable;

public class ApplicationFormBean implements Serializable {

}
