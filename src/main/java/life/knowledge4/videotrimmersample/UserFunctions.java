package life.knowledge4.videotrimmersample;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class UserFunctions {

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Free space of external storage, in KB. */
    public static long getAvailableSpaceInKB() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 1024;
    }
}
