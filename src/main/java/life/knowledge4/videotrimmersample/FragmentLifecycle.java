package life.knowledge4.videotrimmersample;

import android.content.Context;

/** Told by the activity when the fragment's page is left and when it is shown again. */
public interface FragmentLifecycle {

    void onPauseFragment();

    void onResumeFragment(Context context);
}
