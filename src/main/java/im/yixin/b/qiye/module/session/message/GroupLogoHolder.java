/*
 * Shows a group logo row with the usual message chrome stripped: portraits, nickname, time and
 * bubble background are hidden, and the content is pulled left. In boss mode the logo is dimmed.
 * Long clicks are blocked and the header is hidden.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

public class GroupLogoHolder extends MessageItemBase {

    private View logoView;

    /**
     * Read once from AccountPrefs when the holder is created, so a later change of boss mode only
     * affects holders created afterwards.
     */
    private boolean bossMode = AccountPrefs.isBossMode();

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
        adjustContentPadding();
        timeText.setVisibility(View.GONE);

        if (bossMode) {
            // Alpha 0.2 leaves the logo at one fifth opacity.
            logoView.setAlpha(0.2f);
        }
    }

    /**
     * The left padding is the negative of the container's current left position minus 18dp, e.g. a
     * container at left 40px where 18dp is 36px gets padding -76. getLeft reads 0 until the view
     * has been laid out.
     */
    private void adjustContentPadding() {
        contentContainer.setPadding(
                -contentContainer.getLeft() - DensityUtils.dipToPx(18.0F), 0, 0, 0);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_group_logo;
    }

    @Override
    protected boolean isLongClickBlocked() {
        return true;
    }

    @Override
    protected boolean isHeaderHidden() {
        return true;
    }
}
