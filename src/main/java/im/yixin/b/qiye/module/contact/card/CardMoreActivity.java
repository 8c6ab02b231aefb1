/*
 * Shows extra settings for one contact's card: a remark name row that opens an editor, and a
 * switch that marks the contact as frequent through a server request. The contact id comes from
 * the start intent, and initDatas resolves it to a SpecialContactEnum entry or, when none matches,
 * to a Contact loaded from ContactsDataCache. fillViews redraws from whichever of the two is set,
 * and runs on create, on every resume and after remote actions. onReceiveRemote reloads the
 * contact on action 2073, and on action 2075 only when the request succeeded, before redrawing.
 */
package im.yixin.b.qiye.module.contact.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;
import im.yixin.qiye.module.me.ProfileEditField;
import im.yixin.b.qiye.module.me.activity.MyInfoEditActivity;
import im.yixin.business.qiye.module.member.SeniorLimitCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.qiye.R;

public class CardMoreActivity extends TActionBarActivity implements View.OnClickListener, SwitchButton.OnChangeListener {

    private static final String EXTRA_ID = "EXTRA_ID";

    private TextView tvRemarkName;

    private SwitchButton switchButton;

    private View remarkNameContent;
    private View mOftenPanel;

    // 联系人UID
    private String contactid;
    private Contact contact;
    /**
     * Set when the id matches a special contact; contact then stays null, because it is only
     * loaded while this is null.
     */
    private SpecialContactEnum specialContactEnum;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, CardMoreActivity.class);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_more);
        initDatas();
        initViews();
        // fillViews runs here and again in onResume, which follows onCreate, so the views are
        // filled twice on first start.
        fillViews();
    }

    private void initDatas() {
        contactid = getIntent().getStringExtra(EXTRA_ID);
        specialContactEnum = SpecialContactEnum.getSpecialContactByGuid(contactid);
        if (specialContactEnum == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(contactid, false);
        }
    }

    private void initViews() {
        remarkNameContent = findViewById(R.id.remark_content);
        remarkNameContent.setOnClickListener(this);
        tvRemarkName = (TextView) findViewById(R.id.nick_name_text);
        switchButton = (SwitchButton) findViewById(R.id.item_switch);
        switchButton.setOnChangedListener(this);
        mOftenPanel = findViewById(R.id.set_often_panel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillViews();
    }

    /**
     * For a special contact, the switch follows SpecialContactHelper.isOften and the remark row is
     * hidden. For a normal contact, the switch is on only when getIsFrequentUser() is 1. With no
     * contact loaded, the method returns early and leaves the views untouched.
     */
    private void fillViews() {
        if (specialContactEnum != null) {
            switchButton.setChecked(SpecialContactHelper.isOften(specialContactEnum));
            remarkNameContent.setVisibility(View.GONE);
        } else {
            if (contact == null) return;
            switchButton.setChecked(contact.getIsFrequentUser() == 1);
            tvRemarkName.setText(contact.getRemarkName());
            remarkNameContent.setVisibility(View.VISIBLE);
        }
        // Special contacts never have contact set, so the frequent panel's visibility is decided
        // only for normal contacts: it is hidden when SeniorLimitCache reports a limit for the
        // guid.
        if (contact == null) {
            return;
        }
        boolean isSeniorLimit = SeniorLimitCache.getInstance().isSeniorLimit(contact.getGuid());
        mOftenPanel.setVisibility(isSeniorLimit ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReceiveRemote(Remote r) {
        switch (r.getAction()) {
            case 2073:
                if (specialContactEnum == null) {
                    contact = ContactsDataCache.getInstance().getContactFromDB(contactid, false);
                }
                fillViews();
                break;
            case 2179:
                fillViews();
                break;
            case 2075:
                // The 2075 payload is cast to SetFrequentUserTrans. A result code of 405 shows its
                // message in a ConfirmDialog, and any other code goes to HttpResHintUtils.
                SetFrequentUserTrans setar = (SetFrequentUserTrans) r.getPayload();
                if (setar.getResCode() == 405) {
                    ConfirmDialog.show(this, setar.getResMsg(), null);
                } else {
                    HttpResHintUtils.showHint(this, setar);
                }
                // Closes the loading dialog opened in OnChanged, whether or not the request
                // succeeded.
                LoadingDialog.dismiss();
                if (setar.isSuccess()) {
                    if (specialContactEnum == null) {
                        contact = ContactsDataCache.getInstance().getContactFromDB(contactid, false);
                    }
                }
                // Runs even on failure: the contact is not reloaded then, so the switch is reset
                // from the stored state.
                fillViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A missing contact ignores the click; the row is hidden for special contacts.
        if (contact == null) {
            return;
        }
        // Passes the current remark name and the contact id to MyInfoEditActivity with the
        // NICK_NAME field id.
        MyInfoEditActivity.start(this, ProfileEditField.NICK_NAME.getId(), contact.getRemarkName(), contactid);
    }

    @Override
    public void OnChanged(View v, boolean checkState) {
        if (specialContactEnum == null && contact == null) {
            return;
        }
        // The loading dialog stays up until the 2075 result arrives in onReceiveRemote.
        LoadingDialog.show(this, "");
        if (specialContactEnum == null) {
            // Sends 1 when the switch is turned on and 2 when it is turned off, keyed by the
            // contact's guid or the special contact's guid.
            FNHttpClient.setFrequentContact(contact.getGuid(), checkState ? 1 : 2);
        } else {
            FNHttpClient.setFrequentContact(specialContactEnum.getGuid(), checkState ? 1 : 2);
        }
    }
}
