/*
 * Shows a profile card for one of the built-in SpecialContactEnum contacts, picked by the EXTRA_ID
 * uid in the host activity's intent. initData resolves the contact, and fillData draws its name,
 * icon, frequent star and a single description row. onClick handles the more button, sending a
 * message, viewing the large icon and toggling frequent. The toggle is optimistic: the star flips
 * at once and a loading dialog shows. Remote 2075 then either redraws the card or restores the
 * star from frequent, and remote 2074 also redraws it.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.os.Bundle;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.CardMoreActivity;
import im.yixin.b.qiye.module.contact.card.ProfileCardFragment;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.card.ViewEntry;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.qiye.R;

/**
 * 特殊类型的名片详情
 */

public class SpecialCardFragment extends ProfileCardFragment{
    /**
     * Set in initData. fillData and onClick dereference it directly, so EXTRA_ID has to match a
     * special contact.
     */
    private SpecialContactEnum specialContact;
    // 高亮标记
    private boolean frequent;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {
        specialContact = SpecialContactEnum.getSpecialContactByUid(getActivity().getIntent().getStringExtra("EXTRA_ID"));
    }

    @Override
    protected void fillData() {
        mTvName.setText(specialContact.getName());
        mHead.setImageResource(specialContact.getBigIcon());

        mBtnSendEmail.setVisibility(View.GONE);
        // The unbraced if guards only the next line. The file assistant keeps the layout's default
        // button text, and every other special contact gets the message label.
        if(specialContact != SpecialContactEnum.FILE_ASSISTANT)
        mBtnSend.setText(AppState.getStringRes(R.string.auto_gen_stringid760));   //发消息

        if (SpecialContactHelper.isOften(specialContact)) {
            btnSetOften.setImageResource(R.drawable.ic_star_pressed);
            // frequent mirrors the star as drawn. onClick reads it to choose the request state and
            // the star to show, and the 2075 failure branch reads it to restore the star.
            frequent = true;
        } else {
            btnSetOften.setImageResource(R.drawable.ic_star_normal);
            frequent = false;
        }

        // Clearing first stops repeated fillData calls (from 2074 and from a successful 2075) from
        // adding the description row again.
        mLists.clear();
        mLists.add(new ViewEntry(AppState.getStringRes(R.string.auto_gen_stringid761), specialContact.getDesc(), 4, 0));  //描述
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void updateData() {

    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2074:
                fillData();
                break;
            case 2075:
                SetFrequentUserTrans trans = (SetFrequentUserTrans) remote.getPayload();
                HttpResHintUtils.showHint(getActivity(), trans);
                // The dialog shown in onClick closes on either outcome. On success the star and
                // frequent get re-rendered through fillData; on failure the star is reset to frequent.
                LoadingDialog.dismiss();
                if (trans.isSuccess()) {
                    SetFrequentUserReqInfo frequentReq = (SetFrequentUserReqInfo) trans.getReqData();
                    // The state sent by onClick picks the toast: 1 was sent when the contact was
                    // not frequent, and any other value when it was.
                    if (frequentReq.getState() == 1) {
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid524));
                    } else {
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid525));
                    }
                    fillData();
                } else {
                    btnSetOften.setImageResource(frequent ? R.drawable.ic_star_pressed : R.drawable.ic_star_normal);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                CardMoreActivity.start(getContext(), specialContact.getGuid());
                break;
            case R.id.btn_send: {           // 发消息按钮点击事件
                String id = specialContact.getUserId();
                // The file assistant opens a session with the current account rather than its own
                // user id.
                if(specialContact == SpecialContactEnum.FILE_ASSISTANT)
                    id = AppState.getAccount();
                SessionLauncher.openSessionRouted(getActivity(),id, getActivity().getIntent().getBooleanExtra("EXTRA_P2P_BACK_HISTORY", false), null);
                break;
            }
            case R.id.btn_set_often: {
                // Only the icon flips here; frequent keeps its old value until fillData runs. So
                // the request sends 2 when the contact is frequent and 1 when it is not.
                btnSetOften.setImageResource(frequent ? R.drawable.ic_star_normal : R.drawable.ic_star_pressed);
                LoadingDialog.show(getContext(),"");
                FNHttpClient.setFrequentContact(specialContact.getGuid(), frequent ? 2 : 1);
                break;
            }
            case R.id.card_head_img: {   // 点击头像图标进入大图模式
                ShowHeadImageActivity.start(getActivity(),"drawable://" + specialContact.getBigIcon(), false);
                break;
            }
        }
    }
}
