/*
 * Rewrites a chat message's action-sheet list in place so that it keeps only the actions allowed
 * for that kind of message, in a fixed order. Each public builder takes the caller's list of
 * label-and-listener pairs and indexes it by label through buildPairMap. It then picks an ordered
 * label array from the message type or attachment and passes both to applyMenuItems, which clears
 * the list and re-adds the matching pairs. The five builders differ only in which labels each
 * branch allows: buildArrayMenu reads the shared static arrays, while the others build their
 * arrays on every call. Labels are matched by exact string equality, so the caller's labels must
 * be the same resolved resource strings.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.util.Pair;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every method is static, and the only shared data are the label arrays
 * below, which buildArrayMenu reads.
 */
public final class MessageMenuBuilder {


    /**
     * Label order for text messages in buildArrayMenu. Like every static array here, its strings
     * are resolved through AppState.getStringRes once, when the class is initialized, not on each
     * call. The same order appears inline in buildCompactMenu's text branch.
     */
    public static String[] textMenuItems = new String[]{AppState.getStringRes(R.string
            .auto_gen_stringid297), AppState.getStringRes(R.string
            .feedback), AppState.getStringRes(R.string
            .copy_has_blank), AppState.getStringRes(R.string
            .forward), AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
            .revoke), AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
            .group_more)};

    /**
     * Used by buildArrayMenu for both file and image messages. A file message's list becomes, for
     * example, forward, favor, save_to_cloud_disk, group_more, revoke, delete_has_blank, and any
     * other action the caller supplied is dropped.
     */
    public static String[] fileMenuItems = new String[]{AppState.getStringRes(R.string
            .forward), AppState.getStringRes(R.string
            .favor), AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
            .group_more), AppState.getStringRes(R.string
            .revoke), AppState.getStringRes(R.string.delete_has_blank)};

    /**
     * Order for media attachments in buildArrayMenu: forward, favor, revoke, delete, then
     * group_more last, unlike the file order, where group_more comes before revoke.
     */
    public static String[] revocableMenuItems = new String[]{AppState.getStringRes(R.string
            .forward),
            AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string.revoke),
            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)};

    /**
     * Order for location attachments in buildArrayMenu. It has no favor or copy entry, so those
     * actions are removed from such a message's list even when the caller supplied them.
     */
    public static String[] forwardRevokeMenuItems = new String[]{AppState.getStringRes(R.string.forward),
            AppState.getStringRes(R.string.revoke),
            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
            .group_more)};

    /**
     * Order for tip attachments in buildArrayMenu. It begins with add_to_emoji, which
     * buildCompactMenu's tip branch lacks; this is the only branch where those two methods produce
     * different orders.
     */
    public static String[] emojiMenuItems = new String[]{AppState.getStringRes(R.string
            .add_to_emoji), AppState
            .getStringRes(R.string.forward), AppState.getStringRes(R.string.revoke),
            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
            .group_more)};

    /**
     * Order for audio messages in buildArrayMenu, with the two playback toggles and trans_text
     * after the auto_gen_stringid297 entry. It has no forward entry, so a forward action in the
     * caller's list is dropped for audio.
     */
    public static String[] audioMenuItems = new String[]{AppState.getStringRes(R.string.auto_gen_stringid297),
            AppState.getStringRes
                    (R.string.toggle_audio_speaker), AppState.getStringRes(R.string
            .toggle_audio_ear), AppState.getStringRes(R.string
            .trans_text),
            AppState.getStringRes(R.string.favor),
            AppState.getStringRes(R.string.revoke), AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
            .group_more)};

    /**
     * Order for video messages and pack attachments in buildArrayMenu. Resend comes first, so when
     * the caller supplied a resend action it heads the menu.
     */
    public static String[] resendMenuItems = new String[]{AppState
            .getStringRes(R.string
                    .resend), AppState.getStringRes(R.string.forward), AppState.getStringRes(R.string
            .favor), AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
            .group_more), AppState.getStringRes(R.string.revoke),
        AppState.getStringRes(R.string.delete_has_blank)};

    /**
     * Order for folder attachments in buildArrayMenu; it is the only static array that contains
     * urge, placed second after forward.
     */
    public static String[] urgeMenuItems = new String[]{AppState.getStringRes(R.string
            .forward), AppState.getStringRes(R.string.urge),
            AppState.getStringRes(R.string
            .favor), AppState.getStringRes(R.string.group_more), AppState.getStringRes(R.string.revoke),
            AppState.getStringRes(R.string.delete_has_blank)};

    /**
     * Full variant: like buildCompactMenu, but without the feedback entry and with urge added
     * after forward (or after trans_text for audio) in the text, file, audio, image, media, folder
     * and cloud file branches. The video, pack, location and tip branches get no urge.
     */
    public static void buildFullMenu(final List<Pair<String, ActionSheetDialog.ActionItemListener>> menuList,
                                     final
                                     IMMessage imMessage) {
        // Both arguments must be non-null; on null nothing is changed. The list is also left
        // untouched when no branch below matches the message, although the map is still built.
        if (menuList == null || imMessage == null) {
            return;
        }
        // The map must be built before applyMenuItems clears the list, because once the list is
        // emptied the map is the only remaining reference to the caller's pairs.
        HashMap<String,
                Pair<String, ActionSheetDialog.ActionItemListener>> itemMap = buildPairMap(menuList);
        // Branches are tested in order and only the first match applies. Message type checks come
        // first, then the attachment predicates, so a text message is never checked for an
        // attachment kind.
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            // Example: a caller list [delete_has_blank, forward, feedback] for a text message
            // becomes [forward, delete_has_blank]. Feedback is not in this array, so it is
            // dropped, and labels the caller lacks, such as urge, are skipped.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string.auto_gen_stringid297),
                    AppState.getStringRes
                            (R.string.copy_has_blank),AppState.getStringRes(R.string.forward),
                    AppState.getStringRes(R.string.urge),
                    AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            // In this method the file, image and cloud file branches all use one identical order,
            // with urge right after forward.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.urge),
                    AppState.getStringRes(R.string
                    .favor), AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.revoke), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.auto_gen_stringid297),
                            AppState.getStringRes(R.string.toggle_audio_speaker),
                            AppState.getStringRes(R.string.toggle_audio_ear),
                            AppState.getStringRes(R.string.trans_text), AppState.getStringRes(R.string
                    .urge),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.revoke),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.urge),
                    AppState.getStringRes(R.string
                    .favor),
                    AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more),
                    AppState.getStringRes(R.string.revoke), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.video
                || MessageHelper.isPackAttachment(imMessage.getAttachment())) {
            // Video type and pack attachments share one branch. Because it is checked before the
            // media test, a video whose attachment also satisfies isMediaAttachment still gets
            // this resend-first order.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .resend), AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .save_to_cloud_disk), AppState.getStringRes(R.string.group_more), AppState.getStringRes(R.string
                    .revoke),
                    AppState.getStringRes(R.string.delete_has_blank)});
        } else if (MessageHelper.isMediaAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward),
                    AppState.getStringRes(R.string.urge), AppState.getStringRes(R.string
                    .favor), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (MessageHelper.isLocationAttachment(imMessage.getAttachment())) {
            // Location and tip attachments get the same four entries in this method, with no favor
            // or urge.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                            .forward), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (MessageHelper.isTipAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                            .forward), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (MessageHelper.isFolderAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.urge),
                    AppState.getStringRes(R.string
                    .favor), AppState.getStringRes(R.string.group_more), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank)});
        } else if (MessageHelper.isCloudFileAttachment(imMessage.getAttachment())) {
            // Same content and order as this method's image branch.
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.urge),
                            AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank)});
        }

    }

    /**
     * Reduced variant: none of its branches names revoke, urge or feedback, so whenever a branch
     * matches, those actions are removed. Otherwise its orders match buildCompactMenu's, except
     * that tip attachments gain add_to_emoji.
     */
    public static void buildReducedMenu(final List<Pair<String, ActionSheetDialog.ActionItemListener>> menuList, final
    IMMessage
            imMessage) {
        if (menuList == null || imMessage == null) {
            return;
        }
        // Built once per call. If the caller's list holds two pairs with the same label, the later
        // one overwrites the earlier in the map, so only the later one can survive.
        HashMap<String,
                Pair<String, ActionSheetDialog.ActionItemListener>> itemMap = buildPairMap(menuList);
        // Example: a caller list [forward, revoke, copy_has_blank] for a text message ends as
        // [copy_has_blank, forward]; revoke is dropped because no array in this method names it.
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string.auto_gen_stringid297),
                    AppState.getStringRes
                            (R.string.copy_has_blank), AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor),
                    AppState
                            .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            // Audio keeps its playback toggles and trans_text, but, as in every builder here, its
            // order has no forward entry.
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.auto_gen_stringid297),
                             AppState.getStringRes(R.string.toggle_audio_speaker),
                            AppState.getStringRes(R.string.toggle_audio_ear),
                            AppState.getStringRes(R.string.trans_text),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward),
                    AppState.getStringRes(R.string.favor),
                    AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.video
                || MessageHelper.isPackAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                    AppState.getStringRes(R.string.resend),
                    AppState.getStringRes(R.string.forward),
                    AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.delete_has_blank)});
        } else if (MessageHelper.isMediaAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (MessageHelper.isLocationAttachment(imMessage.getAttachment())) {
            // Location keeps only forward, delete and group_more. This is one of the two
            // three-item orders in the class; the other is buildCommonMenu's location branch.
            applyMenuItems(menuList, itemMap,  new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (MessageHelper.isTipAttachment(imMessage.getAttachment())) {
            // Tip attachments here lead with add_to_emoji, whereas buildFullMenu and
            // buildCompactMenu leave it out for tips.
            applyMenuItems(menuList, itemMap,  new String[]{
                            AppState.getStringRes(R.string.add_to_emoji), AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (MessageHelper.isFolderAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.group_more), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (MessageHelper.isCloudFileAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap,  new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.delete_has_blank)});
        }

    }

    /**
     * Compact variant: the text branch adds feedback, every branch keeps revoke, and urge appears
     * only for folder attachments. buildArrayMenu yields the same orders from the static arrays,
     * except for tip attachments.
     */
    public static void buildCompactMenu(final List<Pair<String, ActionSheetDialog.ActionItemListener>>
                                                menuList, final IMMessage
            imMessage) {
        if (menuList == null || imMessage == null) {
            return;
        }
        HashMap<String,
                Pair<String, ActionSheetDialog.ActionItemListener>> itemMap = buildPairMap(menuList);
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            // Same order as textMenuItems, but resolved again on each call instead of once at
            // class initialization.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string.auto_gen_stringid297),
                    AppState.getStringRes
                            (R.string.feedback), AppState.getStringRes(R.string
                    .copy_has_blank), AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor),
                    AppState
                            .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string
                    .revoke),
                    AppState.getStringRes(R.string.delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.auto_gen_stringid297),
                            AppState.getStringRes(R.string.toggle_audio_speaker),
                            AppState.getStringRes(R.string.toggle_audio_ear),
                            AppState.getStringRes(R.string.trans_text),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.revoke),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            applyMenuItems(menuList, itemMap, new String[]{AppState
                    .getStringRes(R.string
                            .forward), AppState
                    .getStringRes(R.string.favor),
                    AppState
                            .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more),
                    AppState.getStringRes(R.string.revoke), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.video
                || MessageHelper.isPackAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap,  new String[]{
                            AppState.getStringRes(R.string.resend),
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor), AppState
                    .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank)});
        } else if (MessageHelper.isMediaAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                            .forward),
                    AppState.getStringRes(R.string.favor),
                    AppState.getStringRes(R.string.revoke), AppState.getStringRes(R.string.delete_has_blank),
                    AppState.getStringRes(R.string.group_more)});
        } else if (MessageHelper.isLocationAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                            .forward), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (MessageHelper.isTipAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                            .forward), AppState.getStringRes(R.string.revoke),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (MessageHelper.isFolderAttachment(imMessage.getAttachment())) {
            // The only branch in this method that names urge.
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.urge),
                            AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .group_more),
                    AppState.getStringRes(R.string.revoke), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (MessageHelper.isCloudFileAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor),
                    AppState
                            .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string
                    .revoke), AppState.getStringRes(R.string
                    .delete_has_blank)});
        }

    }

    /**
     * Common variant: identical to buildReducedMenu branch for branch, except that text messages
     * also keep feedback, placed after the auto_gen_stringid297 entry. None of its branches allows
     * revoke or urge.
     */
    public static void buildCommonMenu(final List<Pair<String, ActionSheetDialog.ActionItemListener>> menuList,
                                       final
                                       IMMessage
                                               imMessage) {
        if (menuList == null || imMessage == null) {
            return;
        }
        HashMap<String,
                Pair<String, ActionSheetDialog.ActionItemListener>> itemMap = buildPairMap(menuList);
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            // Example: a caller list [favor, feedback, revoke] for a text message becomes
            // [feedback, favor]; revoke is removed because it is not in the array.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string.auto_gen_stringid297),
                    AppState.getStringRes(R.string
                            .feedback), AppState.getStringRes(R.string
                    .copy_has_blank),
                    AppState.getStringRes(R.string.forward),
                    AppState.getStringRes(R.string.favor),
                    AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string.delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.auto_gen_stringid297),
                            AppState.getStringRes(R.string.toggle_audio_speaker),
                            AppState.getStringRes(R.string.toggle_audio_ear),
                            AppState.getStringRes(R.string.trans_text),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.delete_has_blank),
                            AppState.getStringRes(R.string.group_more)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                            .forward),
                    AppState.getStringRes(R.string.favor),
                    AppState.getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more),
                    AppState.getStringRes(R.string.delete_has_blank)});
        } else if (imMessage.getMsgType() == MsgTypeEnum.video
                || MessageHelper.isPackAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.resend),
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor), AppState.getStringRes(R.string
                    .save_to_cloud_disk),
                    AppState.getStringRes(R.string.group_more), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (MessageHelper.isMediaAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (MessageHelper.isLocationAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (MessageHelper.isTipAttachment(imMessage.getAttachment())) {
            // Same tip order as buildReducedMenu, starting with add_to_emoji.
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.add_to_emoji), AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string
                    .group_more)});
        } else if (MessageHelper.isFolderAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, new String[]{
                            AppState.getStringRes(R.string.forward),
                            AppState.getStringRes(R.string.favor),
                            AppState.getStringRes(R.string.group_more), AppState.getStringRes(R.string
                    .delete_has_blank)});
        } else if (MessageHelper.isCloudFileAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap,  new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor),
                    AppState
                            .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more), AppState.getStringRes(R.string
                    .delete_has_blank)});
        }

    }

    /**
     * Array variant: selects one of the shared static arrays per branch instead of building arrays
     * inline, so its labels are the ones resolved when the class was initialized. Cloud file
     * attachments have no static array and get an inline one with the same content and order as
     * fileMenuItems.
     */
    public static void buildArrayMenu(final List<Pair<String, ActionSheetDialog.ActionItemListener>> menuList,
                                      final
                                      IMMessage
                                              imMessage) {
        if (menuList == null || imMessage == null) {
            return;
        }
        HashMap<String,
                Pair<String, ActionSheetDialog.ActionItemListener>> itemMap = buildPairMap(menuList);
        // The branch order matches the other builders, so type checks take priority over the
        // attachment predicates here too.
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            applyMenuItems(menuList, itemMap, textMenuItems);
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            applyMenuItems(menuList, itemMap, fileMenuItems);
        } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            applyMenuItems(menuList, itemMap, audioMenuItems);
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            // Image messages reuse fileMenuItems, so changing that array changes both the file and
            // the image menus.
            applyMenuItems(menuList, itemMap, fileMenuItems);
        } else if (imMessage.getMsgType() == MsgTypeEnum.video
                || MessageHelper.isPackAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, resendMenuItems);
        } else if (MessageHelper.isMediaAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, revocableMenuItems);
        } else if (MessageHelper.isLocationAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, forwardRevokeMenuItems);
        } else if (MessageHelper.isTipAttachment(imMessage.getAttachment())) {
            // Tips use emojiMenuItems, which starts with add_to_emoji; this is where
            // buildArrayMenu's output differs from buildCompactMenu's.
            applyMenuItems(menuList, itemMap, emojiMenuItems);
        } else if (MessageHelper.isFolderAttachment(imMessage.getAttachment())) {
            applyMenuItems(menuList, itemMap, urgeMenuItems);
        } else if (MessageHelper.isCloudFileAttachment(imMessage.getAttachment())) {
            // Built inline on each call, with the same content and order as fileMenuItems.
            applyMenuItems(menuList, itemMap, new String[]{AppState.getStringRes(R.string
                    .forward), AppState.getStringRes(R.string.favor),
                    AppState
                            .getStringRes(R.string.save_to_cloud_disk), AppState.getStringRes(R.string
                    .group_more),AppState.getStringRes(R.string
                    .revoke),
                    AppState.getStringRes(R.string.delete_has_blank)});
        }

    }

    /**
     * Indexes the caller's pairs by their label, the pair's first element, so applyMenuItems can
     * look up each allowed label in constant time. Lookup goes through the HashMap with String
     * equality, so labels must match the resolved resource strings exactly.
     */
    private static HashMap<String, Pair<String, ActionSheetDialog.ActionItemListener>> buildPairMap(final List<Pair<String,
            ActionSheetDialog.ActionItemListener>> menuList) {
        HashMap<String, Pair<String, ActionSheetDialog.ActionItemListener>> pairHashMap = new HashMap<String,
                Pair<String, ActionSheetDialog.ActionItemListener>>();
        // A null element in the list throws NullPointerException when its first field is read; a
        // null label is stored under the HashMap's null key.
        for (Pair<String, ActionSheetDialog.ActionItemListener> pairItem : menuList) {
            // With duplicate labels, each put replaces the previous entry, so the last pair in
            // list order is the one kept.
            pairHashMap.put(pairItem.first, pairItem);
        }
        // Returns a new map that only the calling builder holds. It refers to the same Pair
        // objects as the list, so clearing the list later does not lose them.
        return pairHashMap;
    }
    // Refills the list with the known items named in itemArray, in that order; unknown names are skipped.
    private static void applyMenuItems(List<Pair<String, ActionSheetDialog.ActionItemListener>> menuList,
                                       HashMap<String,
                                               Pair<String, ActionSheetDialog.ActionItemListener>> itemMap,
                                       String[] itemArray) {
        // If any argument is null, the list stays as it was.
        if (menuList == null || itemMap == null || itemArray == null) {
            return;
        }
        // Clearing first makes the result follow itemArray's order rather than the caller's
        // original order. The list must therefore be modifiable: an unmodifiable list throws
        // UnsupportedOperationException here.
        menuList.clear();
        // Walks the allowed labels in order, so the output order is the array's. Example:
        // itemArray [forward, urge, favor] with a map that holds favor and forward yields
        // [forward, favor].
        for (String item : itemArray) {
            Pair<String, ActionSheetDialog.ActionItemListener> pair = itemMap.get(item);
            // Labels the caller never supplied are skipped rather than added without a listener,
            // so the result is a subset of the original pairs. A label listed twice in itemArray
            // would add its pair twice.
            if (pair != null) {
                menuList.add(pair);
            }
        }
    }
}
