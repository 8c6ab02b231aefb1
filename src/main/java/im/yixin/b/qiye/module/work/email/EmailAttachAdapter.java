/*
 * Supplies list rows for email attachment items through BaseListAdapter, with AttachItem tagging
 * each entry as either an existing attachment (EMAIL, with a URL) or the add slot (ADD). The
 * adapter keeps an AddAttachmentCallback that holders can fetch with getCallback. It also keeps an
 * optional holder event listener, which getView pushes into each row's holder every time a row is
 * produced.
 */
package im.yixin.b.qiye.module.work.email;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailAttachViewHolder;

import java.util.List;

public class EmailAttachAdapter extends BaseListAdapter {
    public enum AttachItemTag {
        EMAIL, ADD
    }

    public static class AttachItem {
        private AttachItemTag tag;
        private String url;

        public AttachItem(AttachItemTag tag, String url) {
            this.tag = tag;
            this.url = url;
        }

        public AttachItemTag getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }
    }

    public interface AddAttachmentCallback {
        void onAddAttachment();
    }

    private AddAttachmentCallback callback;

    private InlineEmailAttachViewHolder.HolderEventListener listener;

    public AddAttachmentCallback getCallback() {
        return callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView2 = super.getView(position, convertView, parent);
        if (listener != null) {
            InlineEmailAttachViewHolder vh = (InlineEmailAttachViewHolder) convertView2.getTag();
            vh.setListener(listener);
        }
        return convertView2;
    }

    public EmailAttachAdapter(Context context, List data, ViewHolderProvider viewHolderProvider, AddAttachmentCallback callback) {
        super(context, data, viewHolderProvider);
        this.callback = callback;
    }

    public void setHolderEventListener(InlineEmailAttachViewHolder.HolderEventListener listener) {
        this.listener = listener;
    }
}
