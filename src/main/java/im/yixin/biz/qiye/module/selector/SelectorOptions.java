/*
 * Parameter holder for the contact selector, read by SelectorHelper and SelectorResultHandler.
 * Because the class is Serializable, every non-null field value must itself be serializable for
 * the object to be serialized.
 */
package im.yixin.biz.qiye.module.selector;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.webview.model.ScopeIdsType;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通讯录特定联系人选择器参数描述
 */
public final class SelectorOptions implements Serializable {
    private static final long serialVersionUID = 3042592359050086420L;

    public ContactsCustomization customization; // 二次定制接口
    public Object extra;

    /**
     * Chooses the follow-up in SelectorResultHandler.dispatchSelection: codes 100, 101, 103 and
     * 105 start server checks, and other codes are not handled there.
     */
    public int requestCode;

    /**
     * With 65543, collected contacts are wrapped as DepartNumberContactsContact, and contacts
     * without a bound mobile or with a non-86 country code add a special leading entry.
     */
    public int type = 65540;// 选择类型，联系人或群组
    public String teamId = null; // 选择器为群联系人选择
    public boolean isGetTeamMember = false;

    /**
     * Resolved from resources when the options object is created.
     */
    public String title = AppState.getStringRes(R.string.contact_selector); // 标题

    public boolean multi = true; // 多选还是单选
    public int minSelectNum = 1; // 多选模式下，最小需要选择的数量
    public String minSelectedTip = null;
    public int maxSelectNum = Integer.MAX_VALUE; // 多选模式下，最多可选择数量
    public String maxSelectedTip = null;

    public ArrayList<String> alreadySelectedAccounts = null; // 已经选择的联系人列表

    /**
     * In SelectorHelper.collectNodeContacts a contact is dropped when any non-null filter among
     * these three returns true.
     */
    public ContactItemFilter itemFilter = null;
    public ContactItemFilter itemSelectedDisabledFilter = null; // 禁用某项联系人
    public ContactItemFilter itemNotSelectDisableFilter = null; // 禁用某项联系人-不选择，仅显示文本

    public boolean showABC = false;

    public String emptyText = ""; // 空

    public boolean isCanAllSelect = true;//是否可选择全部员工
    /** 不可以直接选部门标识 */
    public boolean isCanSelectDepartment = true;
    /** 直接复制通讯录还是复制出整个部门人改成员标志 */
    public boolean isGetDepartment = false;
    /** 既要选人，又要选部门 需要儿给数据，同时包含部门和联系人 */
    public boolean hybridContactAndDepart = false;
    /** 选择联系人时能选择自己 */
    public boolean isSelfSelected = false;

    public boolean isContainDepartmentId = false;

    /** 结束时返回结果 和 数据处理handler */
    public ResultHandler selectorDatasHandler;
    public ScopeIdsType scopeIdsType;
}
