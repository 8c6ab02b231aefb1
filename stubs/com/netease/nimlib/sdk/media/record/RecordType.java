// Local stand-in for the IM SDK (RecordType): the audio format a recording is made in.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC;

    public String getFileSuffix() {
        return ".aac";
    }
}
