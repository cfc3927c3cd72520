/*
 * Turns a WebRTC stats report into a CallStats summary for the given audio senders, video senders
 * and RTP receivers, then hands it to a StatsCallback. processAsync queues buildCallStats on a
 * single worker thread, so reports are processed one at a time in submission order. buildCallStats
 * first sorts the report's entries into per-kind lists. For each sender or receive stream it then
 * pairs a track entry, matched on its track id, with the RTP entry that points back at it, and
 * reads counters, sizes and codec names from the two. The three map fields carry per-sender and
 * per-receiver results from one report to the next, and the call-wide totals are summed over those
 * maps rather than over the current lists alone.
 */
package app.stats;

import app.rtc.sdk.model.AudioReceiveStats;
import app.rtc.sdk.model.AudioReceiveStream;
import app.rtc.sdk.model.AudioSendStats;
import app.rtc.sdk.model.CallStats;
import app.rtc.sdk.model.ReceiveTotals;
import app.rtc.sdk.model.VideoReceiveStats;
import app.rtc.sdk.model.VideoReceiveStream;
import app.rtc.sdk.model.VideoSendStats;
import app.rtc.sdk.core.Logger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

/**
 * A class for calculation RTC statistics.
 */
public class StatsProcessor {
    /**
     * Single-threaded, so queued builds never overlap and run in the order processAsync submitted
     * them.
     */
    public final ExecutorService executor;

    /**
     * Latest send stats per audio sender. Entries are only ever added or replaced, so a sender
     * seen once keeps counting toward the call totals in later reports.
     */
    public HashMap<AudioSender, AudioSendStats> audioSendStats;
    /**
     * Same role for video senders, but an entry is only written when the sender's track entry was
     * found in the report.
     */
    public HashMap<VideoSender, VideoSendStats> videoSendStats;
    /**
     * Running record per receiver: each value holds stream maps and totals that later reports
     * update in place.
     */
    public HashMap<RtpReceiver, ReceiveTotals> receiveStats;


    /**
     * Statistics callback - a method of this interface will be called to deliver
     * calculated statistics.
     */
    public interface StatsCallback {
        /**
         * Called once per completed build: on the worker thread when queued through processAsync,
         * or on the caller's thread for a direct buildCallStats call. It is not called when the
         * build returns early or throws.
         */
        void onCallStats(CallStats stats);
    }

    /**
     * Statistics processor constructor.
     */
    public StatsProcessor() {
        // The maps start empty, so on the first report each receive stream begins from fresh stats
        // and nothing from earlier reports is added to the totals.
        executor = Executors.newSingleThreadExecutor();
        audioSendStats = new HashMap<>();
        videoSendStats = new HashMap<>();
        receiveStats = new HashMap<>();

    }



    /**
     * Helper method for build call statistics object
     */
    public final void buildCallStats(RTCStatsReport report, List<AudioSender> audioSenders,
                                List<VideoSender> videoSenders, List<RtpReceiver> receivers,
                                StatsCallback callback) {
        // Locking on this serialises direct calls with the worker thread's calls, because the
        // shared maps are plain HashMaps that are both read and written below.
        synchronized(this) {
            // If any shared map is null the report is dropped with an error log and the callback
            // is not called.
            if (audioSendStats == null || videoSendStats == null || receiveStats == null) {
                Logger.error("PCStatisticsProcessing: buildCallStats: processing was stopped");
                return;
            }

            // A new summary object is built for every report and filled by the steps below before
            // it is handed to the callback.
            CallStats callStats = new CallStats();

            // Sort track, RTP and media source statistics by kind and direction.
            ArrayList<RTCStats> audioSendList = new ArrayList<>();
            ArrayList<RTCStats> videoSendList = new ArrayList<>();
            ArrayList<RTCStats> audioRecvList = new ArrayList<>();
            ArrayList<RTCStats> videoRecvList = new ArrayList<>();
            ArrayList<RTCStats> mediaSourceList = new ArrayList<>();

            // An entry without a kind or media type is skipped.
            for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
                RTCStats stats = entry.getValue();
                // A track entry goes to a send list when remoteSource is false and to a receive
                // list when it is true. A kind other than audio or video passes none of the four
                // tests and is dropped.
                if (stats.getType().equals("track")) {
                    Map<String, Object> statMembers = stats.getMembers();
                    String kind = (String)statMembers.get("kind");
                    Boolean remote = (Boolean)statMembers.get("remoteSource");
                    if (kind == null || remote == null) {
                        continue;
                    }
                    if (kind.equals("audio") && !remote) {
                        audioSendList.add(stats);
                    }
                    if (kind.equals("audio") && remote) {
                        audioRecvList.add(stats);
                    }
                    if (kind.equals("video") && !remote) {
                        videoSendList.add(stats);
                    }
                    if (kind.equals("video") && remote) {
                        videoRecvList.add(stats);
                    }
                }
                // RTP entries are classified by mediaType, and the entry type gives the direction:
                // inbound entries join the receive lists and outbound entries the send lists, next
                // to the track entries of the same kind.
                if (stats.getType().equals("inbound-rtp")) {
                    String kind = (String)stats.getMembers().get("mediaType");
                    if (kind == null) {
                        continue;
                    }
                    // A mediaType other than audio or video matches no case, so the entry lands in
                    // no list.
                    switch (kind) {
                        case "audio":
                            audioRecvList.add(stats);
                            break;
                        case "video":
                            videoRecvList.add(stats);
                            break;
                    }
                }
                if (stats.getType().equals("outbound-rtp")) {
                    String kind = (String)stats.getMembers().get("mediaType");
                    if (kind == null) {
                        continue;
                    }
                    switch (kind) {
                        case "audio":
                            audioSendList.add(stats);
                            break;
                        case "video":
                            videoSendList.add(stats);
                            break;
                    }
                }
                // Every media-source entry lands here whatever its kind.
                if (stats.getType().equals("media-source")) {
                    mediaSourceList.add(stats);
                }
            }

            // Process audio send statistics - there should be single stats per
            // audio sender object.
            RTCStats transportStats = null;

            // Only this report's per-sender map is new; the field map keeps its entries from
            // earlier reports.
            callStats.audioSendStats = new HashMap<>();

            // Disabled senders are skipped entirely. Every enabled sender gets an entry, which
            // stays at its defaults when the report holds no matching track entry.
            for(AudioSender s : audioSenders) {
                if(!s.isEnabled()) {
                    continue;
                }
                AudioSendStats aStats = new AudioSendStats();
                // Pairing takes two hops within audioSendList. First comes the track entry whose
                // trackIdentifier equals the sender's track id, then the outbound-rtp entry whose
                // trackId member names that track entry's id. Each hop takes the first match in
                // list order.
                RTCStats trackStats = findByMember(audioSendList, "trackIdentifier", s.getTrackId());
                if(trackStats != null) {
                    // The audio level comes from the media-source entry the track points at. A
                    // missing source entry leaves the level at its default, while a source entry
                    // without an audioLevel value sets it to 0.
                    if (trackStats.getMembers().containsKey("mediaSourceId")) {
                        String id = (String) trackStats.getMembers().get("mediaSourceId");
                        if (id != null) {
                            RTCStats sourceStats = findById(mediaSourceList, id);
                            if (sourceStats != null) {
                                Double audioLevel =
                                        (Double) sourceStats.getMembers().get("audioLevel");
                                aStats.audioLevel = audioLevel != null ? audioLevel : 0.0;
                            }
                        }
                    }

                    RTCStats aSendStats = findByMember(audioSendList, "trackId", trackStats.getId());
                    if (aSendStats != null) {
                        // transportStats is overwritten for every enabled sender whose RTP entry
                        // is found. The ICE lookup at the end therefore uses the transport of the
                        // last such sender in list order, and finds nothing when no audio sender
                        // matched.
                        String transportStatsId = (String) aSendStats.getMembers().get("transportId");
                        transportStats = report.getStatsMap().get(transportStatsId);
                        if (aSendStats.getMembers().containsKey("bytesSent")) {
                            // bytesSent is cast to BigInteger and narrowed with longValue, which
                            // keeps only the low 64 bits. A member held as another type throws
                            // ClassCastException and aborts the build before the callback runs.
                            BigInteger bytesSent = (BigInteger) aSendStats.getMembers().get("bytesSent");
                            aStats.bytesSent = bytesSent != null ? bytesSent.longValue() : 0L;
                        }
                        if (aSendStats.getMembers().containsKey("packetsSent")) {
                            Long packetsSent = (Long) aSendStats.getMembers().get("packetsSent");
                            aStats.packetsSent = packetsSent != null ? packetsSent : 0L;
                        }
                        // codecId is read without a containsKey check. An id missing from the
                        // report map yields a null entry, and codecName then returns null.
                        String codecId = (String) aSendStats.getMembers().get("codecId");
                        RTCStats codecStats = report.getStatsMap().get(codecId);
                        aStats.codecName = codecName(codecStats);
                    }
                }

                // The same object goes into the field map and into this report's map.
                audioSendStats.put(s, aStats);
                callStats.audioSendStats.put(s, aStats);

            }

            if (audioSendStats != null) {
                // These sums run over the field map, so they include senders from earlier reports
                // that are absent or disabled now, with their last stored values.
                for (Map.Entry<AudioSender, AudioSendStats> entry : audioSendStats.entrySet()) {
                    callStats.audioBytesSent += entry.getValue().bytesSent;
                    callStats.audioPacketsSent += entry.getValue().packetsSent;
                }
            }

            // Process video send statistics - there should be single stats per
            // video sender object.
            callStats.videoSendStats = new HashMap<>();

            for(VideoSender v : videoSenders) {
                // Null entries in the video list are skipped.
                if(v == null) {
                    continue;
                }
                if (v.isEnabled()) {
                    // A video sender without a matching track entry gets no entry in either map,
                    // so any earlier field entry for it stays as it was.
                    RTCStats trackStats = findByMember(videoSendList, "trackIdentifier", v.getTrackId());
                    if (trackStats != null) {
                        VideoSendStats vStats = new VideoSendStats();
                        // Sent frame size comes from the track entry. Capture width, height and
                        // frame rate come from the media-source entry it references, and are read
                        // only when that entry is present in the report.
                        if (trackStats.getMembers().containsKey("frameWidth")) {
                            Long frameWidth = (Long)trackStats.getMembers().get("frameWidth");
                            vStats.frameWidth = frameWidth != null ? frameWidth.intValue() : 0;
                        }
                        if (trackStats.getMembers().containsKey("frameHeight")) {
                            Long frameHeight = (Long)trackStats.getMembers().get("frameHeight");
                            vStats.frameHeight = frameHeight != null ? frameHeight.intValue() : 0;
                        }
                        if (trackStats.getMembers().containsKey("mediaSourceId")) {
                            String id = (String)trackStats.getMembers().get("mediaSourceId");
                            if (id != null) {
                                RTCStats sourceStats = findById(mediaSourceList, id);
                                if (sourceStats != null) {
                                    if (sourceStats.getMembers().containsKey("width")) {
                                        Long sourceWidth = (Long) sourceStats.getMembers().get("width");
                                        vStats.sourceWidth = sourceWidth != null ? sourceWidth.intValue() : 0;
                                    }
                                    if (sourceStats.getMembers().containsKey("height")) {
                                        Long sourceHeight = (Long) sourceStats.getMembers().get("height");
                                        vStats.sourceHeight = sourceHeight != null ? sourceHeight.intValue() : 0;
                                    }
                                    if (sourceStats.getMembers().containsKey("framesPerSecond")) {
                                        Long framesPerSecond = (Long) sourceStats.getMembers().get("framesPerSecond");
                                        vStats.framesPerSecond = framesPerSecond != null ? framesPerSecond.intValue() : 0;
                                    }
                                }
                            }
                        }

                        // Same second hop as for audio: the outbound-rtp entry whose trackId names
                        // the track entry.
                        RTCStats vSendStats = findByMember(videoSendList, "trackId", trackStats.getId());
                        if (vSendStats != null) {
                            if (vSendStats.getMembers().containsKey("bytesSent")) {
                                BigInteger bytesSent = (BigInteger)vSendStats.getMembers().get("bytesSent");
                                vStats.bytesSent = bytesSent != null ? bytesSent.longValue() : 0L;
                            }
                            if (vSendStats.getMembers().containsKey("packetsSent")) {
                                Long packetsSent = (Long)vSendStats.getMembers().get("packetsSent");
                                vStats.packetsSent = packetsSent != null ? packetsSent : 0L;
                            }
                            if (vSendStats.getMembers().containsKey("nominalBitrate")) {
                                Double nominalBitrate = (Double)vSendStats.getMembers().get("nominalBitrate");
                                vStats.nominalBitrate = nominalBitrate != null ? nominalBitrate : 0.0;
                            }
                            if (vSendStats.getMembers().containsKey("codecId")) {
                                String codecId = (String) vSendStats.getMembers().get("codecId");
                                RTCStats codecStats = report.getStatsMap().get(codecId);
                                vStats.codecName = codecName(codecStats);
                            }
                            // The bitrate cap is picked from the sent pixel count. Up to 76,800
                            // (320x240) gives 600e3, up to 307,200 (640x480) gives 1.7e6, and
                            // anything larger gives 2.1e6. For example, 640x360 is 230,400 pixels
                            // and gets 1.7e6, and an unknown 0x0 size gets 600e3. The cap is only
                            // set when the RTP entry was found.
                            if (vStats.frameWidth * vStats.frameHeight <= 320 * 240)
                                vStats.maxBitrate = 600e3;
                            else if (vStats.frameWidth * vStats.frameHeight <= 640 * 480)
                                vStats.maxBitrate = 1.7e6;
                            else
                                vStats.maxBitrate = 2.1e6;
                        }
                        videoSendStats.put(v, vStats);
                        callStats.videoSendStats.put(v,vStats);
                    }
                }
            }

            // As for audio, these sums cover every sender in the field map, not only those in this
            // report.
            for (Map.Entry<VideoSender, VideoSendStats> entry : videoSendStats.entrySet()) {
                callStats.videoBytesSent += entry.getValue().bytesSent;
                callStats.videoPacketsSent += entry.getValue().packetsSent;
            }

            // Process audio and video receive statistics - there should be
            // single stats entity per receive stream.

            callStats.receiveStats = new HashMap<>();

            // Each receiver is processed on its own. A receiver absent from the list keeps its
            // stored record and still counts in the call totals below.
            for(RtpReceiver r : receivers) {
                // stats holds only this call's streams and is handed to the callback. storedStats
                // is the running record kept in receiveStats across calls.
                ReceiveTotals stats = new ReceiveTotals();
                stats.audioStats = new HashMap<>();
                stats.videoStats = new HashMap<>();
                // A receiver seen for the first time starts with empty stream maps.
                ReceiveTotals storedStats = receiveStats.get(r);
                if(storedStats == null) {
                    storedStats = new ReceiveTotals();
                    storedStats.audioStats = new HashMap<>();
                    storedStats.videoStats = new HashMap<>();
                }

                for(AudioReceiveStream s : r.getAudioStreams()) {
                    // Stream stats are looked up by stream object and updated in place. The
                    // instance placed in this report's map is therefore the one later reports
                    // overwrite, and a callback that keeps it will see it change.
                    AudioReceiveStats aStats = storedStats.audioStats.get(s);
                    if(aStats == null) {
                        aStats = new AudioReceiveStats();
                    }
                    // Same two-hop pairing in audioRecvList: the track entry by track id, then the
                    // inbound-rtp entry whose trackId names it.
                    RTCStats trackStats = findByMember(audioRecvList, "trackIdentifier", s.getTrackId());
                    if (trackStats != null) {
                        if (trackStats.getMembers().containsKey("jitterBufferMs")) {
                            Integer jitterBufferMs = (Integer)trackStats.getMembers().get("jitterBufferMs");
                            aStats.jitterBufferMs = jitterBufferMs != null ? jitterBufferMs : 0;
                        }

                        RTCStats aRecvStats = findByMember(audioRecvList, "trackId", trackStats.getId());
                        if (aRecvStats != null) {
                            if (aRecvStats.getMembers().containsKey("bytesReceived")) {
                                BigInteger bytesReceived = (BigInteger)aRecvStats.getMembers().get("bytesReceived");
                                aStats.bytesReceived = bytesReceived != null ? bytesReceived.longValue() : 0L;
                            }
                            if (aRecvStats.getMembers().containsKey("packetsReceived")) {
                                Long packetsReceived = (Long)aRecvStats.getMembers().get("packetsReceived");
                                aStats.packetsReceived = packetsReceived != null ? packetsReceived : 0L;
                            }
                            if (aRecvStats.getMembers().containsKey("packetsLost")) {
                                Integer packetsLost = (Integer)aRecvStats.getMembers().get("packetsLost");
                                aStats.packetsLost = packetsLost != null ? packetsLost : 0;
                            }
                            // Loss ratio is lost / (received + lost), so 90 received and 10 lost
                            // give 0.1. When both are zero, the ratio keeps whatever value the
                            // reused stats object already had.
                            if (aStats.packetsReceived + aStats.packetsLost != 0) {
                                aStats.packetLossRatio =
                                        (double) aStats.packetsLost / (aStats.packetsReceived + aStats.packetsLost);
                            }
                            String codecId = (String) aRecvStats.getMembers().get("codecId");
                            RTCStats codecStats = report.getStatsMap().get(codecId);
                            aStats.codecName = codecName(codecStats);

                        }
                    }

                    // A stored entry with the same track id under another stream object is removed
                    // before s is stored, so a stream replaced by a new object for the same track
                    // is not counted twice in the totals. Stored entries whose track id is null
                    // are never matched or removed.
                    AudioReceiveStream oldStream = null;
                    for (Map.Entry<AudioReceiveStream, AudioReceiveStats> entry:
                            storedStats.audioStats.entrySet()) {
                        if(entry.getKey().getTrackId() != null &&
                                entry.getKey().getTrackId().equals(s.getTrackId())) {
                            oldStream = entry.getKey();
                        }
                    }
                    if(oldStream != null) {
                        storedStats.audioStats.remove(oldStream);
                    }
                    storedStats.audioStats.put(s, aStats);
                    stats.audioStats.put(s, aStats);

                }

                for(VideoReceiveStream s : r.getVideoStreams()) {

                    VideoReceiveStats vStats = storedStats.videoStats.get(s);
                    if(vStats == null) {
                        vStats = new VideoReceiveStats();
                    }
                    // Video receive follows the audio steps, adding the received frame size from
                    // the track entry.
                    RTCStats trackStats = findByMember(videoRecvList, "trackIdentifier", s.getTrackId());
                    if (trackStats != null) {
                        if (trackStats.getMembers().containsKey("frameWidth")) {
                            Long frameWidth = (Long)trackStats.getMembers().get("frameWidth");
                            vStats.frameWidth = frameWidth != null ? frameWidth.intValue() : 0;
                        }
                        if (trackStats.getMembers().containsKey("frameHeight")) {
                            Long frameHeight = (Long)trackStats.getMembers().get("frameHeight");
                            vStats.frameHeight = frameHeight != null ? frameHeight.intValue() : 0;
                        }
                        if (trackStats.getMembers().containsKey("jitterBufferMs")) {
                            Integer jitterBufferMs = (Integer)trackStats.getMembers().get("jitterBufferMs");
                            vStats.jitterBufferMs = jitterBufferMs != null ? jitterBufferMs : 0;
                        }

                        RTCStats vRecvStats = findByMember(videoRecvList, "trackId", trackStats.getId());
                        if (vRecvStats != null) {
                            if (vRecvStats.getMembers().containsKey("bytesReceived")) {
                                BigInteger bytesReceived = (BigInteger)vRecvStats.getMembers().get("bytesReceived");
                                vStats.bytesReceived = bytesReceived != null ? bytesReceived.longValue() : 0L;
                            }
                            if (vRecvStats.getMembers().containsKey("packetsReceived")) {
                                Long packetsReceived = (Long)vRecvStats.getMembers().get("packetsReceived");
                                vStats.packetsReceived = packetsReceived != null ? packetsReceived : 0L;
                            }
                            if (vRecvStats.getMembers().containsKey("packetsLost")) {
                                Integer packetsLost = (Integer)vRecvStats.getMembers().get("packetsLost");
                                vStats.packetsLost = packetsLost != null ? packetsLost : 0;
                            }
                            if (vStats.packetsReceived + vStats.packetsLost != 0) {
                                vStats.packetLossRatio =
                                        (double) vStats.packetsLost / (vStats.packetsReceived + vStats.packetsLost);
                            }
                            String codecId = (String) vRecvStats.getMembers().get("codecId");
                            RTCStats codecStats = report.getStatsMap().get(codecId);
                            vStats.codecName = codecName(codecStats);

                        }
                    }
                    // Same replacement by track id as for audio streams.
                    VideoReceiveStream oldStream = null;
                    for (Map.Entry<VideoReceiveStream, VideoReceiveStats> entry:
                            storedStats.videoStats.entrySet()) {
                        if(entry.getKey().getTrackId() != null &&
                                entry.getKey().getTrackId().equals(s.getTrackId())) {
                            oldStream = entry.getKey();
                        }
                    }
                    if(oldStream != null) {
                        storedStats.videoStats.remove(oldStream);
                    }
                    storedStats.videoStats.put(s, vStats);
                    stats.videoStats.put(s, vStats);

                }
                // Totals come from storedStats, so they cover every stream ever stored for this
                // receiver, including streams not reported this time.
                for (Map.Entry<AudioReceiveStream, AudioReceiveStats> entry:
                        storedStats.audioStats.entrySet()) {
                    stats.audioPackets += entry.getValue().packetsReceived;
                    stats.audioBytes += entry.getValue().bytesReceived;
                    stats.audioLost += entry.getValue().packetsLost;
                }
                // The totals are copied back into storedStats so that the call-wide sums below,
                // and the next report, read them from the stored record.
                storedStats.audioPackets = stats.audioPackets;
                storedStats.audioBytes = stats.audioBytes;
                storedStats.audioLost = stats.audioLost;
                for (Map.Entry<VideoReceiveStream, VideoReceiveStats> entry:
                        storedStats.videoStats.entrySet()) {
                    stats.videoPackets += entry.getValue().packetsReceived;
                    stats.videoBytes += entry.getValue().bytesReceived;
                    stats.videoLost += entry.getValue().packetsLost;
                }
                storedStats.videoPackets = stats.videoPackets;
                storedStats.videoBytes = stats.videoBytes;
                storedStats.videoLost = stats.videoLost;
                // Totals add audio and video: 300 audio packets and 700 video packets give
                // totalPackets 1000.
                stats.totalPackets = stats.audioPackets + stats.videoPackets;
                stats.totalBytes = stats.audioBytes + stats.videoBytes;
                storedStats.totalPackets = stats.totalPackets;
                storedStats.totalBytes = stats.totalBytes;
                // Storing on every pass also covers the first-seen case, where storedStats was
                // just created.
                receiveStats.put(r, storedStats);
                callStats.receiveStats.put(r, stats);

            }

            // The report's own timestamp in microseconds, not the time the build ran.
            callStats.timestampUs = report.getTimestampUs();

            // Received and lost counts are summed over all stored receivers, including receivers
            // missing from this call's list.
            for (Map.Entry<RtpReceiver, ReceiveTotals> entry : receiveStats.entrySet()) {
                callStats.audioBytesReceived += entry.getValue().audioBytes;
                callStats.audioPacketsReceived += entry.getValue().audioPackets;
                callStats.videoBytesReceived += entry.getValue().videoBytes;
                callStats.videoPacketsReceived += entry.getValue().videoPackets;
                callStats.audioPacketsLost += entry.getValue().audioLost;
                callStats.videoPacketsLost += entry.getValue().videoLost;
                callStats.totalPacketsLost += (entry.getValue().audioLost + entry.getValue().videoLost);
            }
            callStats.totalBytesReceived += (callStats.audioBytesReceived + callStats.videoBytesReceived);
            callStats.totalPacketsReceived += (callStats.audioPacketsReceived + callStats.videoPacketsReceived);
            // The call-wide loss ratio uses the same formula as per stream, and is left unset when
            // nothing was received or lost.
            if (callStats.totalPacketsReceived + callStats.totalPacketsLost != 0) {
                callStats.packetLossRatio = (double) callStats.totalPacketsLost /
                        (callStats.totalPacketsReceived + callStats.totalPacketsLost);
            }

            // Extract ICE candidate pair bitrate and round trip time, local network type
            // and candidate types
            if (transportStats != null) {
                // The selected candidate pair of that audio transport supplies the available
                // bitrate and round-trip time, and its candidate ids lead to the local and remote
                // candidate entries. Video-only calls leave all these fields unset.
                String selectedCandidatePairId = (String) transportStats.getMembers().get("selectedCandidatePairId");
                RTCStats iceStats = report.getStatsMap().get(selectedCandidatePairId);
                if (iceStats != null) {
                    if (iceStats.getMembers().containsKey("availableOutgoingBitrate")) {
                        Double availableOutgoingBitrate = (Double)iceStats.getMembers().get("availableOutgoingBitrate");
                        callStats.availableOutgoingBitrate = availableOutgoingBitrate != null ? availableOutgoingBitrate : 0.0;
                    }
                    if (iceStats.getMembers().containsKey("currentRoundTripTime")) {
                        Double roundTripTime = (Double)iceStats.getMembers().get("currentRoundTripTime");
                        callStats.roundTripTime = roundTripTime != null ? roundTripTime : 0.0;
                    }

                    // A missing candidate entry leaves only its own fields unset; the pair's
                    // bitrate and round-trip time are still kept.
                    String localCandidateId = (String) iceStats.getMembers().get("localCandidateId");
                    String remoteCandidateId = (String) iceStats.getMembers().get("remoteCandidateId");
                    RTCStats localCandidate = report.getStatsMap().get(localCandidateId);
                    RTCStats remoteCandidate = report.getStatsMap().get(remoteCandidateId);
                    if (localCandidate != null) {
                        callStats.networkType = (String) localCandidate.getMembers().get("networkType");
                        callStats.localCandidateType = (String) localCandidate.getMembers().get("candidateType");
                    }
                    if (remoteCandidate != null) {
                        callStats.remoteCandidateType = (String) remoteCandidate.getMembers().get("candidateType");
                    }
                }
            }
            // The callback runs inside the synchronized block, so a slow callback holds back the
            // next queued build.
            callback.onCallStats(callStats);

        }
    }

    /**
     * Returns the first entry whose id equals the given id, or null when none does or the list is
     * empty.
     */
    public final RTCStats findById(List<RTCStats> list, String id) {
        for (RTCStats item : list) {
            if (item.getId().equals(id))
                return item;
        }
        return null;
    }


    /**
     * Helper methods to find stats entity by searching for given member
     * entry in the list or stats entities
     */
    public final RTCStats findByMember(
            List<RTCStats> list, String memberName, String id) {
        // Linear scan that returns the first entry whose member is a String equal to id. Entries
        // without the member are skipped, a null id never matches, and a non-String member value
        // throws ClassCastException.
        for (RTCStats item: list) {
            String s = (String)item.getMembers().get(memberName);
            if (s != null && s.equals(id))
                return item;
        }
        return null;
    }

    /**
     * Returns the part of mimeType after the first slash, so video/VP8 gives VP8. A value without
     * a slash is returned whole, since indexOf gives -1 and substring starts at 0. The result is
     * null when the entry or its mimeType is missing.
     */
    public final String codecName(RTCStats codecStats) {
        String s = null;
        if (codecStats != null) {
            if (codecStats.getMembers().containsKey("mimeType")) {
                s = (String)codecStats.getMembers().get("mimeType");
                if (s != null) s = s.substring(s.indexOf("/")+1);
            }
        }
        return s;
    }


    /**
     * Public interface for asynchronous build call statistcs object
     */
    public void processAsync(
            final RTCStatsReport report, final List<AudioSender> audioSenders,
            final List<VideoSender> videoSenders,
            final List<RtpReceiver> receivers,
            final StatsCallback callback) {

        // Once the executor has been shut down, the request is dropped with an error log and the
        // callback never runs. The lambda captures the list references, so their contents are read
        // on the worker thread when the task runs, not when it was queued.
        if (!executor.isShutdown()) {
            executor.execute(() -> buildCallStats(report, audioSenders, videoSenders, receivers, callback));
        } else {
            Logger.error("PCStatisticsProcessing: already closed");
        }
    }

}
