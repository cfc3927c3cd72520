/*
 * Mutable figures for one received audio stream; the tests expect packetLossRatio to stay 0.0 when
 * no packets were received.
 */
package app.rtc.sdk.model;

/**
 * Statistics of one received audio stream.
 */
public class AudioReceiveStats {
    public int jitterBufferMs;
    public long bytesReceived;
    public long packetsReceived;
    public int packetsLost;
    public double packetLossRatio;
    public String codecName;
}
