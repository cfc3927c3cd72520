/*
 * Holds a received video stream's fixed track id; with no equals override, a map lookup matches
 * only this same instance.
 */
package app.rtc.sdk.model;

/**
 * A received video stream, identified by its track id.
 */
public class VideoReceiveStream {
    private final String trackId;

    public VideoReceiveStream(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackId() {
        return trackId;
    }
}
