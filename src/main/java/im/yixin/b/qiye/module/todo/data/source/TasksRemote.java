/*
 * Static wrappers that start task HTTP transactions through FNHttpClient and return them. Add and
 * update both pass only the first task to changeTask, and delete sends only the first id.
 */
package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

public class TasksRemote {
    public static FNHttpsTrans getTasks() {
        return FNHttpClient.fetchTasks();
    }

    public static FNHttpsTrans addTasks(Task... tasks) {
        return FNHttpClient.changeTask(tasks[0]);
    }
    public static FNHttpsTrans updateTask(Task... tasks) {
        return FNHttpClient.changeTask(tasks[0]);
    }

    public static FNHttpsTrans deleteTask(long... taskId) {
        return FNHttpClient.deleteTask(taskId[0]);
    }
}
