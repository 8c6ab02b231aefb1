/*
 * Holds a mobile number, a validation code, a country code and a visibility value, each set
 * through its own setter.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UpdateMobileReqInfo implements Serializable {

    private String mobile;
    private String validCode;
    private String countryCode;
    /**
     * Kept as an int rather than a boolean, so any whole number can be stored, and an unset value
     * reads as 0.
     */
    private int isMobileVisible;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getIsMobileVisible() {
        return isMobileVisible;
    }

    public void setIsMobileVisible(int isMobileVisible) {
        this.isMobileVisible = isMobileVisible;
    }
}
