/*
 * Wraps a list of Comment objects. The stored list is returned as is, so a change made through
 * either reference is seen by both.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.todo.data.Comment;
import java.io.Serializable;
import java.util.List;

public class FetchTaskCommentResInfo implements Serializable {

    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
