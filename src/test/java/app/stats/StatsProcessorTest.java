/*
 * Drives StatsProcessor through processAsync with hand-built reports and checks the CallStats
 * handed to its callback. Fixture helpers build entries linked by id and join them into one
 * report. process submits a report and waits up to five seconds on a queue that the callback
 * fills. JUnit makes a fresh instance for each test method, so each test gets its own processor,
 * and its stored state carries over only between builds within one test.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.rtc.sdk.model.AudioReceiveStats;
import app.rtc.sdk.model.AudioReceiveStream;
import app.rtc.sdk.model.AudioSendStats;
import app.rtc.sdk.model.CallStats;
import app.rtc.sdk.model.ReceiveTotals;
import app.rtc.sdk.model.VideoReceiveStats;
import app.rtc.sdk.model.VideoReceiveStream;
import app.rtc.sdk.model.VideoSendStats;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class StatsProcessorTest {
    private static final long NOW = 1_000_000L;

    private final StatsProcessor processor = new StatsProcessor();
    /**
     * Filled by the callback; each process call takes one CallStats from it, so two builds in one
     * test read their results in order.
     */
    private final BlockingQueue<CallStats> delivered = new LinkedBlockingQueue<>();

    private static RTCStats stats(String type, String id, Object... members) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < members.length; i += 2) {
            values.put((String) members[i], members[i + 1]);
        }
        return new RTCStats(NOW, type, id, values);
    }

    /**
     * LinkedHashMap keeps entries in the order given, which puts the malformed entries first where
     * a test needs that. A repeated id keeps its first position but takes the later entry.
     */
    private static RTCStatsReport report(RTCStats... entries) {
        Map<String, RTCStats> map = new LinkedHashMap<>();
        for (RTCStats entry : entries) {
            map.put(entry.getId(), entry);
        }
        return new RTCStatsReport(NOW, map);
    }

    /**
     * Builds one local audio sender with level 0.5, the given byte count, 10 packets and the
     * shared C-opus codec; its transportId TR resolves only when ice() is joined in.
     */
    private static RTCStats[] audioSend(String track, long bytes) {
        return new RTCStats[] {
                stats("track", "T-" + track, "kind", "audio", "remoteSource", false,
                        "trackIdentifier", track, "mediaSourceId", "S-" + track),
                stats("media-source", "S-" + track, "audioLevel", 0.5),
                stats("outbound-rtp", "O-" + track, "mediaType", "audio", "trackId", "T-" + track,
                        "transportId", "TR", "bytesSent", BigInteger.valueOf(bytes), "packetsSent", 10L,
                        "codecId", "C-opus"),
                stats("codec", "C-opus", "mimeType", "audio/opus")};
    }

    /**
     * The width and height go on the track entry as the sent frame size, while the media source
     * stays 1280x720 at 30 fps, so tests can vary the size that picks maxBitrate.
     */
    private static RTCStats[] videoSend(String track, long width, long height) {
        return new RTCStats[] {
                stats("track", "T-" + track, "kind", "video", "remoteSource", false, "trackIdentifier", track,
                        "mediaSourceId", "S-" + track, "frameWidth", width, "frameHeight", height),
                stats("media-source", "S-" + track, "width", 1280L, "height", 720L, "framesPerSecond", 30L),
                stats("outbound-rtp", "O-" + track, "mediaType", "video", "trackId", "T-" + track,
                        "bytesSent", BigInteger.valueOf(5000), "packetsSent", 20L, "nominalBitrate", 1e6,
                        "codecId", "C-vp8"),
                stats("codec", "C-vp8", "mimeType", "video/VP8")};
    }

    /**
     * Builds one remote stream with 100 bytes per packet. It names codec C-opus but adds no codec
     * entry, so a codec name resolves only when audioSend's entry is in the same report.
     */
    private static RTCStats[] receive(String kind, String track, long packets, int lost) {
        return new RTCStats[] {
                stats("track", "T-" + track, "kind", kind, "remoteSource", true, "trackIdentifier", track,
                        "jitterBufferMs", 40, "frameWidth", 640L, "frameHeight", 480L),
                stats("inbound-rtp", "I-" + track, "mediaType", kind, "trackId", "T-" + track,
                        "bytesReceived", BigInteger.valueOf(packets * 100), "packetsReceived", packets,
                        "packetsLost", lost, "codecId", "C-opus")};
    }

    private static RTCStats[] ice() {
        return new RTCStats[] {
                stats("transport", "TR", "selectedCandidatePairId", "CP"),
                stats("candidate-pair", "CP", "availableOutgoingBitrate", 2e6, "currentRoundTripTime", 0.05,
                        "localCandidateId", "L", "remoteCandidateId", "R"),
                stats("local-candidate", "L", "networkType", "wifi", "candidateType", "host"),
                stats("remote-candidate", "R", "candidateType", "relay")};
    }

    private static RTCStats[] join(RTCStats[]... parts) {
        List<RTCStats> all = new ArrayList<>();
        for (RTCStats[] part : parts) {
            all.addAll(List.of(part));
        }
        return all.toArray(new RTCStats[0]);
    }

    private static RtpReceiver receiver(String audioTrack, String videoTrack) {
        RtpReceiver receiver = new RtpReceiver();
        receiver.getAudioStreams().add(new AudioReceiveStream(audioTrack));
        receiver.getVideoStreams().add(new VideoReceiveStream(videoTrack));
        return receiver;
    }

    /**
     * Returns null if nothing arrives within five seconds, so a missing callback shows up as a
     * failure at the first dereference.
     */
    private CallStats process(RTCStatsReport report, List<AudioSender> audio, List<VideoSender> video,
                              List<RtpReceiver> receivers) throws InterruptedException {
        processor.processAsync(report, audio, video, receivers, delivered::add);
        return delivered.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void buildsCallStatsFromOneReport() throws Exception {
        AudioSender mic = new AudioSender("mic");
        VideoSender cam = new VideoSender("cam");
        RtpReceiver peer = receiver("peer-mic", "peer-cam");
        CallStats call = process(report(join(audioSend("mic", 1000), videoSend("cam", 640, 360),
                receive("audio", "peer-mic", 95, 5), receive("video", "peer-cam", 200, 0), ice())),
                List.of(mic), List.of(cam), List.of(peer));

        AudioSendStats audio = call.audioSendStats.get(mic);
        assertEquals(0.5, audio.audioLevel, 0);
        assertEquals(1000, audio.bytesSent);
        assertEquals(10, audio.packetsSent);
        assertEquals("opus", audio.codecName);

        VideoSendStats video = call.videoSendStats.get(cam);
        assertEquals(640, video.frameWidth);
        assertEquals(360, video.frameHeight);
        assertEquals(1280, video.sourceWidth);
        assertEquals(720, video.sourceHeight);
        assertEquals(30, video.framesPerSecond);
        assertEquals(5000, video.bytesSent);
        assertEquals(20, video.packetsSent);
        assertEquals(1e6, video.nominalBitrate, 0);
        assertEquals("VP8", video.codecName);
        // 640x360 = 230,400 pixels falls in the 1.7e6 tier that capsVideoBitrateByPixelCount pins
        // down.
        assertEquals(1.7e6, video.maxBitrate, 0);

        ReceiveTotals totals = call.receiveStats.get(peer);
        AudioReceiveStats peerAudio = totals.audioStats.get(peer.getAudioStreams().get(0));
        assertEquals(9500, peerAudio.bytesReceived);
        assertEquals(95, peerAudio.packetsReceived);
        assertEquals(5, peerAudio.packetsLost);
        // 5 lost with 95 received: 5 / (95 + 5) = 0.05.
        assertEquals(0.05, peerAudio.packetLossRatio, 1e-9);
        assertEquals(40, peerAudio.jitterBufferMs);
        // Resolved through audioSend's C-opus entry, since receive adds none of its own.
        assertEquals("opus", peerAudio.codecName);
        VideoReceiveStats peerVideo = totals.videoStats.get(peer.getVideoStreams().get(0));
        assertEquals(640, peerVideo.frameWidth);
        assertEquals(480, peerVideo.frameHeight);
        assertEquals(200, peerVideo.packetsReceived);
        // 95 + 200 packets, and at 100 bytes per packet, 9,500 + 20,000 = 29,500 bytes.
        assertEquals(295, totals.totalPackets);
        assertEquals(29500, totals.totalBytes);
        assertEquals(5, totals.audioLost);

        assertEquals(1000, call.audioBytesSent);
        assertEquals(20, call.videoPacketsSent);
        assertEquals(295, call.totalPacketsReceived);
        assertEquals(29500, call.totalBytesReceived);
        assertEquals(5, call.totalPacketsLost);
        // The call-wide ratio counts lost against received plus lost over both streams: 5 / (295 +
        // 5).
        assertEquals(5.0 / 300, call.packetLossRatio, 1e-9);
        assertEquals(2e6, call.availableOutgoingBitrate, 0);
        assertEquals(0.05, call.roundTripTime, 0);
        assertEquals("wifi", call.networkType);
        assertEquals("host", call.localCandidateType);
        assertEquals("relay", call.remoteCandidateType);
        assertEquals(NOW, call.timestampUs, 0);
    }

    @Test
    public void keepsTotalsAcrossBuilds() throws Exception {
        AudioSender mic = new AudioSender("mic");
        RtpReceiver peer = receiver("peer-mic", "peer-cam");
        RtpReceiver untracked = receiver(null, null);
        process(report(join(audioSend("mic", 1000), receive("audio", "peer-mic", 95, 5))),
                List.of(mic), List.of(), List.of(peer, untracked));

        // A disabled sender keeps its stored entry; a new stream object for a stored track replaces it.
        // Streams stored without a track id never match and never stop a later build.
        mic.setEnabled(false);
        peer.getAudioStreams().set(0, new AudioReceiveStream("peer-mic"));
        CallStats call = process(report(join(audioSend("mic", 3000), receive("audio", "peer-mic", 190, 10))),
                List.of(mic), List.of(), List.of(peer, untracked));

        // The disabled sender is absent from the delivered map, yet audioBytesSent stays at the
        // first build's 1,000 rather than the 3,000 now reported.
        assertFalse(call.audioSendStats.containsKey(mic));
        assertEquals(1000, call.audioBytesSent);
        assertEquals(1, call.receiveStats.get(peer).audioStats.size());
        // These are the second report's 190 and 10, not sums with the first build's 95 and 5.
        assertEquals(190, call.audioPacketsReceived);
        assertEquals(10, call.audioPacketsLost);
    }

    @Test
    public void closedProcessorNeverCallsBack() throws Exception {
        // With the stored audioSendStats map set to null, processAsync is expected to deliver
        // nothing. The call after shutdown must also neither deliver nor throw, or the test fails.
        processor.audioSendStats = null;
        processor.processAsync(report(), List.of(), List.of(), List.of(), delivered::add);
        processor.executor.shutdown();
        processor.processAsync(report(), List.of(), List.of(), List.of(), delivered::add);
        processor.executor.awaitTermination(5, TimeUnit.SECONDS);
        assertNull(delivered.poll());
    }

    @Test
    public void skipsMalformedEntriesBeforeValidOnes() throws Exception {
        AudioSender mic = new AudioSender("mic");
        // Each bad entry lacks members a match needs, such as kind, mediaType or links to other
        // entries, and sits first in the report; the valid mic entries after them must still be
        // picked up.
        CallStats call = process(report(join(new RTCStats[] {
                        stats("track", "bad-track", "trackIdentifier", "mic"),
                        stats("inbound-rtp", "bad-in", "trackId", "T-mic"),
                        stats("outbound-rtp", "bad-out", "trackId", "T-mic")}, audioSend("mic", 1000))),
                List.of(mic), List.of(), List.of());
        assertEquals(1000, call.audioBytesSent);
        assertEquals("opus", call.audioSendStats.get(mic).codecName);
    }

    @Test
    public void capsVideoBitrateByPixelCount() throws Exception {
        // Each row holds width, height and the expected cap. 320x240 = 76,800 pixels gives
        // 600,000, and one more column (77,040 pixels) gives 1.7e6. That holds through 640x480 =
        // 307,200, and 641x480 = 307,680 gives 2.1e6.
        long[][] tiers = {{320, 240, 600_000}, {321, 240, 1_700_000}, {640, 480, 1_700_000}, {641, 480, 2_100_000}};
        for (long[] tier : tiers) {
            // A fresh sender for each row, since the one processor keeps its state across all the
            // builds in this loop.
            VideoSender cam = new VideoSender("cam");
            CallStats call = process(report(videoSend("cam", tier[0], tier[1])), List.of(), List.of(cam), List.of());
            assertEquals(tier[0] + "x" + tier[1], tier[2], call.videoSendStats.get(cam).maxBitrate, 0);
        }
    }

    @Test
    public void leavesLossRatioAtZeroWithoutPackets() throws Exception {
        RtpReceiver peer = receiver("peer-mic", "peer-cam");
        // Zero received and zero lost leave both ratios at 0.0 instead of dividing by zero.
        CallStats call = process(report(receive("audio", "peer-mic", 0, 0)), List.of(), List.of(), List.of(peer));
        assertEquals(0.0, call.receiveStats.get(peer).audioStats.get(peer.getAudioStreams().get(0)).packetLossRatio, 0);
        assertEquals(0.0, call.packetLossRatio, 0);
    }

    @Test
    public void findsEntriesAndCodecNames() {
        List<RTCStats> list = List.of(stats("track", "A", "trackIdentifier", "mic"),
                stats("track", "B", "trackIdentifier", "cam"));
        // findById returns the very instance with that id, and null when no entry has it.
        assertSame(list.get(1), processor.findById(list, "B"));
        assertNull(processor.findById(list, "C"));
        assertSame(list.get(1), processor.findByMember(list, "trackIdentifier", "cam"));
        assertNull(processor.findByMember(list, "trackIdentifier", null));

        // codecName keeps the mimeType part after the slash, returns a mimeType without a slash
        // whole, and gives null for a null entry.
        assertEquals("opus", processor.codecName(stats("codec", "C", "mimeType", "audio/opus")));
        assertEquals("H264", processor.codecName(stats("codec", "C", "mimeType", "H264")));
        assertNull(processor.codecName(null));
    }
}
