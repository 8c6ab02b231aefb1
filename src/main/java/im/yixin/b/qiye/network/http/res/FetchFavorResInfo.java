/*
 * Pairs a long timetag with a list of FavorModel entries. timetag is a primitive, so it reads 0
 * when never set, while favors reads null.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.favor.model.FavorModel;
import java.io.Serializable;
import java.util.List;

public class FetchFavorResInfo implements Serializable {

    private long timetag;
    private List<FavorModel> favors;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<FavorModel> getFavors() {
        return favors;
    }

    public void setFavors(List<FavorModel> favors) {
        this.favors = favors;
    }
}
