// Local stand-in for the IM SDK (AVChatTextureViewRenderer): the view call video is drawn on; the stand-in engine draws no frames into it.
package com.netease.nimlib.sdk.avchat.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.netease.nrtc.video.render.IVideoRender;

public class AVChatTextureViewRenderer extends TextureView implements IVideoRender {

    public AVChatTextureViewRenderer(Context context) {
        super(context);
    }

    public AVChatTextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets go of the surface; the stand-in engine holds nothing drawn on it. */
    public void release() {
        if (isAvailable() && getSurfaceTexture() != null) {
            getSurfaceTexture().release();
        }
    }
}
