/*
 * Codec choice stored by VideoParameters, whose default the tests expect to be VP8.
 */
package app.rtc.sdk.model;

/**
 * Video codecs that a call can prefer.
 */
public enum VideoCodec {
    VP8,
    H264
}
