/*
 * Names profile configuration keys and maps a key string back to its constant.
 */
package im.yixin.qiye.module.me;

/** 配置项key */
public enum UserInfoField {
    ICON("icon"),
    NAME("name"),
    SEX("sex"),
    EMAIL("email"),
    DEPARTMENT("department"),
    BIND_MOBILE("bindMobile"),
    POSITION("position"),
    MOBILE("mobile"),
    POLIC_NO("policNo"),
    ID_CARD("idCard"),
    TEL_NO("telNo"),
    SIGN("Sign"),
    QIYE_MAIL_MOBILE("qiyeMailMobile");

    public String getFieldName() {
        return fieldName;
    }

    private String fieldName;

    private UserInfoField(String fieldName){
        this.fieldName = fieldName;
    }

    /**
     * Matching is exact and case-sensitive, so SIGN matches only "Sign"; any other string, or
     * null, returns null, which callers must handle.
     */
    public static UserInfoField getEnum(String filedName){
        for(UserInfoField profileField : UserInfoField.values()){
            if(profileField.getFieldName().equals(filedName)){
                return profileField;
            }
        }
        return null;
    }
}
