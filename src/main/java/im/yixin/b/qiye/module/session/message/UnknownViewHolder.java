/*
 * Fallback item for messages with no other holder: it inflates a fixed layout, binds nothing and
 * uses the file-transport drawable as the outgoing background.
 */
package im.yixin.b.qiye.module.session.message;

import im.yixin.qiye.R;

public class UnknownViewHolder extends MessageItemBase {

    @Override
    protected void initBodyViews() {

    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected void bindBody() {

    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }
}
