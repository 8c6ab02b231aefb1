/*
 * Builds and dispatches the app's HTTPS requests. Each public helper fills a request-info object
 * from its arguments and from shared app state: the device id, the account, timetags stored in
 * AccountPrefs and the push settings in MixPushConfig2. It wraps that object in the matching
 * trans, sometimes sets the trans's preDo flag, and passes it to one of the dispatch methods at
 * the bottom. send queues the trans on HttpTaskManager, and syncSend runs it on the calling
 * thread. sendBg prepares background-request data first, so that when the device is offline
 * BgRequestHelper can store the trans, and createBgTrans can later rebuild a trans from such
 * stored data by its code. Helpers that carry a password must construct their trans before
 * encrypting, because the encryption takes that trans's request header as input.
 */
package im.yixin.b.qiye.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.module.mixpush.MixPushConfig2;
import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.attendance.model.LocationWrapper;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchDetailParams;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchParams;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchParamsUser;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.HttpsOKFoPostSyncTask;
import im.yixin.b.qiye.module.cloudstorage.model.ScopePair;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfo;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfoJsonModel;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Message;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppGroupItem;
import im.yixin.b.qiye.network.background.request.BgRequestHelper;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.AddCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.req.AddFavorReqInfo;
import im.yixin.b.qiye.network.http.req.AddFolderPermissionReqInfo;
import im.yixin.b.qiye.network.http.req.AddTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.AttendanceListReqInfo;
import im.yixin.b.qiye.network.http.req.BatSetSessionTopReqInfo;
import im.yixin.b.qiye.network.http.req.BindAccountReqInfo;
import im.yixin.b.qiye.network.http.req.BindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.BindMailAccountReqInfo;
import im.yixin.b.qiye.network.http.req.BizLoginReqInfo;
import im.yixin.b.qiye.network.http.req.CancelWebLoginReqInfo;
import im.yixin.b.qiye.network.http.req.CheckAddAdminsReqInfo;
import im.yixin.b.qiye.network.http.req.CheckAddMemberToGroupReqInfo;
import im.yixin.b.qiye.network.http.req.CheckChangeOwnerReqInfo;
import im.yixin.b.qiye.network.http.req.CheckCreateGroupReqInfo;
import im.yixin.b.qiye.network.http.req.CheckSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.req.CreateFeedbackReqInfo;
import im.yixin.b.qiye.network.http.req.CreateFileReqInfo;
import im.yixin.b.qiye.network.http.req.CreateFolderReqInfo;
import im.yixin.b.qiye.network.http.req.CreateUserReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteFavorReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteFileReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteLabelReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteQuestionReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteTaskReqInfo;
import im.yixin.b.qiye.network.http.req.DesktopOnlineReqInfo;
import im.yixin.b.qiye.network.http.req.DoPunchReqInfo;
import im.yixin.b.qiye.network.http.req.ElearningSignReqInfo;
import im.yixin.b.qiye.network.http.req.EnterGroupByQRReqInfo;
import im.yixin.b.qiye.network.http.req.ExportInfoScanQrCodeReq;
import im.yixin.b.qiye.network.http.req.ExportSelfInfoReq;
import im.yixin.b.qiye.network.http.req.FetchDiskUsageReqInfo;
import im.yixin.b.qiye.network.http.req.FetchFavorReqInfo;
import im.yixin.b.qiye.network.http.req.FetchFileUrlReqInfo;
import im.yixin.b.qiye.network.http.req.FetchFolderPermissionReqInfo;
import im.yixin.b.qiye.network.http.req.FetchLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.req.FetchTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.FetchTasksReqInfo;
import im.yixin.b.qiye.network.http.req.FetchUnreadTaskMessagesReqInfo;
import im.yixin.b.qiye.network.http.req.FindPWReqInfo;
import im.yixin.b.qiye.network.http.req.FolderItemReqInfo;
import im.yixin.b.qiye.network.http.req.GetAppListReqInfo;
import im.yixin.b.qiye.network.http.req.GetBatchUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.GetBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.GetChildByDepIdReqInfo;
import im.yixin.b.qiye.network.http.req.GetCollectStickersReq;
import im.yixin.b.qiye.network.http.req.GetCompanyConfigReqInfo;
import im.yixin.b.qiye.network.http.req.GetDepartmentReqInfo;
import im.yixin.b.qiye.network.http.req.GetFeedbackUnreadReqInfo;
import im.yixin.b.qiye.network.http.req.GetFrequentUserListReqInfo;
import im.yixin.b.qiye.network.http.req.GetImportantNoticeInfo;
import im.yixin.b.qiye.network.http.req.GetInfoUserListReqInfo;
import im.yixin.b.qiye.network.http.req.GetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.req.GetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserActiveStatusReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserStatusReqInfo;
import im.yixin.b.qiye.network.http.req.GetVisiblePermissionReqInfo;
import im.yixin.b.qiye.network.http.req.InlineBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.InlineEmailAuthReqInfo;
import im.yixin.b.qiye.network.http.req.InlineGetBindInfoReqInfo;
import im.yixin.b.qiye.network.http.req.InlineUnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.InviteActiveReqInfo;
import im.yixin.b.qiye.network.http.req.IsMobileVisibleReqInfo;
import im.yixin.b.qiye.network.http.req.LoginReqInfo;
import im.yixin.b.qiye.network.http.req.MoveFileReqInfo;
import im.yixin.b.qiye.network.http.req.ProtocolVersionReq;
import im.yixin.b.qiye.network.http.req.QueryWebListReqInfo;
import im.yixin.b.qiye.network.http.req.QuestionReqInfo;
import im.yixin.b.qiye.network.http.req.RemoveMobileReqInfo;
import im.yixin.b.qiye.network.http.req.RemovePermissionReqInfo;
import im.yixin.b.qiye.network.http.req.RenameFileReqInfo;
import im.yixin.b.qiye.network.http.req.ResetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SearchUserListReqInfo;
import im.yixin.b.qiye.network.http.req.SendCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.req.SetBusyReqInfo;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.req.SetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskMsgReadReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.req.SyncDiskFileReqInfo;
import im.yixin.b.qiye.network.http.req.SystemEmojiReqInfo;
import im.yixin.b.qiye.network.http.req.TSCountReqInfo;
import im.yixin.b.qiye.network.http.req.TSDelMsgReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetCommentListReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetCommentsAfterCommentIdReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetMsgReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetUserFeedListReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutSmileReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveSmileReqInfo;
import im.yixin.b.qiye.network.http.req.TSSetTimeReqInfo;
import im.yixin.b.qiye.network.http.req.TelBookConferenceReqInfo;
import im.yixin.b.qiye.network.http.req.TelConfigReqInfo;
import im.yixin.b.qiye.network.http.req.TelDetailReqInfo;
import im.yixin.b.qiye.network.http.req.TelGetDetailAndStatusReqInfo;
import im.yixin.b.qiye.network.http.req.TelHistoryReqInfo;
import im.yixin.b.qiye.network.http.req.TelIdReqInfo;
import im.yixin.b.qiye.network.http.req.TransferPermissionReqInfo;
import im.yixin.b.qiye.network.http.req.UnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateMobileReqInfo;
import im.yixin.b.qiye.network.http.req.UpdatePWReqInfo;
import im.yixin.b.qiye.network.http.req.UpdatePermissionReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.UrgeReqInfo;
import im.yixin.b.qiye.network.http.req.UrgeTaskReqInfo;
import im.yixin.b.qiye.network.http.req.ValidCodeReqInfo;
import im.yixin.b.qiye.network.http.req.ValidPWReqInfo;
import im.yixin.b.qiye.network.http.req.ValidUserReqInfo;
import im.yixin.b.qiye.network.http.req.ValidateJsReqInfo;
import im.yixin.b.qiye.network.http.req.WebConfirmLoginReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelAddMemberReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelAllMuteReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelCreateNowReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelEndNowReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowInfoReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowListReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelMyReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelRecreateNowReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelSetMemberReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.AddFavorTrans;
import im.yixin.b.qiye.network.http.trans.AddFolderPermissionTrans;
import im.yixin.b.qiye.network.http.trans.AddTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.AttendanceListTrans;
import im.yixin.b.qiye.network.http.trans.BatCancelSessionTopListTrans;
import im.yixin.b.qiye.network.http.trans.BatSetSessionTopListTrans;
import im.yixin.b.qiye.network.http.trans.BindAccountTrans;
import im.yixin.b.qiye.network.http.trans.BindEmailTrans;
import im.yixin.b.qiye.network.http.trans.BindMailAccountTrans;
import im.yixin.b.qiye.network.http.trans.BizLoginTrans;
import im.yixin.b.qiye.network.http.trans.CancelSessionTopTrans;
import im.yixin.b.qiye.network.http.trans.CancelWebLoginTrans;
import im.yixin.b.qiye.network.http.trans.ChangeTasksTrans;
import im.yixin.b.qiye.network.http.trans.CheckAddAdminsTrans;
import im.yixin.b.qiye.network.http.trans.CheckAddMemberToGroupTrans;
import im.yixin.b.qiye.network.http.trans.CheckChangeOwnerTrans;
import im.yixin.b.qiye.network.http.trans.CheckCreateGroupTrans;
import im.yixin.b.qiye.network.http.trans.CheckSmsCodeTrans;
import im.yixin.b.qiye.network.http.trans.CheckUpdateNotLoginTrans;
import im.yixin.b.qiye.network.http.trans.CreateFeedbackTrans;
import im.yixin.b.qiye.network.http.trans.CreateFileTrans;
import im.yixin.b.qiye.network.http.trans.CreateFolderTrans;
import im.yixin.b.qiye.network.http.trans.CreateUserTrans;
import im.yixin.b.qiye.network.http.trans.DeleteCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.DeleteFavorTrans;
import im.yixin.b.qiye.network.http.trans.DeleteFileTrans;
import im.yixin.b.qiye.network.http.trans.DeleteLabelsTrans;
import im.yixin.b.qiye.network.http.trans.DeleteQuestionTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.DesktopOnlineUserTrans;
import im.yixin.b.qiye.network.http.trans.DoOuttingPunchTrans;
import im.yixin.b.qiye.network.http.trans.DoPunchTrans;
import im.yixin.b.qiye.network.http.trans.ElearningSignTrans;
import im.yixin.b.qiye.network.http.trans.EnterGroupByQRSTrans;
import im.yixin.b.qiye.network.http.trans.EnterGroupByQRTrans;
import im.yixin.b.qiye.network.http.trans.ExportInfoByQRTrans;
import im.yixin.b.qiye.network.http.trans.ExportSelfInfoTrans;
import im.yixin.b.qiye.network.http.trans.FeebackUrlTrans;
import im.yixin.b.qiye.network.http.trans.FetchDiskPermissionTrans;
import im.yixin.b.qiye.network.http.trans.FetchDiskUsageTrans;
import im.yixin.b.qiye.network.http.trans.FetchFavorTrans;
import im.yixin.b.qiye.network.http.trans.FetchFileUrlTrans;
import im.yixin.b.qiye.network.http.trans.FetchFolderPermissionTrans;
import im.yixin.b.qiye.network.http.trans.FetchLabelsTrans;
import im.yixin.b.qiye.network.http.trans.FetchSpecialContactMessageTrans;
import im.yixin.b.qiye.network.http.trans.FetchTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.FetchTasksTrans;
import im.yixin.b.qiye.network.http.trans.FetchUnreadTaskMessagesTrans;
import im.yixin.b.qiye.network.http.trans.FindPWTrans;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.network.http.trans.GetBatchUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.GetBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.GetChildByDepIdTrans;
import im.yixin.b.qiye.network.http.trans.GetCollectStickersTrans;
import im.yixin.b.qiye.network.http.trans.GetCompanyConfigTrans;
import im.yixin.b.qiye.network.http.trans.GetDepartmentTrans;
import im.yixin.b.qiye.network.http.trans.GetDisplayUserCollectTrans;
import im.yixin.b.qiye.network.http.trans.GetFeedbackUnreadTrans;
import im.yixin.b.qiye.network.http.trans.GetFrequentUserListTrans;
import im.yixin.b.qiye.network.http.trans.GetImportantNoticeTrans;
import im.yixin.b.qiye.network.http.trans.GetProcessListTrans;
import im.yixin.b.qiye.network.http.trans.GetQRCodeTrans;
import im.yixin.b.qiye.network.http.trans.GetRemarkListTrans;
import im.yixin.b.qiye.network.http.trans.GetSeniorListTrans;
import im.yixin.b.qiye.network.http.trans.GetSessionTopListTrans;
import im.yixin.b.qiye.network.http.trans.GetTicketTrans;
import im.yixin.b.qiye.network.http.trans.GetUpgradeTrans;
import im.yixin.b.qiye.network.http.trans.GetUserActiveStatusTrans;
import im.yixin.b.qiye.network.http.trans.GetUserAppGroupTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoListTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.GetUserStatusTrans;
import im.yixin.b.qiye.network.http.trans.GetVisiblePermissionTrans;
import im.yixin.b.qiye.network.http.trans.InlineBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.b.qiye.network.http.trans.InlineGetBindInfoTrans;
import im.yixin.b.qiye.network.http.trans.InlineUnBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.InviteActiveTrans;
import im.yixin.b.qiye.network.http.trans.IsMobileVisibleTrans;
import im.yixin.b.qiye.network.http.trans.LoginTrans;
import im.yixin.b.qiye.network.http.trans.MixPushRegisterTrans;
import im.yixin.b.qiye.network.http.trans.MixPushUnregisterTrans;
import im.yixin.b.qiye.network.http.trans.MoveCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.MoveFileTrans;
import im.yixin.b.qiye.network.http.trans.NosUploadRecordTrans;
import im.yixin.b.qiye.network.http.trans.OuttingPunchDetailTrans;
import im.yixin.b.qiye.network.http.trans.OuttingQueryRecordsTrans;
import im.yixin.b.qiye.network.http.trans.PunchDetailTrans;
import im.yixin.b.qiye.network.http.trans.QueryProtocolVersionTrans;
import im.yixin.b.qiye.network.http.trans.QueryWebListTrans;
import im.yixin.b.qiye.network.http.trans.QuestionInfoTrans;
import im.yixin.b.qiye.network.http.trans.RemoveMobileTrans;
import im.yixin.b.qiye.network.http.trans.RemovePermissionTrans;
import im.yixin.b.qiye.network.http.trans.RenameFileTrans;
import im.yixin.b.qiye.network.http.trans.ResetQRTrans;
import im.yixin.b.qiye.network.http.trans.SaveUserAppGroupTrans;
import im.yixin.b.qiye.network.http.trans.SearchUserListTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.b.qiye.network.http.trans.SendSmsCodeLoginedTrans;
import im.yixin.b.qiye.network.http.trans.SendSmsCodeTrans;
import im.yixin.b.qiye.network.http.trans.SetBusyTrans;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.b.qiye.network.http.trans.SetRemarkNameTrans;
import im.yixin.b.qiye.network.http.trans.SetSessionTopTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskAlarmTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskLabelsTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskMsgReadTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskStatusTrans;
import im.yixin.b.qiye.network.http.trans.SyncDiskFileTrans;
import im.yixin.b.qiye.network.http.trans.SystemEmojiTrans;
import im.yixin.b.qiye.network.http.trans.TSCountTrans;
import im.yixin.b.qiye.network.http.trans.TSDelMsgAllTrans;
import im.yixin.b.qiye.network.http.trans.TSDelMsgTrans;
import im.yixin.b.qiye.network.http.trans.TSGetCommentListTrans;
import im.yixin.b.qiye.network.http.trans.TSGetCommentsAfterCommentIdTrans;
import im.yixin.b.qiye.network.http.trans.TSGetFeedListTrans;
import im.yixin.b.qiye.network.http.trans.TSGetFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSGetMsgTrans;
import im.yixin.b.qiye.network.http.trans.TSGetTopicListTrans;
import im.yixin.b.qiye.network.http.trans.TSGetUserFeedListTrans;
import im.yixin.b.qiye.network.http.trans.TSPutCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSPutFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSPutSmileTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveSmileTrans;
import im.yixin.b.qiye.network.http.trans.TSSetTimeTrans;
import im.yixin.b.qiye.network.http.trans.TelBooksConferenceTrans;
import im.yixin.b.qiye.network.http.trans.TelCancelTrans;
import im.yixin.b.qiye.network.http.trans.TelConListTrans;
import im.yixin.b.qiye.network.http.trans.TelConferenceTrans;
import im.yixin.b.qiye.network.http.trans.TelConfigTrans;
import im.yixin.b.qiye.network.http.trans.TelDetailTrans;
import im.yixin.b.qiye.network.http.trans.TelGetDetailAndStatusTrans;
import im.yixin.b.qiye.network.http.trans.TelHistoryTrans;
import im.yixin.b.qiye.network.http.trans.TransferPermissionTrans;
import im.yixin.b.qiye.network.http.trans.UnBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.UpdateLabelsTrans;
import im.yixin.b.qiye.network.http.trans.UpdateMobileTrans;
import im.yixin.b.qiye.network.http.trans.UpdatePWTrans;
import im.yixin.b.qiye.network.http.trans.UpdatePermissionTrans;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.UrgeQueryTrans;
import im.yixin.b.qiye.network.http.trans.UrgeTaskTrans;
import im.yixin.b.qiye.network.http.trans.UserCollectTrans;
import im.yixin.b.qiye.network.http.trans.ValidCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWForSettingTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWTrans;
import im.yixin.b.qiye.network.http.trans.ValidQRSTrans;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.b.qiye.network.http.trans.ValidateJsTrans;
import im.yixin.b.qiye.network.http.trans.WebConfirmLoginTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAddMemberTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAllMuteTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelCreateNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelEndNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowInfoTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowListTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelMyTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelRecreateNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelSetMemberTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.DeviceUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.RemoteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and the class keeps no state of its own apart from TAG. It reads shared
 * state from AppState, AccountPrefs and MixPushConfig2, and it writes AppHelper.requestAppStatus
 * in getAppList. Most helpers return the trans they built even when send found no network. Callers
 * can therefore keep the trans for cancel() or check the result code that send stored on it.
 */
public class FNHttpClient {

    /**
     * Log tag; its only use is the error log in createBgTrans when stored favor data cannot be
     * parsed as a list.
     */
    private final static String TAG = "FNHttpClient";

    public static final HttpTrans registerMixPush() {
        // Nothing is sent and null is returned when either the push token or the NIM account is
        // empty. A null result here therefore means the request was never built, not that the
        // network failed.
        if (TextUtils.isEmpty(MixPushConfig2.pushToken) || TextUtils.isEmpty(NimKit.getAccount())) {
            return null;
        }
        MixPushRegisterTrans.ReqInfo req = new MixPushRegisterTrans.ReqInfo();
        req.setClient(MixPushConfig2.pushToken);
        // Token, device type and push type are the only fields filled. The device type is the
        // literal 1, and the push type is copied as-is from MixPushConfig2.
        req.setDeviceType(1);
        req.setType(MixPushConfig2.pushType);

        MixPushRegisterTrans trans = new MixPushRegisterTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans unRegisterMixPush() {
        // Unlike registerMixPush, this has no guard on token or account, so it builds and
        // dispatches the request on every call.
        MixPushUnregisterTrans.ReqInfo req = new MixPushUnregisterTrans.ReqInfo();
        MixPushUnregisterTrans trans = new MixPushUnregisterTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans queryFeedbackUrl() {
        // The feedback-URL trans takes no request info, so only the preDo flag is set before
        // sending.
        FeebackUrlTrans req = new FeebackUrlTrans();
        req.setPreDo(false);
        send(req);
        return req;
    }

    public static final HttpTrans attendanceList() {
        AttendanceListReqInfo req = new AttendanceListReqInfo();
        // Both bounds of the range are fixed at 0. The method has no parameters, so callers cannot
        // pass a real time range through this helper.
        req.setEndTime(0);
        req.setStartTime(0);

        AttendanceListTrans trans = new AttendanceListTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans punchDetail() {
        // The punch-detail trans carries no request info; like most attendance calls it is sent
        // with preDo false.
        PunchDetailTrans trans = new PunchDetailTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans doPunch(String address, float lng, float lat, String device, String deviceId, String network, String networkAddress, String networkName, AttendanceActivity.PunchType type) {
        // Every argument is copied one-to-one into the request. The punch type is written straight
        // into the public punchStatus field rather than through a setter.
        DoPunchReqInfo req = new DoPunchReqInfo();
        req.setAddress(address);
        req.setLat(lat);
        req.setLng(lng);
        req.setDevice(device);
        req.setDeviceId(deviceId);
        req.setNetwork(network);
        req.setNetworkAddress(networkAddress);
        req.setNetworkName(networkName);
        req.punchStatus = type;

        DoPunchTrans trans = new DoPunchTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans getProcessList(long lastProcessId, long lastProcessStartTime, boolean direction) {
        // The paging cursor (last process id and its start time) and the direction go into the
        // trans constructor; there is no separate request-info object for this call.
        GetProcessListTrans req = new GetProcessListTrans(lastProcessId, lastProcessStartTime, direction);
        req.setPreDo(false);
        send(req);
        return req;
    }

    public static final HttpTrans getQuestionInfo(String nodeId) {
        // An empty or null nodeId makes the method return null without sending. Otherwise the id
        // is sent in the request's tid field.
        if (TextUtils.isEmpty(nodeId)) {
            return null;
        }
        QuestionReqInfo req = new QuestionReqInfo();
        req.setTid(nodeId);

        QuestionInfoTrans trans = new QuestionInfoTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans deleteQuestion(long nodeId) {
        // Ids of zero or below are rejected with a null return; for example deleteQuestion(0)
        // sends nothing. This request, unlike most here, sets preDo to true.
        if (nodeId <= 0l) {
            return null;
        }
        DeleteQuestionReqInfo req = new DeleteQuestionReqInfo();
        req.setQuestionId(nodeId);

        DeleteQuestionTrans trans = new DeleteQuestionTrans(req);
        trans.setPreDo(true);
        send(trans);
        return trans;
    }

    public static final HttpTrans getDesktopOnlineUser(String companyId, List<String> uids) {
        // An empty company id returns null before any request is built.
        if (TextUtils.isEmpty(companyId)) {
            return null;
        }

        DesktopOnlineReqInfo reqInfo = new DesktopOnlineReqInfo();
        reqInfo.setCompanyId(companyId);
        // A null uid list leaves the uids field unset, while an empty list is sent as an empty
        // array. Each string in the list is copied into the array in order.
        if (uids != null) {
            reqInfo.setUids(uids.toArray(new String[0]));
        }
        DesktopOnlineUserTrans trans = new DesktopOnlineUserTrans(reqInfo);
        trans.setPreDo(true);
        send(trans);
        return trans;
    }

    public static final HttpTrans createFile(long nodeId, boolean org, String name, String nosUrl
            , long size, boolean forceUpload) {
        // Both flags are turned into 0/1 codes. org true gives bizType 0 and false gives 1;
        // forceUpload true gives operate 0 and false gives 1. For example, createFile(5, true,
        // "a.txt", url, 1024, false) sends parentFileId 5, bizType 0, the name, url and size 1024,
        // and operate 1.
        CreateFileReqInfo req = new CreateFileReqInfo();
        req.setParentFileId(nodeId);
        req.setBizType(org ? 0 : 1);
        req.setFileName(name);
        req.setFileUrl(nosUrl);
        req.setFileSize(size);
        req.setOperate(forceUpload ? 0 : 1);

        CreateFileTrans trans = new CreateFileTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans createFileSync(long nodeId, boolean org, String name, String nosUrl
            , long size, boolean forceUpload) {
        // The fields and codes match createFile exactly, so a change to one should be mirrored in
        // the other. The only difference is dispatch through syncSend, which runs the task on the
        // calling thread; the HttpTask that syncSend returns is discarded here and the trans is
        // returned instead.
        CreateFileReqInfo req = new CreateFileReqInfo();
        req.setParentFileId(nodeId);
        req.setBizType(org ? 0 : 1);
        req.setFileName(name);
        req.setFileUrl(nosUrl);
        req.setFileSize(size);
        req.setOperate(forceUpload ? 0 : 1);

        CreateFileTrans trans = new CreateFileTrans(req);
        trans.setPreDo(false);
        syncSend(trans);
        return trans;
    }

    public static final HttpTrans deleteFile(String nodeId) {
        // The string id reaches the request through its constructor and setFileId. The trans is
        // queued with preDo false.
        DeleteFileReqInfo req = new DeleteFileReqInfo(nodeId);
        req.setFileId(nodeId);
        DeleteFileTrans trans = new DeleteFileTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans moveFile(long nodeId, boolean org, long target, boolean forceMove) {
        // org selects the target disk as 0 (true) or 1 (false), and forceMove gives operate 0 when
        // true and 1 when false, the same codes the create methods use.
        MoveFileReqInfo req = new MoveFileReqInfo();
        req.setFileId(nodeId);
        req.setTargetBizType(org ? 0 : 1);
        req.setTargetParentId(target);
        req.setOperate(forceMove ? 0 : 1);

        MoveFileTrans trans = new MoveFileTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans renameFile(long nodeId, String newName) {
        // Renaming sends only the file id and the new name, with preDo set to true.
        RenameFileReqInfo req = new RenameFileReqInfo();
        req.setFileId(nodeId);
        req.setFileName(newName);

        RenameFileTrans trans = new RenameFileTrans(req);
        trans.setPreDo(true);
        send(trans);
        return trans;
    }

    public static final HttpTrans fetchFileUrl(String nodeId, boolean sync) {
        // The sync flag chooses the dispatch. true runs the request through syncSend on the
        // calling thread; false queues it through send. fetchDiskUsage uses a flag with the
        // opposite sense, named async.
        FetchFileUrlReqInfo req = new FetchFileUrlReqInfo();
        req.setFileId(nodeId);
        FetchFileUrlTrans trans = new FetchFileUrlTrans(req);
        trans.setPreDo(false);
        if (sync) {
            syncSend(trans);
        } else {
            send(trans);
        }
        return trans;
    }

    public static final HttpTrans createFolder(long nodeId, boolean org, boolean forceCrate, String clientId, String folderName) {
        // The new folder travels as one nested FolderItemReqInfo. Its name is folderName and its
        // uuid is the caller-supplied clientId. The parent id, disk code (0 or 1) and operate code
        // (0 when forced) sit on the outer request.
        CreateFolderReqInfo req = new CreateFolderReqInfo();
        req.setParentFileId(nodeId);
        req.setBizType(org ? 0 : 1);
        req.setOperate(forceCrate ? 0 : 1);
        FolderItemReqInfo reqItem = new FolderItemReqInfo();
        reqItem.setFileName(folderName);
        reqItem.setUuid(clientId);
        req.setFolder(reqItem);
        CreateFolderTrans trans = new CreateFolderTrans(req);
        trans.setPreDo(true);
        send(trans);
        return trans;
    }

    public static final HttpTrans syncFile(boolean org, String nodeId) {
        // Shorthand for the three-argument form with forUpdate true, which sends the stored sync
        // time.
        return syncFile(org, nodeId, true);
    }

    public static final HttpTrans syncFile(boolean org, String nodeId, boolean forUpdate) {
        SyncDiskFileReqInfo req = new SyncDiskFileReqInfo();
        // When forUpdate is true, the stored sync time of the chosen disk is sent: org true reads
        // the corporate disk time and false reads the personal one. When forUpdate is false, 0 is
        // sent instead. For example, syncFile(false, id, true) sends
        // AccountPrefs.getPersonDiskSyncTime(). This method only reads the stored times and never
        // updates them.
        if (forUpdate) {
            req.setUpdateTime(org ? AccountPrefs.getCorpDiskSyncTime() : AccountPrefs.getPersonDiskSyncTime());
        } else {
            req.setUpdateTime(0);
        }
        req.setBizType(org ? 0 : 1);
        req.setTargetFileIds(nodeId);

        SyncDiskFileTrans trans = new SyncDiskFileTrans(req);
        trans.setPreDo(true);
        send(trans);
        return trans;
    }

    public static final HttpTrans syncFileBlock(boolean org, String nodeId) {
        // This behaves like syncFile(org, nodeId, false), always sending update time 0, but it
        // dispatches through syncSend, so the call runs on the caller's thread rather than being
        // queued.
        SyncDiskFileReqInfo req = new SyncDiskFileReqInfo();
        req.setUpdateTime(0);
        req.setBizType(org ? 0 : 1);
        req.setTargetFileIds(nodeId);

        SyncDiskFileTrans trans = new SyncDiskFileTrans(req);
        trans.setPreDo(true);
        syncSend(trans);
        return trans;
    }

    public static final HttpTrans fetchDiskUsage(boolean org, boolean async) {
        // Here async true queues the request with send, and false runs it through syncSend on the
        // calling thread. This is the inverse sense of fetchFileUrl's sync flag.
        FetchDiskUsageReqInfo req = new FetchDiskUsageReqInfo();
        req.setBizType(org ? 0 : 1);
        FetchDiskUsageTrans trans = new FetchDiskUsageTrans(req);
        trans.setPreDo(false);
        if (async) {
            send(trans);
        } else {
            syncSend(trans);
        }
        return trans;
    }

    public static final HttpTrans fetchDiskPermission() {
        // The disk-permission trans needs no request info and is sent with preDo true.
        FetchDiskPermissionTrans req = new FetchDiskPermissionTrans();
        req.setPreDo(true);
        send(req);
        return req;
    }

    public static final HttpTrans fetchFolderPermission(long folderId) {
        // Only the folder id is sent; the permission list comes back through the
        // FetchFolderPermissionTrans result.
        FetchFolderPermissionReqInfo req = new FetchFolderPermissionReqInfo();
        req.setFolderId(folderId);
        FetchFolderPermissionTrans trans = new FetchFolderPermissionTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans addFolderPermission(long folderId, List<ScopePair> scopeList) {
        // The scope list object is handed unchanged to setScopeListStr on the request info.
        AddFolderPermissionReqInfo req = new AddFolderPermissionReqInfo();
        req.setFolderId(folderId);
        req.setScopeListStr(scopeList);
        AddFolderPermissionTrans trans = new AddFolderPermissionTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans transferPermission(long id, long fileId, int creatorId, String newCreatorId) {
        // The arguments map to fields as follows: id to id, fileId to fileId, creatorId to
        // scopeType and newCreatorId to scopeValue. A caller must order its arguments to match
        // this mapping.
        TransferPermissionReqInfo req = new TransferPermissionReqInfo();
        req.setId(id);
        req.setFileId(fileId);
        req.setScopeType(creatorId);
        req.setScopeValue(newCreatorId);
        TransferPermissionTrans trans = new TransferPermissionTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans removePermission(long id, long fileId) {
        // A permission entry is identified by the (id, fileId) pair; updatePermission and
        // transferPermission use the same pair.
        RemovePermissionReqInfo req = new RemovePermissionReqInfo();
        req.setId(id);
        req.setFileId(fileId);
        RemovePermissionTrans trans = new RemovePermissionTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final HttpTrans updatePermission(long id, long fileId, int role) {
        // The role value is forwarded unchanged as roleType, together with the entry's (id,
        // fileId) pair.
        UpdatePermissionReqInfo req = new UpdatePermissionReqInfo();
        req.setId(id);
        req.setFileId(fileId);
        req.setRoleType(role);
        UpdatePermissionTrans trans = new UpdatePermissionTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 获取升级消息
     */
    public static HttpTrans getUpgradeMsg(boolean manual) {
        // uid starts at 0, and an account that fails to parse leaves it at 0. For example, account
        // "12345" becomes uid 12345 and the request is sent. A null or non-numeric account makes
        // Long.parseLong throw NumberFormatException, which is caught here. uid then stays 0,
        // nothing is sent and null is returned. An account of "0" also ends with null.
        long uid = 0;
        try {
            uid = Long.parseLong(AppState.getAccount());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (uid != 0) {
            GetUpgradeReqInfo reqInfo = new GetUpgradeReqInfo();
            reqInfo.setDeviceType(1);
            reqInfo.setUid(uid);
            // The installed build number is compared by the request, and manual becomes
            // forceCheck, so a user-triggered check can be told apart from an automatic one.
            reqInfo.setVersionCode(AppInfo.getBuildNumber());
            reqInfo.setForceCheck(manual);
            GetUpgradeTrans trans = new GetUpgradeTrans(reqInfo);
            trans.setPreDo(false);
            send(trans);
            return trans;
        }

        return null;
    }

    public static HttpTrans checkUpdateNotLogin(long buildNum) {
        // This version of the upgrade check needs no account. It reads neither the account nor
        // AppState, and the build number comes from the caller. It uses its own trans class,
        // CheckUpdateNotLoginTrans.
        GetUpgradeReqInfo reqInfo = new GetUpgradeReqInfo();
        reqInfo.setDeviceType(1);
        reqInfo.setVersionCode(buildNum);
        CheckUpdateNotLoginTrans trans = new CheckUpdateNotLoginTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 检测邮箱合法性和可注册账号
     */
    public static HttpTrans netValidUser(String email) {
        ValidUserReqInfo reqInfo = new ValidUserReqInfo();
        // The device id from DeviceUtils fills the mac field here and in most account requests
        // below. No preDo is set, so the trans keeps its own default.
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setAccount(email);
        ValidUserTrans trans = new ValidUserTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * @param account    邮箱
     * @param name       昵称
     * @param pw         密码
     * @param activeCode 可为null
     */
    public static HttpTrans netCreateUser(String account, String name, String pw, String activeCode, int visibleState) {
        // The supplied activeCode may be null, and visibleState is forwarded as the
        // mobile-visibility value.
        CreateUserReqInfo reqInfo = new CreateUserReqInfo();
        reqInfo.setAccount(account);
        reqInfo.setName(name);
        // The trans is created before the password is set because FNHttpsPolicy.encryptPW takes
        // this trans's request header as an input. The password is therefore encrypted with the
        // header of the very trans that will carry it, and this line cannot move below the
        // encryption.
        CreateUserTrans trans = new CreateUserTrans(reqInfo);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        reqInfo.setActiveCode(activeCode);
        reqInfo.setIsMobileVisible(visibleState);
        // setReqData re-attaches the request info once every field, including the encrypted
        // password, has been filled.
        trans.setReqData(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans netCreateUser(String account, String name, String pw) {
        // This overload follows the same construct-then-encrypt order as the five-argument form.
        // It sets activeCode and mobile visibility to null explicitly instead of taking them from
        // the caller.
        CreateUserReqInfo reqInfo = new CreateUserReqInfo();
        reqInfo.setAccount(account);
        reqInfo.setName(name);
        CreateUserTrans trans = new CreateUserTrans(reqInfo);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        reqInfo.setActiveCode(null);
        reqInfo.setIsMobileVisible(null);
        trans.setReqData(reqInfo);
        send(trans);
        return trans;
    }


    /**
     * 登录
     */
    public static HttpTrans netLogin(String account, String pw) {
        // Login follows the same order as account creation: first the trans, then the password
        // encrypted with its header, then setReqData with the completed info.
        LoginReqInfo reqInfo = new LoginReqInfo();
        LoginTrans trans = new LoginTrans(reqInfo);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setAccount(account);
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        trans.setReqData(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * 发送验证码
     */
    public static HttpTrans sendCode(String account, int type, boolean showProgress) {
        // The showProgress flag is given to the trans constructor rather than to the request. The
        // code type is forwarded unchanged.
        SendCodeReqInfo reqInfo = new SendCodeReqInfo();
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setEmail(account);
        reqInfo.setType(type);
        SendCodeTrans trans = new SendCodeTrans(reqInfo, showProgress);
        send(trans);
        return trans;
    }

    /**
     * 校验验证码
     */
    public static HttpTrans validCode(String account, String code, int type) {
        // The account, code type and entered code are sent together with the device id; the result
        // is delivered through ValidCodeTrans.
        ValidCodeReqInfo reqInfo = new ValidCodeReqInfo();
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setEmail(account);
        reqInfo.setType(type);
        reqInfo.setActiveCode(code);
        ValidCodeTrans trans = new ValidCodeTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * 校验账号及密码
     */
    public static HttpTrans validPW(String account, String pw, String pwType) {
        // The trans exists before encryption so that its header can be used. pwType is sent
        // alongside the encrypted password as passwordType.
        ValidPWReqInfo reqInfo = new ValidPWReqInfo();
        ValidPWTrans trans = new ValidPWTrans(reqInfo);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setAccount(account);
        reqInfo.setPasswordType(pwType);
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        trans.setReqData(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans validPWForSetting(String account, String pw, String pwType) {
        // The fields and order are identical to validPW; only the trans class differs, and preDo
        // is set to false. Keep both methods in step when fields change.
        ValidPWReqInfo reqInfo = new ValidPWReqInfo();
        ValidPWForSettingTrans trans = new ValidPWForSettingTrans(reqInfo);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setAccount(account);
        reqInfo.setPasswordType(pwType);
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        trans.setReqData(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans findPW(String account, String code, String pw) {
        // The verification code goes into activeCode, and the new password is encrypted with this
        // trans's header before setReqData.
        FindPWReqInfo reqInfo = new FindPWReqInfo();
        FindPWTrans trans = new FindPWTrans(reqInfo);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setAccount(account);
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        reqInfo.setActiveCode(code);
        trans.setReqData(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans getUserInfo(String uid, String contactId) {
        // Both ids are forwarded unchanged; preDo is left at the trans default.
        GetUserInfoReqInfo reqInfo = new GetUserInfoReqInfo();
        reqInfo.setUid(uid);
        reqInfo.setContactId(contactId);
        GetUserInfoTrans trans = new GetUserInfoTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans getUserList(String companyId, long lastUpdateTime) {
        // The caller's lastUpdateTime is sent as the timetag, so the caller controls which update
        // time the list request uses.
        GetInfoUserListReqInfo reqInfo = new GetInfoUserListReqInfo();
        reqInfo.setCompanyId(companyId);
        reqInfo.setTimetag(lastUpdateTime);
        GetUserInfoListTrans trans = new GetUserInfoListTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans updateUserInfo(UpdateUserInfoReqInfo reqInfo) {
        // The caller builds the whole request info; this helper only wraps it and queues it.
        UpdateUserInfoTrans trans = new UpdateUserInfoTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans updatePW(String account, String oldPw, String newPw) {
        // Both the old and the new password are encrypted with the header of the same trans, so
        // the trans is built first. Both encrypted values are set before setReqData attaches the
        // info.
        UpdatePWReqInfo reqInfo = new UpdatePWReqInfo();
        UpdatePWTrans trans = new UpdatePWTrans(reqInfo);
        reqInfo.setEmail(account);
        String oldPw2 = FNHttpsPolicy.encryptPW(oldPw, trans.getReqHeader());
        String newPw2 = FNHttpsPolicy.encryptPW(newPw, trans.getReqHeader());
        reqInfo.setOldPw(oldPw2);
        reqInfo.setNewPw(newPw2);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        trans.setReqData(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans setBusy(long endTime, int state) {
        // The request info comes from the SetBusyReqInfo.genInstance factory instead of setters;
        // endTime and state are passed straight to it.
        SetBusyReqInfo reqInfo = SetBusyReqInfo.genInstance(endTime, state);
        SetBusyTrans trans = new SetBusyTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans checkCreateGroup(int count) {
        // This is one of the check* calls that send counts or ids for a server-side check before a
        // group change. Each of them sets preDo to false.
        CheckCreateGroupReqInfo reqInfo = new CheckCreateGroupReqInfo();
        reqInfo.setCount(count);
        CheckCreateGroupTrans trans = new CheckCreateGroupTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans checkChangeOwner(int toUserId) {
        CheckChangeOwnerReqInfo reqInfo = new CheckChangeOwnerReqInfo();
        reqInfo.setToUserId(toUserId);
        CheckChangeOwnerTrans trans = new CheckChangeOwnerTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans checkAddMemberToGroup(String tid, int count, int type) {
        // The group id, the number of members being added and the type value are all forwarded
        // unchanged.
        CheckAddMemberToGroupReqInfo reqInfo = new CheckAddMemberToGroupReqInfo();
        reqInfo.setTid(tid);
        reqInfo.setCount(count);
        reqInfo.setType(type);
        CheckAddMemberToGroupTrans trans = new CheckAddMemberToGroupTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans checkAddAdmins(String tid, int count) {
        // The group id and the number of new admins are sent; the result arrives through
        // CheckAddAdminsTrans.
        CheckAddAdminsReqInfo req = new CheckAddAdminsReqInfo();
        req.setCount(count);
        req.setTid(tid);
        CheckAddAdminsTrans trans = new CheckAddAdminsTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans getQRCode(String tId) {
        // Fetching and resetting a group QR code both send only the group id.
        GetQRCodeReqInfo reqInfo = new GetQRCodeReqInfo();
        reqInfo.setTid(tId);
        GetQRCodeTrans trans = new GetQRCodeTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans resetQRCode(String tId) {
        ResetQRCodeReqInfo reqInfo = new ResetQRCodeReqInfo();
        reqInfo.setTid(tId);
        ResetQRTrans trans = new ResetQRTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans enterGroupByQR(String tid, String qrcodeType) {
        // The tid argument is stored through setUid, and qrcodeType goes to the trans constructor
        // rather than to the request info.
        EnterGroupByQRReqInfo reqInfo = new EnterGroupByQRReqInfo();
        reqInfo.setUid(tid);
        EnterGroupByQRTrans trans = new EnterGroupByQRTrans(reqInfo, qrcodeType);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 获取用户app列表
     */
    public static HttpTrans getAppList(String uid) {
        //正在请求app
        AppHelper.requestAppStatus = 2;
        // The shared AppHelper.requestAppStatus flag was set to 2 above, before the request
        // exists. Nothing in this class resets it, not even the offline path of send.
        GetAppListReqInfo reqInfo = new GetAppListReqInfo();
        reqInfo.setUserId(uid);
        GetAppListTrans trans = new GetAppListTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * 批量获取app列表
     */
    public static HttpTrans getAppList(String uid, int position) {
        //正在请求app
        AppHelper.requestAppStatus = 2;
        // Same as the one-argument form, with the position added. The shared status flag is set in
        // the same way before the request is built.
        GetAppListReqInfo reqInfo = new GetAppListReqInfo();
        reqInfo.setPosition(position);
        reqInfo.setUserId(uid);
        GetAppListTrans trans = new GetAppListTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * 获取用户web列表
     */
    public static HttpTrans queryWebList(String uid) {
        // Only the user id is sent; preDo keeps the trans default.
        QueryWebListReqInfo reqInfo = new QueryWebListReqInfo();
        reqInfo.setUid(uid);
        QueryWebListTrans trans = new QueryWebListTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * 请求js校验参数相关数据
     *
     * @param url 当前请求的js校验参数的url地址
     */
    public static HttpTrans getTicket(String url) {
        // The page URL is the only input; the ticket data comes back through GetTicketTrans.
        GetTicketReqInfo reqInfo = new GetTicketReqInfo();
        reqInfo.setUrl(url);
        GetTicketTrans trans = new GetTicketTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 在js代码运行之前获取配置信息以校验合法性
     */
    public static HttpTrans validateJs(String nonce, String timestamp, String url, String appKey, String signature) {
        // All five values are forwarded exactly as received. No signature is computed here; the
        // caller supplies nonce, timestamp and signature.
        ValidateJsReqInfo reqInfo = new ValidateJsReqInfo();
        reqInfo.setUrl(url);
        reqInfo.setAppKey(appKey);
        reqInfo.setNonce(nonce);
        reqInfo.setTimestamp(timestamp);
        reqInfo.setSignature(signature);
        ValidateJsTrans trans = new ValidateJsTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 业务登录
     *
     * @param uid      账号
     * @param password 密码
     */
    public static HttpTrans bizLogin(String uid, String password) {
        // The account goes into the email field. As in netLogin, the trans is created first so
        // that its header can encrypt the password.
        BizLoginReqInfo reqInfo = new BizLoginReqInfo();
        BizLoginTrans trans = new BizLoginTrans(reqInfo);
        reqInfo.setEmail(uid);
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(password, trans.getReqHeader()));
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        trans.setReqData(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 加入群二维码扫描
     */
    public static HttpTrans enterGroupForSign(String address) {
        // There is no request info. The scanned address is set directly on the trans with
        // setAddrUrl.
        EnterGroupByQRSTrans trans = new EnterGroupByQRSTrans();
        trans.setPreDo(false);
        trans.setAddrUrl(address);
        send(trans);
        return trans;
    }

    /**
     * 验证群二维码的合法性
     */
    public static HttpTrans validQR(String address, int loginType) {
        // The scanned address and loginType are both set directly on the trans before it is
        // queued.
        ValidQRSTrans trans = new ValidQRSTrans();
        trans.setPreDo(false);
        trans.setAddrUrl(address);
        trans.setLoginType(loginType);
        send(trans);
        return trans;
    }

    /**
     * 确认网页版登录
     *
     * @param mac        设备id
     * @param qrcodeType 扫二维码参数类型
     */
    public static HttpTrans webLogin(String mac, String qrcodeType) {
        // Here the device id comes from the caller as mac, whereas cancalWebLogin reads it from
        // DeviceUtils itself.
        WebConfirmLoginReqInfo reqInfo = new WebConfirmLoginReqInfo();
        reqInfo.setMac(mac);
        reqInfo.setQrcodeType(qrcodeType);
        WebConfirmLoginTrans trans = new WebConfirmLoginTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 取消网页版登录
     *
     * @param qrcodeType 扫二维码参数类型
     */
    public static HttpTrans cancalWebLogin(String qrcodeType) {
        // The local device id and the QR type are sent.
        CancelWebLoginReqInfo reqInfo = new CancelWebLoginReqInfo();
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        reqInfo.setQrcodeType(qrcodeType);
        CancelWebLoginTrans trans = new CancelWebLoginTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static void bindEmail(String inputMail) {
        // This returns void, so the caller never holds the trans and cannot pass it to cancel().
        // The same applies to unBindEmail and getBindEmail.
        BindEmailReqInfo reqInfo = new BindEmailReqInfo();
        reqInfo.setEmail(inputMail);
        BindEmailTrans trans = new BindEmailTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
    }

    public static void unBindEmail(String email) {
        // Only the address to unbind is sent, with preDo false.
        UnBindEmailReqInfo reqInfo = new UnBindEmailReqInfo();
        reqInfo.setEmail(email);
        UnBindEmailTrans trans = new UnBindEmailTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
    }

    public static void getBindEmail(String account) {
        // The account goes into the userId field; preDo keeps the trans default.
        GetBindEmailReqInfo reqInfo = new GetBindEmailReqInfo();
        reqInfo.setUserId(account);
        GetBindEmailTrans trans = new GetBindEmailTrans(reqInfo);
        send(trans);
    }

    public static HttpTrans getImportantNotice(String uid) {
        // The user id is the only field; the notice data comes back through
        // GetImportantNoticeTrans.
        GetImportantNoticeInfo request = new GetImportantNoticeInfo();
        request.setUid(uid);
        GetImportantNoticeTrans trans = new GetImportantNoticeTrans(request);
        send(trans);
        return trans;
    }


    public static HttpTrans tsPutFeed(String content, ArrayList<Long> topics, int draftId) {
        // The content, topic ids and draft id are forwarded unchanged.
        TSPutFeedReqInfo request = new TSPutFeedReqInfo();
        request.setContent(content);
        request.setTopics(topics);
        request.setDraftId(draftId);
        TSPutFeedTrans trans = new TSPutFeedTrans(request);
        send(trans);
        return trans;
    }


    public static HttpTrans tsGetFeedList(int limit, Long time, Long topicId, boolean postRefresh) {
        // time and topicId are boxed Long values forwarded as given, so a null reaches the request
        // info unchanged. postRefresh goes into the request alongside the limit.
        TSGetFeedListReqInfo request = new TSGetFeedListReqInfo();
        request.setLimit(limit);
        request.setTime(time);
        request.setTopicId(topicId);
        request.setPostRefresh(postRefresh);
        TSGetFeedListTrans trans = new TSGetFeedListTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static HttpTrans tsGetFeed(Long feedId, boolean attach) {
        // attach is forwarded with the feed id.
        TSGetFeedReqInfo request = new TSGetFeedReqInfo();
        request.setFeedId(feedId);
        request.setAttach(attach);
        TSGetFeedTrans trans = new TSGetFeedTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static HttpTrans tsRemoveFeed(Long feedId) {
        // Only the feed id is sent.
        TSRemoveFeedReqInfo request = new TSRemoveFeedReqInfo();
        request.setFeedId(feedId);
        TSRemoveFeedTrans trans = new TSRemoveFeedTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static HttpTrans tsPutComment(Long feedId, String content, Long reply, Long replyCommentId) {
        // reply and replyCommentId are boxed and forwarded as given, together with the feed id and
        // content.
        TSPutCommentReqInfo request = new TSPutCommentReqInfo();
        request.setFeedId(feedId);
        request.setContent(content);
        request.setReply(reply);
        request.setReplyCommentId(replyCommentId);
        TSPutCommentTrans trans = new TSPutCommentTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static HttpTrans tsPutSimle(Long feedId) {
        // Only the feed id is sent.
        TSPutSmileReqInfo request = new TSPutSmileReqInfo();
        request.setFeedId(feedId);
        TSPutSmileTrans trans = new TSPutSmileTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsGetMsg(Long time, boolean doUnreadClean) {
        // doUnreadClean goes into the request's update field, together with the time cursor.
        TSGetMsgReqInfo request = new TSGetMsgReqInfo();
        request.setTime(time);
        request.setUpdate(doUnreadClean);
        TSGetMsgTrans trans = new TSGetMsgTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsSetTime(Long newFeed, Long newRelated) {
        // newRelated is stored through setRelated, next to newFeed.
        TSSetTimeReqInfo request = new TSSetTimeReqInfo();
        request.setNewFeed(newFeed);
        request.setRelated(newRelated);
        TSSetTimeTrans trans = new TSSetTimeTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsCount(int newsCount, boolean newFeed, boolean related) {
        // The count and both booleans are forwarded unchanged; no preDo is set, so the trans
        // default applies.
        TSCountReqInfo request = new TSCountReqInfo();
        request.setFeedNum(newsCount);
        request.setNewFeed(newFeed);
        request.setRelated(related);
        TSCountTrans trans = new TSCountTrans(request);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsRemoveSmile(Long feedId, Long unuse) {
        // Only the feed id is placed in the request.
        TSRemoveSmileReqInfo request = new TSRemoveSmileReqInfo();
        request.setFeedId(feedId);
        TSRemoveSmileTrans trans = new TSRemoveSmileTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsRemoveComment(Long feedId, Long id) {
        // The feed id and the comment id are sent.
        TSRemoveCommentReqInfo request = new TSRemoveCommentReqInfo();
        request.setFeedId(feedId);
        request.setId(id);
        TSRemoveCommentTrans trans = new TSRemoveCommentTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static void tsGetCommentList(int type, Long id, Long time) {
        // id fills the feedId field. The method returns void, so this trans cannot be cancelled by
        // the caller.
        TSGetCommentListReqInfo request = new TSGetCommentListReqInfo();
        request.setType(type);
        request.setFeedId(id);
        request.setTime(time);
        TSGetCommentListTrans trans = new TSGetCommentListTrans(request);
        trans.setPreDo(false);
        send(trans);
    }


    public static FNHttpsTrans tsDelMsg(Long msgId) {
        // A single message id is sent, with preDo at its default.
        TSDelMsgReqInfo request = new TSDelMsgReqInfo();
        request.setMsgId(msgId);
        TSDelMsgTrans trans = new TSDelMsgTrans(request);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsDelMsgAll() {
        // No request info is needed; preDo is false.
        TSDelMsgAllTrans trans = new TSDelMsgAllTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans tsGetLastCommentList(Long id) {
        // The comment id is sent to ask for comments after it.
        TSGetCommentsAfterCommentIdReqInfo request = new TSGetCommentsAfterCommentIdReqInfo();
        request.setCommentId(id);
        TSGetCommentsAfterCommentIdTrans trans = new TSGetCommentsAfterCommentIdTrans(request);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsGetUserFeedList(Long time, Long uid) {
        // The time cursor and the user id are forwarded unchanged.
        TSGetUserFeedListReqInfo request = new TSGetUserFeedListReqInfo();
        request.setTime(time);
        request.setUid(uid);
        TSGetUserFeedListTrans trans = new TSGetUserFeedListTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsGetTopiclist() {
        // No request info or preDo setting; the trans is queued as constructed.
        TSGetTopicListTrans trans = new TSGetTopicListTrans();
        send(trans);
        return trans;
    }

    // 电话会议模块http
    public static FNHttpsTrans telCongif(String uid) {
        // Only the uid is sent; this and the following conference calls mostly set preDo false.
        TelConfigReqInfo request = new TelConfigReqInfo();
        request.setUid(uid);
        TelConfigTrans trans = new TelConfigTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telConference() {
        // The conference trans needs no request info.
        TelConferenceTrans trans = new TelConferenceTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telConferenceList() {
        // The list trans needs no request info.
        TelConListTrans trans = new TelConListTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telConHistoryList(long sTime, int pageNum) {
        // pageNum is stored as the page size, next to the start time used as the cursor.
        TelHistoryReqInfo request = new TelHistoryReqInfo();
        request.setTime(sTime);
        request.setPageSize(pageNum);
        TelHistoryTrans trans = new TelHistoryTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telBookConference(String theme, long sTime, List<TelContact> con) {
        // The theme, start time and member contacts are forwarded unchanged.
        TelBookConferenceReqInfo request = new TelBookConferenceReqInfo();
        request.setTheme(theme);
        request.setStartTime(sTime);
        request.setMembers(con);
        TelBooksConferenceTrans trans = new TelBooksConferenceTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telGetNowList(long cId, long sTime, int limit) {
        // cId fills the gid field, sTime fills lastCreateTime as the paging cursor, and limit caps
        // the page.
        TelGetNowListReqInfo request = new TelGetNowListReqInfo();
        request.setGid(cId);
        request.setLastCreateTime(sTime);
        request.setLimit(limit);
        TelGetNowListTrans trans = new TelGetNowListTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telNowMy(long cId) {
        // cId fills the companyId field; preDo is not set here.
        TelMyReqInfo request = new TelMyReqInfo();
        request.setCompanyId(cId);
        TelMyTrans trans = new TelMyTrans(request);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telCreateNow(String theme, int src, long gId, String gName, List<TelContact> con) {
        // The five arguments map one-to-one onto theme, src, gid, gname and members.
        TelCreateNowReqInfo request = new TelCreateNowReqInfo();
        request.setTheme(theme);
        request.setSrc(src);
        request.setGid(gId);
        request.setGname(gName);
        request.setMembers(con);
        TelCreateNowTrans trans = new TelCreateNowTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telRecreateNow(TelGetNowItemResInfo info) {
        // Only getNowId() is read from info, so the other fields of the passed object do not
        // affect the request. A null info throws NullPointerException before anything is sent.
        TelRecreateNowReqInfo request = new TelRecreateNowReqInfo();
        request.setNowId(info.getNowId());
        TelRecreateNowTrans trans = new TelRecreateNowTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telNowInfo(long nowId, long sTime, long logId) {
        // sTime and logId form the paging cursor as lastCallStartTime and lastCallId.
        TelGetNowInfoReqInfo request = new TelGetNowInfoReqInfo();
        request.setNowId(nowId);
        request.setLastCallStartTime(sTime);
        request.setLastCallId(logId);
        TelGetNowInfoTrans trans = new TelGetNowInfoTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telNowChangeState(long nowId, long mId, int call, int voice, int isKick, int isSend) {
        // Six values describe one member change. mId becomes memberId, isKick becomes kick and
        // isSend becomes sms, while call and voice keep their names; each int is forwarded
        // unchanged.
        TelSetMemberReqInfo request = new TelSetMemberReqInfo();
        request.setNowId(nowId);
        request.setCall(call);
        request.setMemberId(mId);
        request.setVoice(voice);
        request.setKick(isKick);
        request.setSms(isSend);
        TelSetMemberTrans trans = new TelSetMemberTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telGetDetail(long id) {
        // Only the id is sent; preDo keeps the trans default.
        TelDetailReqInfo request = new TelDetailReqInfo();
        request.setId(id);
        TelDetailTrans trans = new TelDetailTrans(request);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telAllMute(long nowId, int isMute) {
        // The mute value and the conference id are sent.
        TelAllMuteReqInfo request = new TelAllMuteReqInfo();
        request.setMute(isMute);
        request.setNowId(nowId);
        TelAllMuteTrans trans = new TelAllMuteTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telNowEnd(long nowId) {
        // Only the conference id is sent.
        TelEndNowReqInfo request = new TelEndNowReqInfo();
        request.setNowId(nowId);
        TelEndNowTrans trans = new TelEndNowTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans telNowAddMember(long nowId, List<TelContact> tCon) {
        // The new members are sent with the conference id.
        TelAddMemberReqInfo request = new TelAddMemberReqInfo();
        request.setNowId(nowId);
        request.setMembers(tCon);
        TelAddMemberTrans trans = new TelAddMemberTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans getFeedbackUnread() {
        // Only an empty or null account stops the request here. The account is then converted with
        // Long.valueOf, which is not inside a try block, so a non-numeric account throws
        // NumberFormatException out of this method.
        String userId = AppState.getAccount();
        if (StringUtils.isEmpty(userId)) {
            return null;
        }

        GetFeedbackUnreadReqInfo req = new GetFeedbackUnreadReqInfo();
        req.setUserId(Long.valueOf(userId));
        GetFeedbackUnreadTrans trans = new GetFeedbackUnreadTrans(req);

        // send it
        send(trans);

        return trans;
    }

    public static FNHttpsTrans createFeedback(String content, String feedImg, int feedType, String logUrl) {
        // Besides the user's text, image, type and log URL, the request collects client details
        // automatically: device model, OS version, full app version and a JSON string of device
        // info. createBgTrans can rebuild this trans from stored JSON under code 560, but this
        // helper dispatches with send.
        CreateFeedbackReqInfo info = new CreateFeedbackReqInfo();
        info.setFeedContent(content);
        info.setFeedPic(feedImg);
        info.setFeedType(feedType);
        info.setFeedClient(DeviceUtils.getModel());
        info.setFeedOS(DeviceUtils.getOsVersion());
        info.setFeedVersion(AppInfo.getFullVersion());
        info.setFeedExtends(DeviceUtils.getDeviceInfoJson());
        info.setLogUrl(logUrl);
        CreateFeedbackTrans trans = new CreateFeedbackTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * ---------------------------------------- 内部邮箱相关 -------------------------
     */

    public static FNHttpsTrans bindInlineEmail(String emailAddress) {
        // The address is sent as mail; the result comes back through InlineBindEmailTrans.
        InlineBindEmailReqInfo info = new InlineBindEmailReqInfo();
        info.setMail(emailAddress);
        InlineBindEmailTrans trans = new InlineBindEmailTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans unbindInlineEmail(String emailAddress) {
        // Only the address is sent, with preDo false.
        InlineUnBindEmailReqInfo info = new InlineUnBindEmailReqInfo();
        info.setMail(emailAddress);
        InlineUnBindEmailTrans trans = new InlineUnBindEmailTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans authInlineEmail(Context context, String userId) {
        // Unlike the other account requests, mac here is the Wi-Fi MAC address read through the
        // passed Context, not the DeviceUtils device id. userId fills the mail field.
        InlineEmailAuthReqInfo info = new InlineEmailAuthReqInfo();
        info.setMail(userId);
        info.setMac(NetworkUtils2.getWifiMacAddress(context));
        InlineEmailAuthTrans trans = new InlineEmailAuthTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getInlineBindInfo(String userId) {
        // userId fills the mail field; preDo keeps the trans default.
        InlineGetBindInfoReqInfo info = new InlineGetBindInfoReqInfo();
        info.setMail(userId);
        InlineGetBindInfoTrans trans = new InlineGetBindInfoTrans(info);
        send(trans);
        return trans;
    }


    /**
     * 获取会议信息
     */
    public static FNHttpsTrans telGetDetailAndStatus(long tId) {
        // Only the conference id is sent; the result carries both detail and status.
        TelGetDetailAndStatusReqInfo request = new TelGetDetailAndStatusReqInfo();
        request.setId(tId);
        TelGetDetailAndStatusTrans trans = new TelGetDetailAndStatusTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    /**
     * 取消会议
     */
    public static FNHttpsTrans telCancelConference(long id) {
        // The id is wrapped in the generic TelIdReqInfo.
        TelIdReqInfo request = new TelIdReqInfo();
        request.setId(id);
        TelCancelTrans trans = new TelCancelTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;

    }

    public static FNHttpsTrans sendSmsCode(String email,
                                           String mobile,
                                           String countryCode,
                                           int sendType,
                                           int msgType
    ) {
        // The device id, email, mobile and country code are sent together with the two type
        // values.
        SendSmsCodeReqInfo request = new SendSmsCodeReqInfo();
        request.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        request.setEmail(email);
        request.setMobile(mobile);
        request.setCountryCode(countryCode);
        request.setMsgType(sendType);
        request.setType(msgType);
        SendSmsCodeTrans trans = new SendSmsCodeTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans sendSmsCodeLogined(String email,
                                           String mobile,
                                           String countryCode,
                                           int sendType,
                                           int msgType
    ) {
        // The fields are identical to sendSmsCode; only the trans class differs. Keep both in step
        // when fields change.
        SendSmsCodeReqInfo request = new SendSmsCodeReqInfo();
        request.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        request.setEmail(email);
        request.setMobile(mobile);
        request.setCountryCode(countryCode);
        request.setMsgType(sendType);
        request.setType(msgType);
        SendSmsCodeLoginedTrans trans = new SendSmsCodeLoginedTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans updateMobile(String mobile,
                                            String validCode,
                                            String countryCode,
                                            int isVisible) {
        // The new number, its verification code, country code and the visibility value are sent
        // together; preDo keeps the default.
        UpdateMobileReqInfo request = new UpdateMobileReqInfo();
        request.setMobile(mobile);
        request.setValidCode(validCode);
        request.setCountryCode(countryCode);
        request.setIsMobileVisible(isVisible);
        UpdateMobileTrans trans = new UpdateMobileTrans(request);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans isMobileVisible(
            int isVisible
    ) {
        // Only the visibility value is sent.
        IsMobileVisibleReqInfo request = new IsMobileVisibleReqInfo();
        request.setIsVisible(isVisible);
        IsMobileVisibleTrans trans = new IsMobileVisibleTrans(request);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans setRemarkName(String guid, String remarkName) {
        // The contact guid and the remark text are sent.
        SetRemarkNameReqInfo request = new SetRemarkNameReqInfo();
        request.setGuid(guid);
        request.setRemark(remarkName);
        SetRemarkNameTrans trans = new SetRemarkNameTrans(request);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans getFrequentUserList(long time) {
        // The caller supplies the last update time; nothing is read from AccountPrefs here.
        GetFrequentUserListReqInfo request = new GetFrequentUserListReqInfo();
        request.setLastUpdateTime(time);
        GetFrequentUserListTrans trans = new GetFrequentUserListTrans(request);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans setFrequentContact(String frequentUid, int state) {
        // A single uid string goes into the guids field, with the state value.
        SetFrequentUserReqInfo request = new SetFrequentUserReqInfo();
        request.setGuids(frequentUid);
        request.setState(state);
        SetFrequentUserTrans trans = new SetFrequentUserTrans(request);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans searchUserList(String keyword) {
        // The keyword is forwarded unchanged.
        SearchUserListReqInfo request = new SearchUserListReqInfo();
        request.setKeyword(keyword);
        SearchUserListTrans trans = new SearchUserListTrans(request);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans addCollectSticker(CollectStickerInfoJsonModel item) {
        AddCollectStickerReqInfo request = new AddCollectStickerReqInfo();
        // The id is copied only when the item has one. A present but non-numeric id makes
        // Long.parseLong throw NumberFormatException out of this method.
        if (item.getId() != null) {
            request.setId(Long.parseLong(item.getId()));
        }
        // The item is wrapped in a CollectStickerInfo and serialized with fastjson. The request
        // therefore carries it as a JSON string rather than as nested fields.
        CollectStickerInfo info = new CollectStickerInfo();
        info.setData(item);
        request.setInfo(JSON.toJSONString(info));
        AddCollectStickerTrans trans = new AddCollectStickerTrans(request);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans deleteCollectSticker(long[] ids) {
        // The id array is handed to the request unchanged.
        DeleteCollectStickerReqInfo info = new DeleteCollectStickerReqInfo();
        info.setIds(ids);
        DeleteCollectStickerTrans trans = new DeleteCollectStickerTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getCollectStickers(GetCollectStickersReq request) {
        // The caller builds the request; this helper only wraps and queues it.
        GetCollectStickersTrans trans = new GetCollectStickersTrans(request);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans moveCollectSticker(long[] ids) {
        // The ids go directly to the trans constructor; no request-info object is built here.
        MoveCollectStickerTrans trans = new MoveCollectStickerTrans(ids);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getBatchUserInfo(ArrayList<String> ids) {
        // The id list is passed through unchanged.
        GetBatchUserInfoReqInfo info = new GetBatchUserInfoReqInfo();
        info.setUserIds(ids);
        GetBatchUserInfoTrans trans = new GetBatchUserInfoTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans setSessionTop(String contactId, SessionTypeEnum sessionTypeEnum) {
        // The current time in milliseconds, converted to a string, is stored with the contact.
        // addBgReq(1, -1) is then called before sendBg, which calls buildBgReq and, when offline,
        // hands the trans to BgRequestHelper instead of dropping it. createBgTrans rebuilds this
        // trans type from stored SessionTopInfo JSON under code 430.
        SessionTopInfo info = SessionTopInfo.createTopInfo(contactId, sessionTypeEnum, "" + System.currentTimeMillis());
        SetSessionTopTrans trans = new SetSessionTopTrans(info);
        trans.setPreDo(false);
        trans.addBgReq(1, -1);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans cancelSessionTop(String contactId, SessionTypeEnum sessionTypeEnum) {
        // This mirrors setSessionTop step for step with the cancel trans, which createBgTrans
        // rebuilds under code 431.
        SessionTopInfo info = SessionTopInfo.createTopInfo(contactId, sessionTypeEnum, "" + System.currentTimeMillis());
        CancelSessionTopTrans trans = new CancelSessionTopTrans(info);
        trans.setPreDo(false);
        trans.addBgReq(1, -1);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans getSessionTopList() {
        // The list query is a plain send, not a background request.
        GetSessionTopListTrans trans = new GetSessionTopListTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans batSetSessionTop(List<String> contactIds, List<SessionTypeEnum> sessionTypeEnums, List<String> times) {
        BatSetSessionTopReqInfo info = new BatSetSessionTopReqInfo();
        List<SessionTopInfo> sessionTopInfos = new ArrayList<>();
        SessionTopInfo temp;
        // The loop is driven by contactIds.size(). sessionTypeEnums and times must hold at least
        // that many entries, or get(i) throws IndexOutOfBoundsException, and any extra entries are
        // ignored. For example, 2 contacts, 2 types and 3 times give 2 entries, and the third time
        // is unused.
        for (int i = 0; i < contactIds.size(); i++) {
            temp = SessionTopInfo.createTopInfo(contactIds.get(i), sessionTypeEnums.get(i), times.get(i));
            sessionTopInfos.add(temp);
        }
        info.setTopList(sessionTopInfos);
        FNHttpsTrans trans = new BatSetSessionTopListTrans(info);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans batCancelSessionTop(List<RecentContact> recentContacts) {
        FNHttpsTrans trans;
        // Two or more contacts go into one batch request. Exactly one contact goes through
        // cancelSessionTop instead. An empty list reaches get(0), which throws
        // IndexOutOfBoundsException, so callers must pass at least one contact.
        if (recentContacts.size() > 1) {
            BatSetSessionTopReqInfo info = new BatSetSessionTopReqInfo();
            List<SessionTopInfo> sessionTopInfos = new ArrayList<>(recentContacts.size());
            for (RecentContact item : recentContacts) {
                // Each entry is built from its RecentContact; the other overloads build entries
                // from the contact id, session type and a time string.
                sessionTopInfos.add(SessionTopInfo.createTopInfo(item));
            }
            info.setTopList(sessionTopInfos);
            BatCancelSessionTopListTrans t = new BatCancelSessionTopListTrans(info);
            trans = t;
            t.setPreDo(false);
            t.addBgReq(1, -1);
            sendBg(trans);
        } else {
            RecentContact contact = recentContacts.get(0);
            trans = cancelSessionTop(contact.getContactId(), contact.getSessionType());
        }
        return trans;
    }

    public static FNHttpsTrans batSetSessionTop(List<RecentContact> recentContacts) {
        FNHttpsTrans trans;
        // The same size rule as batCancelSessionTop applies: more than one contact gives a batch
        // request, one contact goes through setSessionTop, and an empty list throws at get(0).
        if (recentContacts.size() > 1) {
            BatSetSessionTopReqInfo info = new BatSetSessionTopReqInfo();
            List<SessionTopInfo> sessionTopInfos = new ArrayList<>(recentContacts.size());
            for (RecentContact item : recentContacts) {
                sessionTopInfos.add(SessionTopInfo.createTopInfo(item));
            }
            info.setTopList(sessionTopInfos);
            BatSetSessionTopListTrans t = new BatSetSessionTopListTrans(info);
            trans = t;
            t.addBgReq(1, -1);
            sendBg(trans);
        } else {
            RecentContact contact = recentContacts.get(0);
            trans = setSessionTop(contact.getContactId(), contact.getSessionType());
        }
        return trans;
    }

    public static HttpTrans getUserStatus(String uid) {
        // The single uid is wrapped in a one-element array so that both overloads build the same
        // request type.
        GetUserStatusReqInfo info = new GetUserStatusReqInfo(new String[]{uid});
        GetUserStatusTrans trans = new GetUserStatusTrans(info);
        send(trans);
        return trans;
    }

    public static HttpTrans getUserStatus(String[] uids) {
        // The array is passed through unchanged.
        GetUserStatusReqInfo info = new GetUserStatusReqInfo(uids);
        GetUserStatusTrans trans = new GetUserStatusTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans addFavor(FavorModel favor) {
        // The single model is wrapped in a fresh request info, which the compiler passes to the
        // List overload below. A single favor therefore also goes out through sendBg with
        // addBgReq(1, -1).
        AddFavorReqInfo info = new AddFavorReqInfo();
        info.add(favor);
        return addFavor(info);
    }

    public static FNHttpsTrans addFileFavor(List<FavorModel> favors) {
        AddFavorReqInfo info = new AddFavorReqInfo();
        // This matches addFavor(List) except that the second argument to addBgReq is 6 instead of
        // -1. createBgTrans rebuilds AddFavorTrans from a stored JSON array of FavorModel under
        // code 438.
        info.addAll(favors);
        FNHttpsTrans trans = new AddFavorTrans(info);
        trans.addBgReq(1, 6);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans addFavor(List<FavorModel> favors) {
        AddFavorReqInfo info = new AddFavorReqInfo();
        // The favor list goes out as a background request: addBgReq runs first, and sendBg then
        // builds the background data and either queues the trans or stores it when offline.
        info.addAll(favors);
        FNHttpsTrans trans = new AddFavorTrans(info);
        trans.addBgReq(1, -1);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans deleteFavor(long[] favorIds) {
        // This is also a background request; createBgTrans rebuilds DeleteFavorTrans under code
        // 434.
        DeleteFavorReqInfo info = new DeleteFavorReqInfo();
        info.setIds(favorIds);
        FNHttpsTrans trans = new DeleteFavorTrans(info);
        trans.addBgReq(1, -1);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans fetchFavor() {
        FetchFavorReqInfo info = new FetchFavorReqInfo();
        // The timetag is read from AccountPrefs.getFetchFavorAction(); this method only reads that
        // stored value and does not advance it.
        info.setTimetag(AccountPrefs.getFetchFavorAction());
        FNHttpsTrans trans = new FetchFavorTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans startUrge(long toUid) {
        // The target user id is sent with preDo false.
        UrgeReqInfo reqInfo = new UrgeReqInfo();
        reqInfo.setToUid(toUid);
        UrgeQueryTrans trans = new UrgeQueryTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getDepaetmentList(String companyId, long timetag) {
        // The company id and the caller's timetag are forwarded unchanged.
        GetDepartmentReqInfo info = new GetDepartmentReqInfo();
        info.setCompanyId(companyId);
        info.setTimetag(timetag);

        GetDepartmentTrans trans = new GetDepartmentTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getChildByDepId(String nodeId) {
        // Only the department node id is sent.
        GetChildByDepIdReqInfo info = new GetChildByDepIdReqInfo();
        info.setNodeId(nodeId);

        GetChildByDepIdTrans trans = new GetChildByDepIdTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getCompanyCongig(String companyId) {
        // Only the company id is sent.
        GetCompanyConfigReqInfo info = new GetCompanyConfigReqInfo();
        info.setCompanyId(companyId);
        GetCompanyConfigTrans trans = new GetCompanyConfigTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getRemarkList(long time) {
        // The caller supplies the last update time for the remark list.
        GetRemarkNameReqInfo info = new GetRemarkNameReqInfo();
        info.setLastUpdateTime(time);
        GetRemarkListTrans trans = new GetRemarkListTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getVisiblePermission() {
        GetVisiblePermissionReqInfo info = new GetVisiblePermissionReqInfo();
        // This overload sends the timetag stored in AccountPrefs; the overload below takes the
        // time from the caller instead.
        info.setLastUpdateTime(AccountPrefs.getUpdateVisibleTimetag());
        GetVisiblePermissionTrans trans = new GetVisiblePermissionTrans(info);
        send(trans);
        return trans;
    }

    /**
     * 主动获取可见权限信息
     */
    public static FNHttpsTrans getVisiblePermission(long time) {
        GetVisiblePermissionReqInfo info = new GetVisiblePermissionReqInfo();
        // The caller's time is sent; AccountPrefs is neither read nor changed here.
        info.setLastUpdateTime(time);
        GetVisiblePermissionTrans trans = new GetVisiblePermissionTrans(info);
        send(trans);
        return trans;
    }


    public static FNHttpsTrans checkSmsCode(String code, String mobile, String countryCode, int msgType) {
        // The request constructor takes countryCode, mobile, code, msgType, which differs from
        // this method's parameter order of code, mobile, countryCode, msgType. Keep that order in
        // mind when editing either signature.
        CheckSmsCodeReqInfo info = new CheckSmsCodeReqInfo(countryCode, mobile, code, msgType);
        CheckSmsCodeTrans trans = new CheckSmsCodeTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans bindAccount(String account, String pw, String validCode) {
        BindAccountReqInfo reqInfo = new BindAccountReqInfo();
        // The trans is built before the password so that encryptPW can use its header. The
        // validation code and device id are set on the same request info.
        BindAccountTrans trans = new BindAccountTrans(reqInfo);
        reqInfo.setAccount(account);
        reqInfo.setValidCode(validCode);
        reqInfo.setPassword(FNHttpsPolicy.encryptPW(pw, trans.getReqHeader()));
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans bindMailAccount(String account, String activeCode) {
        // The email, activation code and device id are sent; no password is involved here.
        BindMailAccountReqInfo reqInfo = new BindMailAccountReqInfo();
        reqInfo.setEmail(account);
        reqInfo.setActiveCode(activeCode);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        BindMailAccountTrans trans = new BindMailAccountTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getUserActiveStatus(String mail) {
        // The email and device id are sent; the status arrives through GetUserActiveStatusTrans.
        GetUserActiveStatusReqInfo reqInfo = new GetUserActiveStatusReqInfo();
        reqInfo.setEmail(mail);
        reqInfo.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        GetUserActiveStatusTrans trans = new GetUserActiveStatusTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 邀请激活
     */
    public static final FNHttpsTrans inviteActive(String mail) {
        // The mail argument is stored through setGuid, together with the device id.
        InviteActiveReqInfo info = new InviteActiveReqInfo();
        info.setGuid(mail);
        info.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        InviteActiveTrans trans = new InviteActiveTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 删除移动端登录设备
     */
    public static final FNHttpsTrans removeMobile() {
        // The only field is this device's id.
        RemoveMobileReqInfo info = new RemoveMobileReqInfo();
        info.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        RemoveMobileTrans trans = new RemoveMobileTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans fetchMessageForSpecialContact(String uid, boolean active) {
        FetchSpecialContactMessageReqInfo info = new FetchSpecialContactMessageReqInfo();
        // Unlike getUpgradeMsg, a failed parse does not stop the request. A null or non-numeric
        // uid such as "abc" is logged and sent as 0. active becomes 1 or 0.
        long longInt = 0;
        try {
            longInt = Long.parseLong(uid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        info.setUid(longInt);
        info.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        info.setIsActive(active ? 1 : 0);

        FetchSpecialContactMessageTrans trans = new FetchSpecialContactMessageTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans fetchTasks() {
        FetchTasksReqInfo info = new FetchTasksReqInfo();
        info.setTimetag(AccountPrefs.getTodoTasksTimetag());

        FetchTasksTrans trans = new FetchTasksTrans(info);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans changeTask(Task task) {
        // The caller's Task object itself is modified: its mac is set to this device's id before
        // the task is wrapped and sent.
        task.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        ChangeTasksTrans trans = new ChangeTasksTrans(task);
        send(trans);
        return trans;
    }

    /**
     * Only the task id is sent.
     */
    public static final FNHttpsTrans deleteTask(long id) {
        DeleteTaskReqInfo info = new DeleteTaskReqInfo();
        info.setId(id);
        DeleteTaskTrans trans = new DeleteTaskTrans(info);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans setTaskAlarm(long id, long alarmTime, boolean isFilterPush, int userId) {
        SetTaskAlarmReqInfo info = new SetTaskAlarmReqInfo();
        info.setId(id);
        info.setTimetag(alarmTime);
        // isFilterPush gives type 2 when true and 1 when false. alarmTime is stored as the
        // timetag, and userId goes into the warnAll field.
        info.setType(isFilterPush ? 2 : 1);
        info.setWarnAll(userId);

        SetTaskAlarmTrans trans = new SetTaskAlarmTrans(info);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans urgeTask(long id) {
        // Only the task id is sent.
        UrgeTaskReqInfo info = new UrgeTaskReqInfo();
        info.setId(id);
        UrgeTaskTrans trans = new UrgeTaskTrans(info);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans setTaskStatus(long id, int status) {
        // The status value is forwarded unchanged with the task id.
        SetTaskStatusReqInfo info = new SetTaskStatusReqInfo();
        info.setId(id);
        info.setStatus(status);
        SetTaskStatusTrans trans = new SetTaskStatusTrans(info);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans setTaskLabel(long id, long labelId) {
        SetTaskLabelsReqInfo info = new SetTaskLabelsReqInfo();
        info.setId(id);
        // A labelId of 0 leaves labelIds unset, so only the task id is sent; any other value is
        // sent as a one-element list. For example, setTaskLabel(7, 0) sends id 7 with no labels,
        // and setTaskLabel(7, 3) sends id 7 with [3].
        if (labelId != 0) {
            List<Long> labelIds = new ArrayList<>(1);
            labelIds.add(labelId);
            info.setLabelIds(labelIds);
        }
        SetTaskLabelsTrans trans = new SetTaskLabelsTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans fetchLabels() {
        FetchLabelsReqInfo info = new FetchLabelsReqInfo();
        // The timetag is always 0 here, whatever has been fetched before.
        info.setTimetag(0);
        FetchLabelsTrans trans = new FetchLabelsTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans updateLabel(Label label) {
        UpdateLabelsReqInfo info = new UpdateLabelsReqInfo();
        // Only the label's id and name are copied into the request.
        info.setId(label.getId());
        info.setName(label.getName());
        UpdateLabelsTrans trans = new UpdateLabelsTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans deleteLabel(long id) {
        // Only the label id is sent.
        DeleteLabelReqInfo info = new DeleteLabelReqInfo();
        info.setId(id);
        DeleteLabelsTrans trans = new DeleteLabelsTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans fetchTaskComments(long taskId, long timetag, boolean up) {
        // up is stored as pullUp, next to the task id and the timetag cursor.
        FetchTaskCommentReqInfo info = new FetchTaskCommentReqInfo();
        info.setTaskId(taskId);
        info.setTimetag(timetag);
        info.setPullUp(up);
        FetchTaskCommentTrans trans = new FetchTaskCommentTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans addTaskComment(long taskId, String message) {
        // The comment text is sent with its task id.
        AddTaskCommentReqInfo info = new AddTaskCommentReqInfo();
        info.setTaskId(taskId);
        info.setCommentContent(message);
        AddTaskCommentTrans trans = new AddTaskCommentTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans deleteTaskComment(long taskId, long commentId) {
        // The (taskId, commentId) pair identifies the comment.
        DeleteTaskCommentReqInfo info = new DeleteTaskCommentReqInfo();
        info.setTaskId(taskId);
        info.setCommentId(commentId);
        DeleteTaskCommentTrans trans = new DeleteTaskCommentTrans(info);
        send(trans);
        return trans;
    }

    /**
     * 拉取待办未读信息
     */
    public static FNHttpsTrans fetchUnreadTaskMessages() {
        FetchUnreadTaskMessagesReqInfo info = new FetchUnreadTaskMessagesReqInfo();
        // The stored unread-message timetag and the device id are sent; the stored timetag is only
        // read here.
        info.setTimetag(AccountPrefs.getUnreadTaskMessageTimetag());
        info.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        FetchUnreadTaskMessagesTrans trans = new FetchUnreadTaskMessagesTrans(info);
        send(trans);
        return trans;
    }

    /**
     * 设置待办未读信息为已读
     */
    public static FNHttpsTrans setTaskMsgRead(long taskId, boolean isFilterPush, boolean checkAll, boolean isClickAction) {
        SetTaskMsgReadReqInfo info = new SetTaskMsgReadReqInfo();
        info.setTaskId(taskId);
        // The message type is derived from checkAll through Message.getMessageType. isFilterPush
        // maps to type 2 when true and 1 when false. The overload below takes the message type as
        // an int instead, so the two must be kept in step.
        info.setMessageType(Message.getMessageType(checkAll));
        info.setType(isFilterPush ? 2 : 1);
        info.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        info.setByClickAction(isClickAction);
        SetTaskMsgReadTrans trans = new SetTaskMsgReadTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans setTaskMsgRead(long taskId, boolean isFilterPush, int messageType, boolean isClickAction) {
        SetTaskMsgReadReqInfo info = new SetTaskMsgReadReqInfo();
        info.setTaskId(taskId);
        // The same fields as the boolean overload, but the caller's messageType is sent unchanged.
        info.setMessageType(messageType);
        info.setType(isFilterPush ? 2 : 1);
        info.setMac(DeviceUtils.getDeviceId(AppState.getContext()));
        info.setByClickAction(isClickAction);
        SetTaskMsgReadTrans trans = new SetTaskMsgReadTrans(info);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans elearningSign(String courseScheduleCode) {
        // The course schedule code is the only field.
        ElearningSignReqInfo info = new ElearningSignReqInfo();
        info.setCourseScheduleCode(courseScheduleCode);
        ElearningSignTrans trans = new ElearningSignTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans fetchSystemEmoji(long timetag) {
        // The caller's timetag is forwarded; AccountPrefs is not consulted.
        SystemEmojiReqInfo req = new SystemEmojiReqInfo();
        req.setTimetag(timetag);

        SystemEmojiTrans trans = new SystemEmojiTrans(req);
        send(trans);
        return trans;
    }


    /*    -------------系统底层接口------------------------------    */
    public static HttpTask send(FNHttpsTrans trans) {
        // Without a network, nothing is queued. The trans gets result code -106 and the localized
        // network_fail message, it is posted through
        // RemoteUtils.sendRemoteObject(trans.toRemote()), and the method returns null. Helpers
        // above ignore this return value and still hand the trans back to their callers.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            trans.setResCode(-106);
            trans.setResMsg(AppState.getContext().getString(R.string.network_fail));
            RemoteUtils.sendRemoteObject(trans.toRemote());
            return null;
        }
        // When the network is up, the trans is queued on the shared HttpTaskManager and the
        // resulting HttpTask is returned.
        return HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    public static HttpTask syncSend(FNHttpsTrans trans) {
        // The offline path is identical to send's: code -106 plus the localized message, posted
        // through RemoteUtils, with a null return.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            trans.setResCode(-106);
            trans.setResMsg(AppState.getContext().getString(R.string.network_fail));
            RemoteUtils.sendRemoteObject(trans.toRemote());
            return null;
        }
        // When online, HttpsOKFoPostSyncTask.run() is called directly on the caller's thread
        // instead of going through HttpTaskManager, and its HttpTask result is returned.
        return new HttpsOKFoPostSyncTask(trans).run();
    }

    public static void cancel(HttpTrans trans) {
        // The trans object itself is the key HttpTaskManager uses to find the task, so callers
        // must keep the exact instance that a helper returned.
        HttpTaskManager.getInstance().cancelTaskForKey(trans);
    }

    public static void sendBg(FNHttpsTrans trans) {
        // buildBgReq runs first, before the network check, on both the offline and the online
        // path.
        trans.buildBgReq();
        // When offline, the trans goes to BgRequestHelper.saveAndStart. Unlike send, no error code
        // is set and nothing is posted through RemoteUtils.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            BgRequestHelper.saveAndStart(trans);
            return;
        }
        HttpTaskManager.getInstance().reqHttpTask(trans);
    }


    public static void reSendBg(FNHttpsTrans trans) {
        // When offline, this returns silently without storing or reporting anything. Unlike
        // sendBg, it does not call buildBgReq before queuing.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            return;
        }
        HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    // 按请求码把保存的后台请求数据还原为请求
    public static HttpTrans createBgTrans(int transCode, String data) {
        // Each known code rebuilds one trans type from the JSON string that was stored for it: 430
        // and 431 from SessionTopInfo, 434 from DeleteFavorReqInfo, 438 from a FavorModel array
        // and 560 from CreateFeedbackReqInfo. Any other code returns null. The rebuilt trans gets
        // no preDo or addBgReq calls here.
        switch (transCode) {
            case 430: {
                SessionTopInfo info = JSON.parseObject(data, SessionTopInfo.class);
                SetSessionTopTrans trans = new SetSessionTopTrans(info);
                return trans;
            }
            case 431: {
                SessionTopInfo info = JSON.parseObject(data, SessionTopInfo.class);
                CancelSessionTopTrans trans = new CancelSessionTopTrans(info);
                return trans;
            }
            case 434: {
                DeleteFavorReqInfo info = JSON.parseObject(data, DeleteFavorReqInfo.class);
                DeleteFavorTrans trans = new DeleteFavorTrans(info);
                return trans;
            }
            case 438: {
                List<FavorModel> models = null;
                // Only this case catches parse errors. A failure is logged under TAG, models stays
                // null, and the break leads to the null return. In the other cases, a
                // JSON.parseObject failure propagates to the caller.
                try {
                    models = JSON.parseArray(data, FavorModel.class);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception disappear: " + e.getMessage());
                }
                if (models != null) {
                    AddFavorReqInfo info = new AddFavorReqInfo();
                    info.addAll(models);
                    AddFavorTrans trans = new AddFavorTrans(info);
                    return trans;
                }
                break;
            }
            case 560: {
                CreateFeedbackReqInfo info = JSON.parseObject(data, CreateFeedbackReqInfo.class);
                CreateFeedbackTrans trans = new CreateFeedbackTrans(info);
                return trans;
            }
        }
        return null;
    }


    /**
     * 上报nos
     *
     * @param fileSizeByte 文件大小,单位为字节
     */
    public static final HttpTrans uploadNosRecord(String fileName, String fileUrl, long fileSizeByte) {
        NosUploadRecordTrans.ReqInfo reqInfo = new NosUploadRecordTrans.ReqInfo();
        // The file name, URL and byte size are reported; the request is sent with preDo false.
        reqInfo.setFileName(fileName);
        reqInfo.setFileUrl(fileUrl);
        reqInfo.setFileSizeByte(fileSizeByte);
        final NosUploadRecordTrans httpsTrans = new NosUploadRecordTrans(reqInfo);
        httpsTrans.setPreDo(false);
        send(httpsTrans);
        return httpsTrans;
    }

    /**
     * 查询外出打卡记录
     */
    public static final HttpTrans queryOuttingRecords() {
        // The query trans carries no request info.
        OuttingQueryRecordsTrans httpsTrans = new OuttingQueryRecordsTrans();
        httpsTrans.setPreDo(false);
        FNHttpClient.send(httpsTrans);

        return httpsTrans;
    }


    /**
     * 外出打卡
     *
     * @param lng       经度
     * @param lat       纬度
     * @param address   地址
     * @param memo      备注
     * @param imagePath 照片路径
     * @param atUids    抄送人
     */
    public static final HttpTrans doOuttingPunch(double lng, double lat, String address, String memo, String imagePath, List<String> atUids) {
        // 生成请求参数
        OuttingPunchParams params = new OuttingPunchParams();

        // 封装外出打卡记录
        params.setAttendanceRecord(new LocationWrapper(lng, lat, address, null));

        // 备注信息
        params.setRemark(memo);

        // 照片
        List<String> images = new ArrayList<>(1);
        // The images list holds at most one path; an empty or null imagePath leaves it empty, and
        // the empty list is still set on the params.
        if (!TextUtils.isEmpty(imagePath)) {
            images.add(imagePath);
        }
        params.setImages(images);

        // 需要抄送的人员
        List<OuttingPunchParamsUser> reportUsers = new ArrayList<>(2);
        if (atUids != null && atUids.size() > 0) {
            for (String uid : atUids) {
                // Each uid is parsed separately, and one that fails is printed and skipped instead
                // of aborting the punch. For example, atUids ["12", "x"] yields a single report
                // user with id 12. A null or empty list gives an empty reportUsers list.
                try {
                    OuttingPunchParamsUser user = new OuttingPunchParamsUser();
                    user.setId(Long.parseLong(uid));
                    reportUsers.add(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        params.setReportUsers(reportUsers);

        // 封装请求
        DoOuttingPunchTrans httpsTrans = new DoOuttingPunchTrans(params);
        // The assembled params go to the trans constructor, and the trans is queued with preDo
        // false.
        httpsTrans.setPreDo(false);
        FNHttpClient.send(httpsTrans);

        return httpsTrans;
    }

    /**
     * 获取外出打卡详情
     */
    public static final HttpTrans getOuttingPunchDetail(long recordId) {
        // 生成请求参数
        OuttingPunchDetailParams params = new OuttingPunchDetailParams();
        // The record id is the only parameter.
        params.setRecordId(recordId);

        // 封装请求
        OuttingPunchDetailTrans httpsTrans = new OuttingPunchDetailTrans(params);
        httpsTrans.setPreDo(false);
        FNHttpClient.send(httpsTrans);
        return httpsTrans;
    }

    /**
     * 获取用户app设置
     */
    public static final HttpTrans getUserAppGroupSet() {
        // No request info; the trans is queued as constructed.
        GetUserAppGroupTrans trans = new GetUserAppGroupTrans();
        FNHttpClient.send(trans);
        return trans;
    }

    /**
     * 保存分组
     */
    public static final HttpTrans saveUserAppGroupSet(List<AppGroupItem> appGroupItemList) {
        SaveUserAppGroupTrans.ReqParams reqParams = new SaveUserAppGroupTrans.ReqParams();
        // The group list is serialized with fastjson into a JSON array string, and that string is
        // the only field sent.
        String jsonString = JSONArray.toJSONString(appGroupItemList);
        reqParams.setAppGroupSet(jsonString);

        SaveUserAppGroupTrans trans = new SaveUserAppGroupTrans(reqParams);
        FNHttpClient.send(trans);
        return trans;
    }

    /**
     * 获取资深人名单
     */
    public static final HttpTrans fetchSeniorList() {
        // No request info or preDo setting.
        GetSeniorListTrans trans = new GetSeniorListTrans();
        FNHttpClient.send(trans);
        return trans;
    }

    /**
     * 查询协议版本
     */
    public static final HttpTrans queryProtocolVersion() {
        // The protocol version stored in AccountPrefs is sent; this method does not update it.
        int version = AccountPrefs.getProtocolVersion();
        ProtocolVersionReq req = new ProtocolVersionReq();
        req.setVersion(version);

        QueryProtocolVersionTrans trans = new QueryProtocolVersionTrans(req);
        FNHttpClient.send(trans);
        return trans;
    }

    /**
     * 导出个人信息至邮箱
     */
    public static final HttpTrans exportSelfInfoToEmail(String email) {
        // The target email is the only field.
        ExportSelfInfoReq req = new ExportSelfInfoReq();
        req.setEmail(email);
        ExportSelfInfoTrans trans = new ExportSelfInfoTrans(req);
        FNHttpClient.send(trans);
        return trans;
    }

    /**
     * 扫描二维码导出信息
     */
    public static final HttpTrans exportInfoScanQRCode(String verifyCode) {
        // The scanned verification code is the only field.
        ExportInfoScanQrCodeReq req = new ExportInfoScanQrCodeReq();
        req.setVerifyCode(verifyCode);
        ExportInfoByQRTrans trans = new ExportInfoByQRTrans(req);
        FNHttpClient.send(trans);
        return trans;
    }

    /**
     * 用户行为收集
     */
    public static HttpTrans userCollect(int adType) {
        // The request body is a HashMap serialized with fastjson rather than a request-info class.
        // For example, adType 3 produces {"type":3}.
        Map<String, Object> params = new HashMap<>(2);
        params.put("type", adType);
        UserCollectTrans trans = new UserCollectTrans();
        trans.setReqData(JSON.toJSONString(params));
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * 获取已收集的用户行为记录
     */
    public static HttpTrans getDisplayUserCollect(int adType, long timetag) {
        // The map holds type and timetag. For example, adType 1 and timetag 100 serialize to a
        // JSON object with both keys, in whatever order the HashMap yields them.
        Map<String, Object> params = new HashMap<>(2);
        params.put("type", adType);
        params.put("timetag", timetag);
        GetDisplayUserCollectTrans trans = new GetDisplayUserCollectTrans();
        trans.setReqData(JSON.toJSONString(params));
        trans.setPreDo(false);
        send(trans);
        return trans;
    }


}
