/*
 * Describes each editable profile field: its server key, character limit, dialog title, whether it
 * may be empty, whether emoji are allowed, line count and an input-type value. getEnumById maps a
 * key back to a constant and falls back to NAME. Titles are read from string resources once, when
 * the enum class is initialised.
 */
package im.yixin.qiye.module.me;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public enum  ProfileEditField {
    /**
     * Constructor order is id, maxChar, title, isCanNull, canEmoji, maxLines, inputType; for
     * example, SIGNITURE allows 60 characters over up to 5 lines, empty text and emoji.
     */
    NAME("name", 20, AppState.getStringRes(R.string.auto_gen_stringid205)    , false, false, 1, 0),
    JOP("position", 64, AppState.getStringRes(R.string.auto_gen_stringid755)      , true, false, 1, 0),
    NUMBER("mobile", 32, AppState.getStringRes(R.string.auto_gen_stringid756)    , true, false, 1, 1),
    SIGNITURE("sign", 60, AppState.getStringRes(R.string.auto_gen_stringid752)       , true, true, 5, 0),
    NICK_NAME("nickName", 10, AppState.getStringRes(R.string.auto_gen_stringid757)    , true, true, 1, 0),
    //声明新名单中没有的字段可以放在最后
    EXTENTION("", 64, "", true, true, 1, 1);


    /**
     * 变量定义：
     * 1.字段名称
     * 2.最大字体数
     * 3.编辑项标题
     * 4.能否为空
     * 5.能否包含emoji表情，true为表示能，false为不能
     * 6.多行编辑时默认展示的字段
     */
    private String id;
    private int maxChar;
    private String title;

    private boolean isCanNull;
    private boolean canEmoji;
    private int maxLines;
    /**
     * Seventh constructor argument, read through getInputType; NUMBER and EXTENTION pass 1, and
     * the others pass 0.
     */
    private int inputType;

    ProfileEditField(String id, int maxChar, String title, boolean isCanNull, boolean canEmoji, int maxLines, int inputType){
        this.id = id;
        this.maxChar = maxChar;
        this.title = title;
        this.isCanNull = isCanNull;
        this.canEmoji = canEmoji;
        this.maxLines = maxLines;
        this.inputType = inputType;
    }

    /**
     * Matches the id exactly and case-sensitively; an unknown or null id returns NAME rather than
     * null.
     */
    public static ProfileEditField getEnumById(String id){
        for(ProfileEditField edit : ProfileEditField.values()){
            if(edit.getId().equals(id)){
                return edit;
            }
        }
        return ProfileEditField.NAME;
    }

    public String getId() {
        return id;
    }

    public int getMaxChar() {
        return maxChar;
    }

    public String getTitle() {
        return title;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public boolean isCanNull() {
        return isCanNull;
    }

    public boolean isCanEmoji() {
        return canEmoji;
    }

    /**
     * Setters change the single shared enum constant, so a new value is seen by every later user
     * of that constant in the process.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMaxChar(int maxChar) {
        this.maxChar = maxChar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCanNull(boolean isCanNull) {
        this.isCanNull = isCanNull;
    }

    public void setCanEmoji(boolean canEmoji) {
        this.canEmoji = canEmoji;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }
}
