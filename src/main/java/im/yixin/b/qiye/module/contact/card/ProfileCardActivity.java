/*
 * Opens a contact's profile card in one activity that picks a card fragment from the start intent.
 * The start helpers write EXTRA_TYPE plus an id, an alias or a business contact into the intent,
 * and onCreate reads them back. Business contacts get BizCardFragment. For ids, it chooses a
 * special-contact card, the user's own card, a regular profile card, or an InvalidateCardFragment
 * for email-only contacts. It also fetches visible-permission data when no time tag is stored and
 * none is cached.
 */
package im.yixin.b.qiye.module.contact.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.me.fragment.MyCardFragment;
import im.yixin.b.qiye.module.me.fragment.SpecialCardFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

/**
 * 联系人名片页面
 */
public class ProfileCardActivity extends TActionBarActivity {

    public static final int TYPE_PROFILE_CONTACT = 1;
    public static final int TYPE_BIZ_CONTACT = 2;
    public static final int TYPE_EMAIL_CONTACT = 3;

    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_ALIAS = "EXTRA_ALIAS";
    public static final String EXTRA_IS_USERID = "EXTRA_IS_USERID";
    public static final String EXTRA_P2P_BACK_HISTORY = "EXTRA_P2P_BACK_HISTORY";
    public static final String EXTRA_BIZ_CONTACT = "EXTRA_BIZ_CONTACT";

    public static void start(Context context, String userId) {
        // By default, the id is treated as a user id and EXTRA_P2P_BACK_HISTORY is false.
        start(context, userId, true, false);
    }

    public static void start(Context context, String userId, boolean isUserId) {
        start(context, userId, isUserId, false);
    }

    public static void startFromEmail(Context context, String email, String alias) {
        // An email that matches a cached contact opens that contact's normal profile card by user
        // id; only unknown emails fall through to the email-type card that carries the alias.
        Contact contact = ContactsDataCache.getInstance().getContactByEmail(email);
        if (contact != null) {
            start(context, contact.getUserId());
        } else {
            Intent intent = new Intent(context, ProfileCardActivity.class);
            intent.putExtra(EXTRA_TYPE, TYPE_EMAIL_CONTACT);
            intent.putExtra(EXTRA_ID, email);
            intent.putExtra(EXTRA_ALIAS, alias);
            context.startActivity(intent);
        }
    }

    /**
     * 商务联系人名片 (read by BizCardFragment from EXTRA_BIZ_CONTACT)
     */
    public static void start(Context context, BizContact contact) {
        Intent intent = new Intent(context, ProfileCardActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_BIZ_CONTACT);
        intent.putExtra(EXTRA_BIZ_CONTACT, contact);
        context.startActivity(intent);
    }

    /**
     * Every profile-type start goes through this method; popHistory is only written to the intent
     * here.
     */
    public static void start(Context context, String id, boolean isUserId, boolean popHistory) {
        Intent intent = new Intent(context, ProfileCardActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_PROFILE_CONTACT);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_IS_USERID, isUserId);
        intent.putExtra(EXTRA_P2P_BACK_HISTORY, popHistory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AccountPrefs.getUpdateVisibleTimetag() == 0 && VisiblePermissionHelper.visibleInfo == null) {
            FNHttpClient.getVisiblePermission();
        }

        setContentView(R.layout.activity_common_fragment_container);
        String id = getIntent().getStringExtra(EXTRA_ID);
        boolean isUid = getIntent().getBooleanExtra(EXTRA_IS_USERID, false);

        // Colours the action bar before any fragment is added.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#394052")));

        // A missing type counts as a profile contact. The business case returns before the id
        // checks because its intent carries no id.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PROFILE_CONTACT);
        if (type == TYPE_BIZ_CONTACT) {
            addFragment(new BizCardFragment());
            return;
        }
        ProfileCardFragment cardFragment = null;
        // The special-contact and own-card checks apply only when the id is a user id. Email
        // starts never set EXTRA_IS_USERID, so it reads false and they skip to the type check. A
        // user id equal to AppState.getAccount() shows MyCardFragment.
        if (isUid && SpecialContactEnum.getSpecialContactByUid(id) != null) {
            cardFragment = new SpecialCardFragment();
        } else if (isUid && AppState.getAccount().equals(id)) {
            cardFragment = new MyCardFragment();
        } else {
            if (type == TYPE_PROFILE_CONTACT)
                cardFragment = new ProfileCardFragment();
            else if (type == TYPE_EMAIL_CONTACT) {
                cardFragment = new InvalidateCardFragment();
            }
        }

        addFragment(cardFragment);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
