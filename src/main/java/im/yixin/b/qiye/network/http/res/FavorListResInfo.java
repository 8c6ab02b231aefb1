/*
 * Wraps a list of FavorModel entries in favors. The setter and getter share the same list, which
 * is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.favor.model.FavorModel;
import java.io.Serializable;
import java.util.List;

public class FavorListResInfo implements Serializable {

    private List<FavorModel> favors;

    public List<FavorModel> getFavors() {
        return favors;
    }

    public void setFavors(List<FavorModel> favors) {
        this.favors = favors;
    }
}
