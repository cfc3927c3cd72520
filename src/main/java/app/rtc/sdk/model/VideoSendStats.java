/*
 * Mutable figures for one video sender: the frame size is what gets sent, and the source size and
 * rate are what the media source captured.
 */
package app.rtc.sdk.model;

/**
 * Statistics of one video sender.
 */
public class VideoSendStats {
    public int frameWidth;
    public int frameHeight;
    public int sourceWidth;
    public int sourceHeight;
    public int framesPerSecond;
    public long bytesSent;
    public long packetsSent;
    public double nominalBitrate;
    /**
     * A cap chosen from the sent frame's pixel count; for example, 640x360 gets 1.7e6 in the
     * tests.
     */
    public double maxBitrate;
    public String codecName;
}
