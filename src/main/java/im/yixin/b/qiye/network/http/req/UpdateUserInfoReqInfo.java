/*
 * Serializable bean of eight profile fields, all of reference type with sex as a boxed Integer, so
 * each has a null state distinct from any real value.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * 修改个人信息：只带要改的那一项，其余为 null
 */
public class UpdateUserInfoReqInfo implements Serializable {

    private String name;
    private String position;
    private String mobile;
    private String signature;
    private String icon;
    /**
     * Integer rather than int so that an unset sex is null; a primitive would default to 0 and
     * could not be told apart from a real 0.
     */
    private Integer sex;
    /**
     * extName and extValue are two independent fields; nothing here sets or checks one when the
     * other changes.
     */
    private String extName;
    private String extValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getExtValue() {
        return extValue;
    }

    public void setExtValue(String extValue) {
        this.extValue = extValue;
    }
}
