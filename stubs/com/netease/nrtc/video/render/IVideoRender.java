// Local stand-in for the IM SDK's call engine (IVideoRender): a surface that call video is drawn on.
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
