/*
 * Fills a profile card for someone known only by email, taking the address and display alias from
 * the activity's intent instead of a stored contact. The card gets a default head image and an
 * empty detail list, hides the send and center buttons, and shows the send-email button only when
 * logged in.
 */
package im.yixin.b.qiye.module.contact.card;

import android.view.View;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.qiye.R;

public class InvalidateCardFragment extends ProfileCardFragment {

    protected String mAcount;
    protected String mAlias;

    @Override
    protected void initData() {
        mAcount = getActivity().getIntent().getStringExtra(ProfileCardActivity.EXTRA_ID);
        mAlias = getActivity().getIntent().getStringExtra(ProfileCardActivity.EXTRA_ALIAS);
    }

    @Override
    protected void fillData() {
        mHead.setImageResource(R.drawable.default_card_head);
        mTvName.setText(mAlias);
        mTvEmail.setText(mAcount);
        mLists.clear();
        mBtnSend.setVisibility(View.GONE);

        mBtnCenter.setVisibility(View.GONE);

        mBtnSendEmail.setVisibility(AppState.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onIconClicked() {
        ShowHeadImageActivity.start(getActivity(), "drawable://" + R.drawable.default_card_head, false);
    }

    @Override
    protected String getEmail() {
        // Returns just the account when it has no '@', or when the part before the first '@'
        // equals the alias; otherwise builds alias<account>. For example, account "abc@host" with
        // alias "Team" gives "Team<abc@host>".
        if (mAcount.contains("@")) {
            String imgPrefix = mAcount.substring(0, mAcount.indexOf("@"));
            if (imgPrefix.equals(mAlias)) {
                return mAcount;
            } else {
                return mAlias + "<" + mAcount + ">";
            }
        } else {
            return mAcount;
        }
    }
}
