/*
 * Renders a logo-only message item. bindBody hides both portraits, the nickname and the time,
 * removes the bubble background and pushes the content left off its bubble. It dims the logo to
 * 20% opacity in boss mode, and long-press is blocked.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

public class AppAideHeadLogoViewHolder extends MessageItemBase {
    private View logoView;
    private boolean alphaEnabled;

    public AppAideHeadLogoViewHolder() {
        // Read once per instance, so a later change of boss mode only affects holders created
        // after it.
        this.alphaEnabled = AccountPrefs.isBossMode();
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_appaide_head_logo;
    }

    @Override
    protected void initBodyViews() {
        logoView = findChildView(R.id.logo_image);
    }

    @Override
    protected void bindBody() {
        leftPortrait.setVisibility(View.GONE);
        rightPortrait.setVisibility(View.GONE);
        nicknameText.setVisibility(View.GONE);
        contentContainer.setBackgroundResource(0);
        sendAckIfNeeded();
        timeText.setVisibility(View.GONE);
        if (alphaEnabled) {
            logoView.setAlpha(0.2f);
        }
    }

    private void sendAckIfNeeded() {
        //将内容面板向左偏移，让气泡出屏幕，从而去掉气泡露出来
        contentContainer.setPadding(-contentContainer.getLeft() - DensityUtils.dpToPx(18.0F), 0, 0, 0);
    }

    @Override
    protected boolean isLongClickBlocked() {
        return true;
    }
}
