// Local stand-in for the IM SDK's call engine (VideoFilterParameter): how a filtered frame is to be used; the stand-in engine carries no media.
package com.netease.nrtc.sdk.common;

public class VideoFilterParameter {
}
