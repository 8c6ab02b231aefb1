/*
 * Binds an EmailAttachAdapter.AttachItem to one tile. An ADD-tagged item shows the add drawable,
 * hides delete, and sends a tile tap to the adapter callback's onAddAttachment. Any other item
 * loads the local file at getUrl with Glide, shows delete, and hands delete taps to the
 * HolderEventListener with the holder's position. Because holders are reused, each branch resets
 * the visibility and click handling that the other branch may have set.
 */
package im.yixin.b.qiye.module.work.email.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.work.email.EmailAttachAdapter;
import im.yixin.qiye.R;

import java.io.File;

/**
 * A tile of the mail's picture attachments: the picture with a delete button, or the tile that
 * adds one.
 */
public class InlineEmailAttachViewHolder extends BaseViewHolder {

    /**
     * Supplied through setListener by the owner; without one, delete taps do nothing.
     */
    public interface HolderEventListener {
        void onDelete(int position);
    }

    private ImageView image;
    private View delete;
    private HolderEventListener listener;

    public void setListener(HolderEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getResId() {
        return R.layout.item_inline_email_attach;
    }

    @Override
    protected void inflate() {
        image = findView(R.id.inline_email_attach_image);
        delete = findView(R.id.inline_email_attach_delete);
    }

    @Override
    protected void refresh(Object item) {
        EmailAttachAdapter.AttachItem attachItem = (EmailAttachAdapter.AttachItem) item;
        // Only the ADD tag takes this branch; every other tag is treated as a picture tile.
        if (attachItem.getTag() == EmailAttachAdapter.AttachItemTag.ADD) {
            delete.setVisibility(View.GONE);
            image.setImageResource(R.drawable.inline_email_attach_add);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's adapter is assumed to be an EmailAttachAdapter. A tap does
                    // nothing while its callback is unset.
                    EmailAttachAdapter attachAdapter = (EmailAttachAdapter) adapter;
                    if (attachAdapter.getCallback() != null) {
                        attachAdapter.getCallback().onAddAttachment();
                    }
                }
            });
        } else {
            delete.setVisibility(View.VISIBLE);
            // getUrl holds a local file path for picture tiles, which is why it is wrapped in a
            // File.
            Glide.with(context).load(new File(attachItem.getUrl())).into(image);
            // The tile itself is left to the grid's item click (preview).
            view.setOnClickListener(null);
            // setOnClickListener marks a view clickable even when given null, so clickability is
            // reset by hand. This undoes the ADD branch's setup if this recycled view last showed
            // the add tile.
            view.setClickable(false);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the holder's position field at tap time, so the listener
                        // receives whichever item this view currently shows.
                        listener.onDelete(position);
                    }
                }
            });
        }
    }
}
