/*
 * Fixed set of built-in non-person contacts, each pairing a string guid with a user id, a display
 * name, a description text, a small and a large icon, and whether its chat shows an input box. Ids
 * and names are read from helper classes once, when the enum is first loaded. The static lookups
 * scan values() in declaration order by user id or by guid. Each lookup first rewrites the file
 * assistant's user id from the current account, so that entry matches the logged-in user.
 */
package im.yixin.b.qiye.module.contact.card;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.qiye.module.session.helper.SpecialSessionUtil;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.qiye.R;

/**
 * 特殊联系人枚举类
 */
public enum SpecialContactEnum {
    /**
     * Guids are distinct across the constants (1, 3, 4, 5, 6, 7, 10), so a guid lookup can match
     * at most one constant.
     */
    APP_ASSISTANT("1", AppAideHelper.getAppAideId(), AppAideHelper.getAppAideName(), R.string.card_tip_app_assert,
            R.drawable.app_aide_avator,
            R.drawable.namecard_work,
            false),
    SYSTEM_NOTIFY("3", SystemNoticeHelper.getSessionId(), SystemNoticeHelper.getNoticeTitle(), R.string.card_tip_system_notice,
            R.drawable.system_notice_icon,
            R.drawable.system_notice_icon,
            false),
    EMAIL("4", EmailHelper.getUID(), EmailHelper.NAME, R.string.card_tip_email,
            R.drawable.icon_mail,
            R.drawable.icon_mail,
            false),
    BIZ_NEWS("5", SpecialContactMessageHelper.getSpecialContactId(), SpecialContactMessageHelper.getTipText(), R.string.card_tip_biz_news,
            R.drawable.biz_news_icon_message,
            R.drawable.biz_news_icon_message,
            false),
    /**
     * The user id given here is only a starting value: every static lookup replaces it with the
     * current account followed by an underscore.
     */
    FILE_ASSISTANT("6", FileAssistant.accountPrefix, FileAssistant.assistantTitle, R.string.card_tip_file_assert,
            R.drawable.file_assist_head,
            R.drawable.namecard_file_assert, true),
    YX_ASSIST("7", SpecialContactMessageFetcher.getSpecialUid(), SpecialContactMessageFetcher.getSpecialTitle(), R.string.card_tip_yx_assist,
            R.drawable.ic_yx_assist_msg,
            R.drawable.ic_yx_assist_msg,
            false),
    /**
     * This is the only constant whose user id is a literal, and it equals its guid.
     */
    WORK_FLOW("10", "10", SpecialSessionUtil.SPECIAL_TITLE, R.string.receive_workflow_message_tobe_process,
            R.drawable.icon_workflow,
            R.drawable.icon_workflow,
            false);

    private String guid;
    private String userId; // 各特殊联系人的id
    private String name;

    private int icon;
    private int bigIcon;

    private String desc; //特殊联系人的描述

    /**
     * Only FILE_ASSISTANT passes true here.
     */
    private boolean supprtInput; //是否支持输入框

    SpecialContactEnum(String guid, String userId, String name, int desc, int icon, int bigIcon, boolean supprtInput) {
        this.guid = guid;
        this.userId = userId;
        this.name = name;
        // The description becomes text here, through the app context, while the enum class
        // initializes, so the context must be available before any constant is first used; a desc
        // value of -1 yields an empty string.
        this.desc = desc == -1 ? "" : AppState.getContext().getString(desc);
        this.icon = icon;
        this.bigIcon = bigIcon;
        this.supprtInput = supprtInput;
    }

    public String getGuid() {
        return guid;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * This changes state shared by every caller of the enum; the lookups below use it to refresh
     * the file assistant's id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    //判断一个account是否属于特殊联系人的账号
    public static final boolean isSpecialAccount(String account) {
        return getSpecialContactByUid(account) != null;
    }

    /**
     * Returns the first constant whose user id equals account, or null when none does. Example:
     * with current account "1001", the file assistant's id becomes "1001_", and only that exact
     * string selects FILE_ASSISTANT.
     */
    public static SpecialContactEnum getSpecialContactByUid(String account) {
        FILE_ASSISTANT.setUserId(AppState.getAccount() + "_");
        SpecialContactEnum[] enums = values();
        for (int i = 0; i < enums.length; i++) {
            if (enums[i].getUserId().equals(account)) {
                return enums[i];
            }
        }

        return null;
    }

    /**
     * Same scan as above, but keyed on guid: "4" yields EMAIL, while "2" or a null guid yields
     * null.
     */
    public static SpecialContactEnum getSpecialContactByGuid(String guid) {
        FILE_ASSISTANT.setUserId(AppState.getAccount() + "_");
        SpecialContactEnum[] enums = values();

        for (int i = 0; i < enums.length; i++) {
            if (enums[i].getGuid().equals(guid)) {
                return enums[i];
            }
        }
        return null;
    }

    //判断一个guid是否配置的是特殊联系人
    public static boolean isSpecialContact(String contactGuid) {
        // The result is the same as getSpecialContactByGuid(contactGuid) != null.
        FILE_ASSISTANT.setUserId(AppState.getAccount() + "_");
        SpecialContactEnum[] enums = values();

        for (int i = 0; i < enums.length; i++) {
            if (enums[i].getGuid().equals(contactGuid)) {
                return true;
            }
        }
        return false;
    }

    public int getIcon() {
        return icon;
    }


    public int getBigIcon() {
        return bigIcon;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSupprtInput() {
        return supprtInput;
    }
}
