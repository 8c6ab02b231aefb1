/*
 * Base type for serializable payloads that know their own message code and action. They can be
 * wrapped into a Remote.
 */
package im.yixin.qiye.common.content;

import java.io.Serializable;

public abstract class Payload implements Serializable {
    private static final long serialVersionUID = -7500306044372122233L;

    public abstract int getWhat();

    public abstract int getAction();

    /**
     * Copies this payload's what and action into a new Remote and attaches the payload itself, not
     * a copy.
     */
    public Remote toRemote() {
        Remote t = new Remote();
        t.setWhat(getWhat());
        t.setAction(getAction());
        t.setPayload(this);

        return t;
    }
}
