/*
 * Carries a message across process boundaries as a Parcelable: a what code, an action, flags, and
 * an arbitrary Serializable payload. When written, the payload goes through Java object
 * serialization into a byte array. When read back, only the bytes are restored, and getPayload
 * turns them into an object on first call. Payload.toRemote and RemoteDispatcher produce and
 * deliver these objects, and RemoteReceiver hands them to subclasses.
 */
package im.yixin.qiye.common.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Remote implements Parcelable {
    private int what;
    private int action;
    /**
     * Only ever assigned when reading from a parcel; new instances keep 0.
     */
    private int flags;
    private Serializable payload;

    /**
     * Holds the serialized payload: set when writing to a parcel, and filled from the parcel when
     * reading.
     */
    private byte[] data;

    public final int getWhat() {
        return what;
    }

    public final void setWhat(int what) {
        this.what = what;
    }

    public final int getAction() {
        return action;
    }

    public final void setAction(int action) {
        this.action = action;
    }

    public final Object getPayload() {
        // payload read from a parcel is only deserialized on first access
        if (payload == null && data != null) {
            payload = (Serializable) deserialize(data);
        }
        return payload;
    }

    public final void setPayload(Serializable payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "A=" + action + " W=" + what + " F=" + flags;
    }

    public Remote() {
    }

    public Remote(int what, int action) {
        this.what = what;
        this.action = action;
    }

    /**
     * Used by CREATOR. It restores the three ints and the raw bytes but leaves payload null until
     * requested.
     */
    public Remote(Parcel source) {
        readFields(this, source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(this, dest);
    }

    /**
     * The write order of what, action, flags and then the byte array must match readFields
     * exactly.
     */
    private final static void writeFields(Remote r, Parcel dest) {
        dest.writeInt(r.what);
        dest.writeInt(r.action);
        dest.writeInt(r.flags);

        // Serialization runs on every write. A non-serializable object inside the payload makes
        // this throw a RuntimeException. A null payload still produces a small non-null stream
        // encoding null.
        r.data = serialize(r.payload);
        dest.writeByteArray(r.data);
    }

    private final static void readFields(Remote r, Parcel source) {
        r.what = source.readInt();
        r.action = source.readInt();
        r.flags = source.readInt();

        // createByteArray returns null when a null array was written, so getPayload then returns
        // null.
        r.data = source.createByteArray();
    }

    private static byte[] serialize(Serializable object) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] bytes = baos.toByteArray();
            return bytes;
        } catch (Exception e) {
            throw new RuntimeException("Remote payload could not be serialized", e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures to read or resolve the class are printed and yield null, so the caller sees a
     * missing payload rather than an exception. The method is static synchronized, so all
     * deserialization across instances runs one at a time.
     */
    private static synchronized <T> T deserialize(byte[] bys) {
        if (bys == null)
            return null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            bais = new ByteArrayInputStream(bys);
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (T) obj;
    }

    public static final Parcelable.Creator<Remote> CREATOR = new Parcelable.Creator<Remote>() {
        @Override
        public Remote createFromParcel(Parcel source) {
            return new Remote(source);
        }

        @Override
        public Remote[] newArray(int size) {
            return new Remote[size];
        }

    };
}
