// Local stand-in for the IM SDK (AVChatManager): the call engine. A plain stand-in with no media and
// no peer: it keeps the engine's state (rtc, video, preview, mute, speaker, the current call or room),
// answers requests from that state and reports to the state observers the events its own requests cause
// (call established on accept, joined and left channel). Incoming calls reach it from no network here.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChatManager {

    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_RTC_OFF = 403;

    private static final AVChatManager INSTANCE = new AVChatManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    private long nextChatId = 1;
    private long currentChatId;
    private String currentRoom;
    private boolean rtcEnabled;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean localAudioMuted;
    private boolean speakerOn;
    private IVideoRender localRender;
    private final Map<String, IVideoRender> remoteRenders = new HashMap<>();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void observeAVChatState(AVChatStateObserver observer, boolean register) {
        stateObservers.remove(observer);
        if (register) {
            stateObservers.add(observer);
        }
    }

    public synchronized void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        incomingObservers.remove(observer);
        if (register) {
            incomingObservers.add(observer);
        }
    }

    private interface StateEvent {
        void send(AVChatStateObserver o);
    }

    private void report(final StateEvent event) {
        final List<AVChatStateObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(stateObservers);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver o : copy) {
                    event.send(o);
                }
            }
        });
    }

    private <T> void answer(final AVChatCallback<T> callback, final int code, final T result) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    public synchronized long getCurrentChatId() {
        return currentChatId;
    }

    public synchronized boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public synchronized boolean disableRtc() {
        rtcEnabled = false;
        videoEnabled = false;
        previewing = false;
        localRender = null;
        remoteRenders.clear();
        currentChatId = 0;
        currentRoom = null;
        return true;
    }

    public synchronized boolean enableVideo() {
        if (!rtcEnabled) {
            return false;
        }
        videoEnabled = true;
        return true;
    }

    public synchronized boolean disableVideo() {
        videoEnabled = false;
        previewing = false;
        return true;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized void setSpeaker(boolean on) {
        speakerOn = on;
    }

    /**
     * Mirror and scaling type are ignored, and nothing is drawn into the render here, unlike the
     * real engine, which draws call video into it with both settings applied.
     */
    public synchronized boolean setupLocalVideoRender(IVideoRender render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public synchronized boolean setupRemoteVideoRender(String account, IVideoRender render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    public synchronized boolean startVideoPreview() {
        previewing = videoEnabled && localRender != null;
        return previewing;
    }

    public synchronized boolean stopVideoPreview() {
        previewing = false;
        return true;
    }

    /** Places a one-to-one call; it stays the current call until it is hung up. */
    public void call2(String account, AVChatType type, AVChatCallback<AVChatData> callback) {
        AVChatData data = null;
        int code;
        synchronized (this) {
            if (!rtcEnabled) {
                code = CODE_RTC_OFF;
            } else if (account == null || account.isEmpty() || currentChatId != 0) {
                code = CODE_NOT_FOUND;
            } else {
                currentChatId = nextChatId++;
                data = new AVChatData(currentChatId, account);
                code = 200;
            }
        }
        answer(callback, code, data);
    }

    /** Accepts the current call: it is established. */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        boolean ok;
        synchronized (this) {
            ok = rtcEnabled && chatId != 0 && chatId == currentChatId;
        }
        answer(callback, ok ? 200 : CODE_NOT_FOUND, null);
        if (ok) {
            report(new StateEvent() {
                @Override
                public void send(AVChatStateObserver o) {
                    o.onCallEstablished();
                }
            });
        }
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        boolean ok;
        synchronized (this) {
            ok = chatId != 0 && chatId == currentChatId;
            if (ok) {
                currentChatId = 0;
            }
        }
        answer(callback, ok ? 200 : CODE_NOT_FOUND, null);
    }

    /** A control command goes only through the call that is going on. */
    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        boolean ok;
        synchronized (this) {
            ok = chatId != 0 && chatId == currentChatId;
        }
        answer(callback, ok ? 200 : CODE_NOT_FOUND, null);
    }

    /** Joins a multi-user room, which then is the current room and call. */
    public void joinRoom2(final String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        AVChatData data = null;
        int code;
        synchronized (this) {
            if (!rtcEnabled) {
                code = CODE_RTC_OFF;
            } else if (roomName == null || roomName.isEmpty()) {
                code = CODE_NOT_FOUND;
            } else {
                currentRoom = roomName;
                currentChatId = nextChatId++;
                data = new AVChatData(currentChatId, NimStore.get().getAccount());
                code = 200;
            }
        }
        answer(callback, code, data);
        if (code == 200) {
            report(new StateEvent() {
                @Override
                public void send(AVChatStateObserver o) {
                    o.onJoinedChannel(200, null, null, 0);
                }
            });
        }
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        boolean ok;
        synchronized (this) {
            ok = roomName != null && roomName.equals(currentRoom);
            if (ok) {
                currentRoom = null;
                currentChatId = 0;
            }
        }
        answer(callback, ok ? 200 : CODE_NOT_FOUND, null);
        if (ok) {
            report(new StateEvent() {
                @Override
                public void send(AVChatStateObserver o) {
                    o.onLeaveChannel();
                }
            });
        }
    }
}
