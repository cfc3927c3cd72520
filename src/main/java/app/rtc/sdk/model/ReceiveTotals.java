/*
 * Result for one receiver: maps from the receiver's own stream objects to their statistics, plus
 * sums over them; the tests expect totalPackets of 95 + 200 = 295.
 */
package app.rtc.sdk.model;

import java.util.Map;

/**
 * Statistics of one receiver: its streams and their totals.
 */
public class ReceiveTotals {
    public Map<AudioReceiveStream, AudioReceiveStats> audioStats;
    public Map<VideoReceiveStream, VideoReceiveStats> videoStats;

    public long audioPackets;
    public long audioBytes;
    public long audioLost;
    public long videoPackets;
    public long videoBytes;
    public long videoLost;
    public long totalPackets;
    public long totalBytes;
}
