/*
 * Pins down HttpTrans through a minimal subclass: the transaction key, same() and isSuccess(), and
 * how its background record starts out and is filled by addBgReq and buildBgReq.
 */
package im.yixin.b.qiye.network.http.trans.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import im.yixin.b.qiye.network.background.request.BgRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTransTest {

    private static final class Trans extends HttpTrans {
        Trans() {
            // These two numbers become the first two parts of the key, giving 2000_2001_ followed
            // by the sid.
            super(2000, 2001);
        }

        @Override
        public Object encode() {
            // Fixed body that buildBgReq is expected to copy into the record unchanged.
            return "{\"q\":1}";
        }

        @Override
        public Object decode(String body) {
            return null;
        }

        @Override
        public int getCmd() {
            return 42;
        }

        @Override
        public HashMap<String, String> getPropertys() {
            return null;
        }

        @Override
        public URL getURL() {
            return null;
        }
    }

    @Test
    public void eachTransactionHasItsOwnKeyAndSucceedsOnlyOn200() {
        Trans a = new Trans();
        Trans b = new Trans();
        // Each instance gets its own sid, so two keys differ; same() holds only for the
        // transaction itself and is false for null.
        assertEquals("2000_2001_" + a.getSid(), a.getKey());
        assertNotEquals(a.getKey(), b.getKey());
        assertTrue(a.same(a));
        assertFalse(a.same(b));
        assertFalse(a.same(null));

        assertFalse(a.isSuccess());
        a.setResCode(201);
        assertFalse(a.isSuccess());
        a.setResCode(200);
        assertTrue(a.isSuccess());
    }

    @Test
    public void backgroundRecordStartsUnstoredAndTakesTheRequestWhenBuilt() {
        Trans t = new Trans();
        // The record is checked again after addBgReq and buildBgReq, so both calls must change
        // this same object; -1 marks it as not yet stored.
        BgRecord r = t.bgReq();
        assertEquals(-1, r.getId());
        assertEquals(42, r.getCmd());
        assertEquals(1, r.getIntervalTimes());
        assertEquals(0, r.getTotalTimes());

        // Setting addTimes to 4 first shows that addBgReq resets it to 0 while taking interval 5
        // and total 3.
        r.setAddTimes(4);
        t.addBgReq(5, 3);
        assertEquals(0, r.getAddTimes());
        assertEquals(5, r.getIntervalTimes());
        assertEquals(3, r.getTotalTimes());

        t.buildBgReq();
        assertEquals("{\"q\":1}", r.getBody());
        assertEquals(t.getKey(), r.getCreateTransKey());
        assertTrue(r.getCreateTime() > 0);
    }
}
