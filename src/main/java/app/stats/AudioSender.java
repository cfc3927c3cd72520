/*
 * A local audio track identified by its track id. The enabled flag starts true, and the tests
 * expect a sender disabled before a later build to be left out of that build's delivered map.
 */
package app.stats;

/**
 * A local audio track sent in a call. Only enabled senders get fresh statistics.
 */
public class AudioSender {
    private final String trackId;
    private boolean enabled = true;

    public AudioSender(String trackId) {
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
