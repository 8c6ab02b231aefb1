/*
 * Renders a chat row that shows only a logo image, with no avatar, nickname, time or bubble
 * background. bindBody runs after the base class has laid out the row, so it hides those shared
 * views again. It then picks the logo by whether the session id is a special contact uid. Long
 * clicks are blocked so no message menu opens.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.View;
import android.widget.ImageView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;

public class BizNewsLogoItem extends MessageItemBase {

    private ImageView logoImage;

    /**
     * Read once when the holder is constructed, not on each bind, so a recycled row keeps the
     * value it was created with.
     */
    private boolean logoDimmed = AccountPrefs.isBossMode();

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_biz_news_logo;
    }

    @Override
    protected void initBodyViews() {
        logoImage = (ImageView) findChildView(R.id.logo_image);
    }

    @Override
    protected void bindBody() {
        leftPortrait.setVisibility(View.GONE);
        rightPortrait.setVisibility(View.GONE);
        nicknameText.setVisibility(View.GONE);
        // A resource id of 0 removes the bubble background that updateBodyLayout set for the
        // message direction.
        contentContainer.setBackgroundResource(0);
        adjustContentPadding();
        this.timeText.setVisibility(View.GONE);

        if (SpecialContactMessageFetcher.isSpecialUid(message.getSessionId())) {
            logoImage.setImageResource(R.drawable.ic_session_hint_logo);
        } else {
            logoImage.setImageResource(R.drawable.biz_news_logo);
        }

        // The alpha is never reset to 1 here, so a dimmed holder stays dimmed across rebinds.
        if (logoDimmed) {
            logoImage.setAlpha(0.2f);
        }
    }

    /**
     * Moves the content left by its own current left offset plus 18dp. For example, a left of 30px
     * and 18dp at density 2 (36px) give a left padding of -66px.
     */
    private void adjustContentPadding() {
        contentContainer.setPadding(-contentContainer.getLeft() - DensityUtils.dpToPx(18), 0, 0, 0);
    }

    @Override
    protected boolean isLongClickBlocked() {
        return true;
    }
}
