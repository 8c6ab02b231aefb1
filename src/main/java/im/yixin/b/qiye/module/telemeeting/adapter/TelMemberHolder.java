/*
 * Binds one cell of the conference member grid. refresh casts the item to TelContact and resets
 * the head view. A member id of 0 then draws the add cell; otherwise the member's state selects
 * one of six layouts for the top label drawn over the cell. The add cell asks the holder's adapter
 * for its item count. Member names come from getName, which substitutes the me_administrator
 * string for the signed-in account.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

public class TelMemberHolder extends BaseViewHolder {

    private TelContact memberItem;

    private TextView mName;
    private HeadImageView mHeadView;
    private TextView mTopView;

    @Override
    protected void inflate() {
        mHeadView = (HeadImageView)view.findViewById(R.id.tel_member_head);
        mTopView = (TextView)view.findViewById(R.id.tel_member_top);
        mName = (TextView)view.findViewById(R.id.tel_member_name);
    }

    @Override
    protected void refresh(Object item) {
        memberItem = (TelContact)item;
        // The reset runs before any branch so a recycled cell does not keep the previous member's
        // head image.
        mHeadView.reset();

        // A member id of 0 marks the add cell whatever its state.
        if(memberItem.getMemberId()==0){
            showAdd();
        }else{
            // States -2, 0, 1, 2, 3 and 4 each pick a layout. Any other value changes nothing in
            // the cell apart from the head reset above.
            switch (memberItem.getState()){
                case -2:
                    showInvalidView();
                    break;
                case 0:
                    showRingingView();
                    break;
                case 1:
                    showLinkedView();
                    break;
                case 2:
                    showHandOffView();
                    break;
                case 3:
                    showFailView();
                    break;
                case 4:
                    showSilenceView();
                    break;
                default:break;
            }

        }
    }

    private void showAdd() {
        mName.setText(R.string.create_normal_team);
        mTopView.setVisibility(View.GONE);
        // When the adapter holds exactly 201 items the add button uses the tel_member_add_dis
        // background; otherwise it uses tel_member_add.
        if(getAdapter().getCount() == 201){
            mHeadView.setBackgroundResource(R.drawable.tel_member_add_dis);
        }else{
            mHeadView.setBackgroundResource(R.drawable.tel_member_add);
        }
    }

    private void showRingingView() {
        mName.setText(getName());
        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        // mutate gives this label its own copy of the drawable state. Recoloring it therefore does
        // not change the badge colour in other cells that use the same tel_contact_top resource.
        GradientDrawable mDrawable = (GradientDrawable) mTopView.getBackground().mutate();
        mDrawable.setColor(context.getResources().getColor(R.color.color_ffb618));
        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText(R.string.calling);
    }

    /**
     * The connected state hides the badge. It shows the avatar for a non-zero uid, or the default
     * head for uid 0.
     */
    private void showLinkedView() {
        mName.setText(getName());
        mTopView.setVisibility(View.GONE);
        if(memberItem.getUid()!=0){
            mHeadView.loadAvatar(memberItem.getUid()+"");
        }else{
            mHeadView.setImageResource(R.drawable.default_card_head);
        }
    }

    private void showHandOffView() {
        mName.setText(getName());
        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        GradientDrawable mDrawable = (GradientDrawable) mTopView.getBackground().mutate();
        mDrawable.setColor(context.getResources().getColor(R.color.color_grey_999999));
        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText(R.string.hangup);
    }

    private void showFailView() {
        mName.setText(getName());
        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        GradientDrawable mDrawable = (GradientDrawable) mTopView.getBackground().mutate();
        mDrawable.setColor(context.getResources().getColor(R.color.color_ff5151));
        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText(R.string.failed);
    }

    private void showSilenceView() {
        mName.setText(getName());
        // Here the avatar is loaded from the uid string in every case. The badge shows the
        // tel_now_silence image and its text is cleared.
        mHeadView.loadAvatar(memberItem.getUid()+"");
        mTopView.setVisibility(View.VISIBLE);
        mTopView.setBackgroundResource(R.drawable.tel_now_silence);
        mTopView.setText(null);
    }

    private void showInvalidView() {
        mName.setText(getName());
        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        GradientDrawable mDrawable = (GradientDrawable) mTopView.getBackground().mutate();
        mDrawable.setColor(context.getResources().getColor(R.color.color_grey_999999));
        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText(R.string.invalidate);
    }

    private String getName(){
        // Compares the account string with the uid written in decimal. A match shows the
        // me_administrator string in place of the member's name.
        if(AppState.getAccount().equals(memberItem.getUid()+"")){
            return AppState.getStringRes(R.string.me_administrator);
        }else{
            return memberItem.getName();
        }
    }


    @Override
    protected int getResId() {
        return R.layout.tel_menber_item;
    }
}
