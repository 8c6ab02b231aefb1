// Local stand-in for the IM SDK (FriendServiceObserve): tells when an account's messages were muted or unmuted.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;

public interface FriendServiceObserve {
    void observeMuteListChangedNotify(Observer<MuteListChangedNotify> observer, boolean register);
}
