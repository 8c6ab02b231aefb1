/*
 * Round-trips a Remote through a Parcel, with and without a payload, and checks that what, action
 * and payload survive.
 */
package im.yixin.qiye.common.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteTest {

    /**
     * Payload whose what 3000 and action 3001 the remote built by toRemote is expected to carry.
     */
    static final class Note extends Payload {
        final String text;

        Note(String text) {
            this.text = text;
        }

        @Override
        public int getWhat() {
            return 3000;
        }

        @Override
        public int getAction() {
            return 3001;
        }
    }

    private static Remote throughParcel(Remote remote) {
        Parcel parcel = Parcel.obtain();
        try {
            remote.writeToParcel(parcel, 0);
            // Rewinds to the start; otherwise reading would begin after the written data.
            parcel.setDataPosition(0);
            return Remote.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so the parcel is released even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void payloadCrossesAParcelWithItsWhatAndAction() {
        Remote copy = throughParcel(new Note("hello").toRemote());
        assertEquals(3000, copy.getWhat());
        assertEquals(3001, copy.getAction());
        assertEquals("hello", ((Note) copy.getPayload()).text);

        // A remote built from only what 7 and action 8 comes back with a null payload.
        Remote bare = throughParcel(new Remote(7, 8));
        assertEquals(7, bare.getWhat());
        assertEquals(8, bare.getAction());
        assertNull(bare.getPayload());
    }
}
