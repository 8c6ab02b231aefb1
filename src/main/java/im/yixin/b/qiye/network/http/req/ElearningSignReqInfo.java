/*
 * Serializable bean holding one course schedule code string, which stays null until
 * setCourseScheduleCode stores it.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ElearningSignReqInfo implements Serializable {

    private String courseScheduleCode;

    public String getCourseScheduleCode() {
        return courseScheduleCode;
    }

    public void setCourseScheduleCode(String courseScheduleCode) {
        this.courseScheduleCode = courseScheduleCode;
    }
}
