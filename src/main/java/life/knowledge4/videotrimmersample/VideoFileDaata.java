package life.knowledge4.videotrimmersample;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/** Keeps the selected video's path across starts, in private preferences. */
public class VideoFileDaata {
    private final SharedPreferences preferences;

    public VideoFileDaata(Context context) {
        preferences = context.getSharedPreferences("VideoFileDaata", Context.MODE_PRIVATE);
    }

    public void storeUrlInSession(Bundle bundle) {
        preferences.edit().putString(Constants.VIDEO_URL, bundle.getString(Constants.VIDEO_URL)).apply();
    }

    public String getVideoUrlString() {
        return preferences.getString(Constants.VIDEO_URL, null);
    }

    public void clearData() {
        preferences.edit().remove(Constants.VIDEO_URL).apply();
    }
}
