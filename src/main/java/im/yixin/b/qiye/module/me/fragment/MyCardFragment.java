/*
 * Customizes the inherited profile card for the user's own card. It paints the action bar and top
 * background green and labels the edit button. It hides the set-often button and the button
 * container. Right-button taps open MyCardInfoActivity.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardFragment;
import im.yixin.b.qiye.module.me.activity.MyCardInfoActivity;
import im.yixin.qiye.R;

public class MyCardFragment extends ProfileCardFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AppState.getContext(), R.color.main_green)));
        mTopBg.setBackgroundResource(R.color.main_green);
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        btnEdit.setText(getString(R.string.edit));
    }

    @Override
    protected void fillData() {
        super.fillData();
        btnSetOften.setVisibility(View.GONE);
        mBtnContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the right_btn click is taken over; every other click keeps the parent's handling.
        if (v.getId() == R.id.right_btn) {
            MyCardInfoActivity.start(getContext());
        } else {
            super.onClick(v);
        }
    }

    // 个人名片页不显示标题
    @Override
    protected String getTitleString() {
        return  "";
    }

}
