// Local stand-in for the IM SDK (NosThumbParam): how a thumbnail of a stored image is cut.
package com.netease.nimlib.sdk.nos.model;

public class NosThumbParam {

    public enum ThumbType {
        Crop
    }
}
