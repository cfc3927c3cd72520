/*
 * Mutable figures for one received video stream: the frame size comes from the remote track entry
 * and the counts from its inbound-rtp entry.
 */
package app.rtc.sdk.model;

/**
 * Statistics of one received video stream.
 */
public class VideoReceiveStats {
    public int frameWidth;
    public int frameHeight;
    public int jitterBufferMs;
    public long bytesReceived;
    public long packetsReceived;
    public int packetsLost;
    public double packetLossRatio;
    public String codecName;
}
