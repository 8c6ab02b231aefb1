/*
 * Shows a business contact's card. initData reads the BizContact passed in the activity intent,
 * and fillData copies its name, mail and icon into the inherited views and turns its grouped
 * key/value data into list rows. The send button is hidden, email taps copy the address to the
 * clipboard, and icon taps open the head image viewer.
 */
package im.yixin.b.qiye.module.contact.card;

import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ClipboardHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 商务联系人名片
 *
 */
public class BizCardFragment extends BaseCardFragment {

    private BizContact contact;

    @Override
    protected void initData() {
        // fillData reads this field without a null check, so the extra has to be present when the
        // card is filled.
        contact = (BizContact) getActivity().getIntent().getSerializableExtra("EXTRA_BIZ_CONTACT");
    }

    @Override
    protected void fillData() {
        mTvName.setText(contact.getName());
        mTvEmail.setText(contact.getMail());
        ImageLoader.getInstance().displayImage(contact.getIcon(), mHead);
        mBtnSend.setVisibility(View.GONE);

        mLists.clear();
        List<List<HashMap<String, String>>> data = contact.getData();
        if (data != null) {
            for (List<HashMap<String, String>> hashMapList : data){
                // A type-0 separator row is added only when rows already exist, so none comes
                // before the first rows.
                if (mLists.size() != 0) {
                    mLists.add(new ViewEntry(0, null, null));
                }

                for (HashMap<String, String> hashMap : hashMapList) {
                    Set<String> keys = hashMap.keySet();
                    // HashMap key order is unspecified, so the rows within one group need not
                    // follow insertion order.
                    for (String key : keys){
                        mLists.add(new ViewEntry(1, key, hashMap.get(key)));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReceiveRemote(Remote resp) {

    }

    @Override
    protected void onEmailClicked() {
        if (contact == null || TextUtils.isEmpty(contact.getMail())) {
            return;
        }
        ClipboardHelper.copy(getActivity(), contact.getMail());
        ToastUtils.showToast(getContext(), getString(R.string.profile_card_copy_email));
    }

    @Override
    protected void onIconClicked() {
        if (contact == null || TextUtils.isEmpty(contact.getIcon())) {
            return;
        }
        ShowHeadImageActivity.start(getActivity(), contact.getIcon(), false);
    }

    @Override
    protected void onSendBtnClick() {

    }
}
