package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;

/**
 * One key/value line of a work-flow message's details.
 */
public class FlowDetailItem implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
