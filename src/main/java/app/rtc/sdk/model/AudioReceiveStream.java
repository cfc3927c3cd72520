/*
 * Holds a received audio stream's fixed track id; with no equals override, a map lookup matches
 * only this same instance.
 */
package app.rtc.sdk.model;

/**
 * A received audio stream, identified by its track id.
 */
public class AudioReceiveStream {
    private final String trackId;

    public AudioReceiveStream(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackId() {
        return trackId;
    }
}
