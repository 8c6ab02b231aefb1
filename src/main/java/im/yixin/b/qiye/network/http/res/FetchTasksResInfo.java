/*
 * Pairs a long timetag with a list of Task objects. timetag defaults to 0 and tasks to null, and
 * neither setter checks its argument.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.todo.data.Task;
import java.io.Serializable;
import java.util.List;

public class FetchTasksResInfo implements Serializable {

    private long timetag;
    private List<Task> tasks;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }
}
