/*
 * Maps the field-name strings mobile, bindMobile and position to enum constants; getFieldEnum
 * scans values() for an exact, case-sensitive match and returns null when none matches.
 */
package im.yixin.b.qiye.module.contact.card;

public enum FieldEnum {
    PHONE("mobile"),

    MOBILE("bindMobile"),

    POSITION("position");

    private String fieldName;
    private int fieldType;

    public String getFieldName() {
        return fieldName;
    }

    private FieldEnum(String fieldName) {
        this.fieldName = fieldName;
    }

    public static FieldEnum getFieldEnum(String fieldName) {
        for (FieldEnum fe : values()) {
            if (fe.getFieldName().equals(fieldName)) {
                return fe;
            }
        }
        return null;
    }
}
