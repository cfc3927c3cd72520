package app.stats;

import app.rtc.sdk.model.VideoCodec;
import app.rtc.sdk.model.VideoSettings;
import app.rtc.sdk.core.Logger;

/**
 * A class for storing video parameters
 */
public class VideoParameters {

    public VideoCodec codec = VideoCodec.VP8; // Video codec.

    public boolean forceRelay = false; // Force relaying via TURN servers.

    public boolean enableDtx = false; // Enable DTX frames sending
    public boolean enableDscp = true; // Enable DSCP QOS

    /**
     * Stays null until assigned, since no default settings are created here.
     */
    public VideoSettings settings = null;

    /**
     * Replaces the VP8 default and logs the choice. The value is stored as given.
     */
    public void setPreferredCodec(VideoCodec codec) {
        this.codec = codec;
        Logger.info("PCVideoParameters: Preferred video codec: " + codec);
    }


}
