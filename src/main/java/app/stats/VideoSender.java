/*
 * A local video track identified by its track id. The enabled flag starts true and can be switched
 * off between builds, in the same way as AudioSender.
 */
package app.stats;

/**
 * A local video track sent in a call. Only enabled senders get fresh statistics.
 */
public class VideoSender {
    private final String trackId;
    private boolean enabled = true;

    public VideoSender(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackId() {
        return trackId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
