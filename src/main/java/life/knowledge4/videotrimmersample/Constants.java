package life.knowledge4.videotrimmersample;

public class Constants {
    /** Key of the selected video's path, in bundles and in VideoFileDaata's preferences. */
    public static final String VIDEO_URL = "videoUrl";
}
