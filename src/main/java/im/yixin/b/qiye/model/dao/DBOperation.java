package im.yixin.b.qiye.model.dao;

/**
 * One step of AppDbProvider.applyBatch, run against the batch's table.
 */
public interface DBOperation {

    DBResulte apply(AppDbProvider provider, MatchURI matchUri);
}
