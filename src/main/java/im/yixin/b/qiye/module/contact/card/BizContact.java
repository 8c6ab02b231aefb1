package im.yixin.b.qiye.module.contact.card;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 商务联系人 (parsed from a web page's JSON, shown by BizCardFragment)
 */
public class BizContact implements Serializable {

    private String name;

    private String mail;

    private String icon;

    /**
     * 分组的键值行：each inner list is one group, each map one or more title/value rows
     */
    private List<List<HashMap<String, String>>> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<List<HashMap<String, String>>> getData() {
        return data;
    }

    public void setData(List<List<HashMap<String, String>>> data) {
        this.data = data;
    }
}
