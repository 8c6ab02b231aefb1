// Local stand-in for the IM SDK's call engine (VideoFrame): a video frame handed to a filter; the stand-in engine carries no media.
package com.netease.nrtc.sdk.video;

public class VideoFrame {
}
