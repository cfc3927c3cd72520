package app.rtc.sdk.model;

/**
 * Video settings of a call, held by VideoParameters.
 */
public class VideoSettings {
}
