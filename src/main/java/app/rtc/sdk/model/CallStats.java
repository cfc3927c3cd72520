/*
 * Mutable result handed to the processAsync callback. It holds maps keyed by the caller's own
 * sender and receiver objects, summed send and receive counters, and the figures of the selected
 * ICE candidate pair.
 */
package app.rtc.sdk.model;

import app.stats.AudioSender;
import app.stats.RtpReceiver;
import app.stats.VideoSender;

import java.util.Map;

/**
 * Statistics of a whole call, built from one RTC statistics report.
 */
public class CallStats {
    public double timestampUs; // Timestamp of the report, in microseconds.

    public Map<AudioSender, AudioSendStats> audioSendStats;
    public Map<VideoSender, VideoSendStats> videoSendStats;
    public Map<RtpReceiver, ReceiveTotals> receiveStats;

    public long audioBytesSent;
    public long audioPacketsSent;
    public long videoBytesSent;
    public long videoPacketsSent;

    public long audioBytesReceived;
    public long audioPacketsReceived;
    public long videoBytesReceived;
    public long videoPacketsReceived;
    /**
     * Audio plus video, for example 95 + 200 = 295 packets in the tests.
     */
    public long totalBytesReceived;
    public long totalPacketsReceived;

    public long audioPacketsLost;
    public long videoPacketsLost;
    public long totalPacketsLost;
    /**
     * Lost over received plus lost, for example 5 / (295 + 5); stays 0.0 when there are no
     * packets.
     */
    public double packetLossRatio;

    public double availableOutgoingBitrate; // Of the selected ICE candidate pair.
    public double roundTripTime; // Of the selected ICE candidate pair, in seconds.
    public String networkType;
    public String localCandidateType;
    public String remoteCandidateType;
}
