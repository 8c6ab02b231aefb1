package im.yixin.qiye.module.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import im.yixin.b.qiye.module.session.plusmenu.SessionAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Per-session options of the chat screen, passed to it as the "customization" extra: the
 * chat background, extra plus-menu actions, the action bar buttons and whether stickers show.
 */
public class Customization implements Serializable {

    /**
     * Chat background: an uri (file or android.resource) or, when null, a colour.
     */
    public String backgroundUri;
    public int backgroundColor;

    /**
     * Whether the emoticon panel offers stickers.
     */
    public boolean withSticker;

    /**
     * Extra actions of the plus menu, after the built-in ones.
     */
    public ArrayList<SessionAction> actions;

    /**
     * Buttons shown on the right of the action bar.
     */
    public ArrayList<CustomButton> buttons;

    /**
     * Results of activities started from the chat screen that the screen itself does not take.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The attachment a picked sticker is sent as; sessions without stickers have none.
     */
    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }

    /**
     * An action bar button: its icon and what a tap does for the session account.
     */
    public static abstract class CustomButton implements Serializable {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
