package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/** Stand-in for the trimmer library's trim listener (the library is not served). */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
