/*
 * Builds by hand the statistics report a peer connection would return for one call, with a
 * microphone and a camera sent and one peer's audio and video received. It passes that report to
 * StatsProcessor.processAsync along with the matching sender and receiver objects. Entries link to
 * each other by id: track to media-source, rtp entries to their track and codec, and transport to
 * candidate pair to candidates. print gets the resulting CallStats as the callback, and main waits
 * on the processor's executor before returning.
 */
import app.rtc.sdk.model.AudioReceiveStream;
import app.rtc.sdk.model.CallStats;
import app.rtc.sdk.model.ReceiveTotals;
import app.rtc.sdk.model.VideoReceiveStream;
import app.rtc.sdk.model.VideoSendStats;
import app.stats.AudioSender;
import app.stats.RtpReceiver;
import app.stats.StatsProcessor;
import app.stats.VideoSender;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

/**
 * The caller's side of one statistics build: senders, a receiver and a WebRTC report in, CallStats out.
 */
public class CallStatsExample {

    public static void main(String[] args) throws InterruptedException {
        StatsProcessor processor = new StatsProcessor();
        AudioSender microphone = new AudioSender("mic");
        VideoSender camera = new VideoSender("cam");
        RtpReceiver peer = new RtpReceiver();
        // The stream objects added here become the keys of this receiver's ReceiveTotals maps, and
        // their track ids must equal the trackIdentifier of the remote track entries below.
        peer.getAudioStreams().add(new AudioReceiveStream("peer-mic"));
        peer.getVideoStreams().add(new VideoReceiveStream("peer-cam"));

        // What PeerConnection.getStats would hand over, built by hand.
        Map<String, RTCStats> map = new HashMap<>();
        // One timestamp in microseconds for every entry and for the report itself;
        // CallStats.timestampUs carries the report's value back.
        long now = 1_700_000_000_000_000L;
        // A local track: remoteSource false and trackIdentifier "mic", equal to the sender's track
        // id, tie it to the microphone, and mediaSourceId points at S1, which holds the audio
        // level.
        add(map, now, "track", "T1", "kind", "audio", "remoteSource", false,
                "trackIdentifier", "mic", "mediaSourceId", "S1");
        add(map, now, "media-source", "S1", "audioLevel", 0.42);
        // Bytes are given as BigInteger and packet counts as long, the same boxed types the tests
        // use; codecId C1 leads to the opus codec entry.
        add(map, now, "outbound-rtp", "O1", "mediaType", "audio", "trackId", "T1", "transportId", "TR",
                "bytesSent", BigInteger.valueOf(64_000), "packetsSent", 500L, "codecId", "C1");
        add(map, now, "codec", "C1", "mimeType", "audio/opus");
        add(map, now, "track", "T2", "kind", "video", "remoteSource", false, "trackIdentifier", "cam",
                "mediaSourceId", "S2", "frameWidth", 640L, "frameHeight", 360L);
        add(map, now, "media-source", "S2", "width", 1280L, "height", 720L, "framesPerSecond", 30L);
        add(map, now, "outbound-rtp", "O2", "mediaType", "video", "trackId", "T2",
                "bytesSent", BigInteger.valueOf(900_000), "packetsSent", 800L,
                "nominalBitrate", 1.2e6, "codecId", "C2");
        add(map, now, "codec", "C2", "mimeType", "video/VP8");
        // Remote tracks carry remoteSource true and the peer stream's track id; each inbound-rtp
        // entry after them links back through trackId.
        add(map, now, "track", "T3", "kind", "audio", "remoteSource", true,
                "trackIdentifier", "peer-mic", "jitterBufferMs", 40);
        add(map, now, "inbound-rtp", "I3", "mediaType", "audio", "trackId", "T3",
                "bytesReceived", BigInteger.valueOf(60_000), "packetsReceived", 475L, "packetsLost", 25,
                "codecId", "C1");
        add(map, now, "track", "T4", "kind", "video", "remoteSource", true, "trackIdentifier", "peer-cam",
                "frameWidth", 1280L, "frameHeight", 720L, "jitterBufferMs", 80);
        add(map, now, "inbound-rtp", "I4", "mediaType", "video", "trackId", "T4",
                "bytesReceived", BigInteger.valueOf(1_500_000), "packetsReceived", 1_200L, "packetsLost", 0,
                "codecId", "C2");
        // The transport names the selected pair, whose outgoing bitrate and round trip time reach
        // CallStats together with both candidate types and the local network type.
        add(map, now, "transport", "TR", "selectedCandidatePairId", "CP");
        add(map, now, "candidate-pair", "CP", "availableOutgoingBitrate", 2.5e6,
                "currentRoundTripTime", 0.045, "localCandidateId", "L", "remoteCandidateId", "R");
        add(map, now, "local-candidate", "L", "networkType", "wifi", "candidateType", "host");
        add(map, now, "remote-candidate", "R", "candidateType", "srflx");
        RTCStatsReport report = new RTCStatsReport(now, map);

        processor.processAsync(report, List.of(microphone), List.of(camera), List.of(peer),
                CallStatsExample::print);
        // shutdown accepts no new work but lets the submitted build run; awaitTermination then
        // blocks for up to five seconds so main does not return before print.
        processor.executor.shutdown();
        processor.executor.awaitTermination(5, TimeUnit.SECONDS);
    }

    /**
     * Members alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException and
     * a non-String name throws ClassCastException. The entry is keyed by its id, so a repeated id
     * replaces the earlier one.
     */
    static void add(Map<String, RTCStats> map, long timestampUs, String type, String id, Object... members) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < members.length; i += 2) {
            values.put((String) members[i], members[i + 1]);
        }
        map.put(id, new RTCStats(timestampUs, type, id, values));
    }

    static void print(CallStats stats) {
        System.out.printf("report at %.0f us%n", stats.timestampUs);
        System.out.printf("sent: audio %d bytes / %d packets, video %d bytes / %d packets%n",
                stats.audioBytesSent, stats.audioPacketsSent, stats.videoBytesSent, stats.videoPacketsSent);
        stats.audioSendStats.forEach((sender, s) -> System.out.printf(
                "  audio sender %s: level %.2f, codec %s%n", sender.getTrackId(), s.audioLevel, s.codecName));
        for (Map.Entry<VideoSender, VideoSendStats> e : stats.videoSendStats.entrySet()) {
            VideoSendStats s = e.getValue();
            System.out.printf("  video sender %s: %dx%d from %dx%d at %d fps, codec %s, "
                            + "nominal %.0f bps, max %.0f bps%n", e.getKey().getTrackId(), s.frameWidth,
                    s.frameHeight, s.sourceWidth, s.sourceHeight, s.framesPerSecond, s.codecName,
                    s.nominalBitrate, s.maxBitrate);
        }
        // Here 60,000 + 1,500,000 bytes and 475 + 1,200 packets are received with 25 lost; the
        // tests' rule of lost over received plus lost gives 25 / 1,700 ≈ 0.0147.
        System.out.printf("received: %d bytes / %d packets, %d lost, loss ratio %.4f%n",
                stats.totalBytesReceived, stats.totalPacketsReceived, stats.totalPacketsLost,
                stats.packetLossRatio);
        for (ReceiveTotals r : stats.receiveStats.values()) {
            r.audioStats.forEach((stream, s) -> System.out.printf(
                    "  audio stream %s: %d packets, %d lost (%.2f), jitter buffer %d ms, codec %s%n",
                    stream.getTrackId(), s.packetsReceived, s.packetsLost, s.packetLossRatio,
                    s.jitterBufferMs, s.codecName));
            r.videoStats.forEach((stream, s) -> System.out.printf(
                    "  video stream %s: %dx%d, %d packets, %d lost, codec %s%n", stream.getTrackId(),
                    s.frameWidth, s.frameHeight, s.packetsReceived, s.packetsLost, s.codecName));
        }
        System.out.printf("ICE: outgoing %.0f bps, round trip %.3f s, %s network, %s -> %s%n",
                stats.availableOutgoingBitrate, stats.roundTripTime, stats.networkType,
                stats.localCandidateType, stats.remoteCandidateType);
    }
}
