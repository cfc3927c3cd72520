/*
 * Holds the audio and video stream objects of one remote peer. Callers fill its lists, and those
 * same objects then serve as keys in the ReceiveTotals maps.
 */
package app.stats;

import app.rtc.sdk.model.AudioReceiveStream;
import app.rtc.sdk.model.VideoReceiveStream;

import java.util.ArrayList;
import java.util.List;

/**
 * A remote peer's receiver, holding the audio and video streams received from it.
 */
public class RtpReceiver {
    private final ArrayList<AudioReceiveStream> audioStreams = new ArrayList<>();
    private final ArrayList<VideoReceiveStream> videoStreams = new ArrayList<>();

    /**
     * Returns the receiver's own list, so a caller adds its streams to it.
     */
    public List<AudioReceiveStream> getAudioStreams() {
        return audioStreams;
    }

    /**
     * Like getAudioStreams, this returns the live list, so adding to it or setting an element
     * changes what the receiver holds.
     */
    public List<VideoReceiveStream> getVideoStreams() {
        return videoStreams;
    }
}
