/*
 * Mutable figures for one audio sender; codecName is the part of the mimeType after the slash,
 * such as opus.
 */
package app.rtc.sdk.model;

/**
 * Statistics of one audio sender.
 */
public class AudioSendStats {
    public double audioLevel;
    public long bytesSent;
    public long packetsSent;
    public String codecName;
}
