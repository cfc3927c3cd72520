/*
 * Checks the VideoParameters defaults: VP8, relay forcing and DTX off, DSCP on and no settings.
 * Also checks that setPreferredCodec writes the codec field.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.rtc.sdk.model.VideoCodec;

import org.junit.Test;

public class VideoParametersTest {

    @Test
    public void defaultsToVp8AndStoresThePreferredCodec() {
        VideoParameters parameters = new VideoParameters();
        assertEquals(VideoCodec.VP8, parameters.codec);
        assertFalse(parameters.forceRelay);
        assertFalse(parameters.enableDtx);
        assertTrue(parameters.enableDscp);
        assertNull(parameters.settings);

        // The change is read back through the public codec field.
        parameters.setPreferredCodec(VideoCodec.H264);
        assertEquals(VideoCodec.H264, parameters.codec);
    }
}
