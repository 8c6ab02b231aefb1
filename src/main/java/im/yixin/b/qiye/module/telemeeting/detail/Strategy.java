/*
 * Each implementation draws the detail page for the one StateFlag its getState returns, redrawn
 * from a TelBookConferenceResInfo through changeUi or reset.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

/**
 * 详情页某一状态的显示
 */
public interface Strategy {

    StateFlag getState();

    /**
     * 同一状态下会议信息更新
     */
    void changeUi(TelBookConferenceResInfo info);

    void reset(TelBookConferenceResInfo info);
}
