package life.knowledge4.videotrimmersample;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import life.knowledge4.videotrimmersample.fragments.SelectVideoFragment;

/** The app's jobs, each started as a user starts it: through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // What ffprobe reads from the test videos (made with ffmpeg, 64x48, 10 fps, keyframe each second).
    private static final String DURATION_12 = "12000", BIT_RATE_12 = "30238";
    private static final String DURATION_60 = "60000", BIT_RATE_60 = "28942";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    @Test
    public void startShowsSelectVideoScreenAndCutNeedsAVideo() {
        assertTrue(activity.findViewById(R.id.mVideoView).isShown());
        assertTrue(activity.findViewById(R.id.icon_video_play).isShown());
        Spinner spinner = activity.findViewById(R.id.timeSpinner);
        assertEquals(14, spinner.getCount());
        assertEquals("5 sec", spinner.getItemAtPosition(0));
        assertEquals("30 min", spinner.getItemAtPosition(13));
        RoboMenu actionBar = new RoboMenu(activity);
        activity.onCreateOptionsMenu(actionBar);
        assertEquals("Select Video", actionBar.findItem(MainActivity.SELECT_VIDEO).getTitle().toString());

        activity.findViewById(R.id.runCutter).performClick();
        assertEquals("No Video Selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedVideosShowTheirDetailsAndOnlyTheLastIsStored() throws IOException {
        pick(addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12));
        assertDetails("44.29 KB", "video/mp4", "0:12", BIT_RATE_12, "0");

        Uri video60 = addVideo("video60.mp4", "video60.mp4", DURATION_60, BIT_RATE_60);
        pick(video60);
        assertDetails("211.98 KB", "video/mp4", "1:0", BIT_RATE_60, "0");
        assertEquals(pathOf(video60), new VideoFileDaata(activity).getVideoUrlString());
    }

    @Test
    public void storedVideoComesBackOnANewStartAndWhenShownAgain() throws IOException {
        pick(addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12));
        Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0:12", ((TextView) restarted.findViewById(R.id.videoDuration)).getText().toString());

        controller.pause();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.VIDEO_URL, pathOf(addVideo("video60.mp4", "video60.mp4", DURATION_60, BIT_RATE_60)));
        new VideoFileDaata(activity).storeUrlInSession(bundle);
        controller.resume();
        assertDetails("211.98 KB", "video/mp4", "1:0", BIT_RATE_60, "0");
    }

    @Test
    public void cancelledPickAndPathWithNoFileLeaveTheLabelsEmpty() throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(MainActivity.SELECT_VIDEO);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new VideoFileDaata(activity).getVideoUrlString());

        pick(addVideo("gone.mp4", null, DURATION_12, BIT_RATE_12));
        assertDetails("", "", "", "", "");
    }

    @Test
    public void playIconPlaysTheVideoAndShowsAgainAtTheEndOrWhenLeft() throws IOException {
        Uri video = addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12);
        pick(video);
        View play = activity.findViewById(R.id.icon_video_play);
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.mVideoView));

        play.performClick();
        assertEquals(pathOf(video), player.getVideoURIString());
        assertEquals(View.GONE, play.getVisibility());
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        player.getOnPreparedListener().onPrepared(null);
        controller.pause();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void cutButtonSplitsTheVideoIntoPiecesOfTheChosenLength() throws Exception {
        Uri video = addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12);
        pick(video);
        choosePieceLength("5 sec");

        Button cut = activity.findViewById(R.id.runCutter);
        cut.performClick();
        awaitCut();

        assertPieces(pathOf(video), 2, 5, 5);
        assertEquals(Color.RED, ((ColorDrawable) cut.getBackground()).getColor());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Videos Are Stored In Video Cutter Folder", shadowOf(alert).getMessage().toString());
        assertTrue(alert.isShowing());
    }

    @Test
    public void cutRefusesOtherFormatsAndPiecesNotShorterThanTheVideo() throws Exception {
        pick(addVideo("clip.avi", "video12.mp4", DURATION_12, BIT_RATE_12));
        Button cut = activity.findViewById(R.id.runCutter);
        cut.performClick();
        assertEquals("Unsupported file format", ShadowToast.getTextOfLatestToast());

        Uri video = addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12);
        pick(video);
        choosePieceLength("20 sec");
        cut.performClick();
        awaitCut();
        assertEquals("Please Select Proper Time...", ShadowToast.getTextOfLatestToast());
        assertPieces(pathOf(video));
    }

    @Test
    public void cutSaysSoWhenNoPieceCanBeWritten() throws Exception {
        // A video whose copy broke off: its header is whole, most of its frames are missing.
        Uri broken = addVideo("broken.mp4", "video12.mp4", DURATION_12, BIT_RATE_12);
        try (RandomAccessFile file = new RandomAccessFile(pathOf(broken), "rw")) {
            file.setLength(10_000);
        }
        pick(broken);
        choosePieceLength("5 sec");
        Button cut = activity.findViewById(R.id.runCutter);
        cut.performClick();
        awaitCut();
        assertEquals("Video Could Not Be Cut...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pick(addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12));
        // Storage where the app cannot make its folder, as when its permission is not granted.
        ShadowAlertDialog.reset();
        ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "missing/storage").toPath());
        cut.performClick();
        awaitCut();
        assertEquals("Video Could Not Be Cut...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingTheScreenDuringACutKeepsItsPieces() throws Exception {
        Uri video = addVideo("video12.mp4", "video12.mp4", DURATION_12, BIT_RATE_12);
        pick(video);
        choosePieceLength("5 sec");
        activity.findViewById(R.id.runCutter).performClick();
        controller.pause().stop().destroy();
        awaitCut();
        assertPieces(pathOf(video), 2, 5, 5);
    }

    @Test
    public void trimVideoNeedsFreeSpaceAndCutsAWholeMinuteVideoWithNoEmptyPiece() throws IOException {
        Uri video = addVideo("video60.mp4", "video60.mp4", DURATION_60, BIT_RATE_60);
        pick(video);
        choosePieceLength("20 sec");
        // The app's folder is there once the Cut button has been used.
        new File(Environment.getExternalStorageDirectory(), "video cutter").mkdir();
        SelectVideoFragment fragment = (SelectVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        fragment.trimVideo();
        assertEquals("No Space Available...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertPieces(pathOf(video));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        fragment.trimVideo();
        assertPieces(pathOf(video), 20, 20, 20);
    }

    /**
     * Adds a video to MediaStore as a phone holds it: a copy of the test resource (none when null)
     * at the row's path, and the media reader fed that file's real values.
     */
    private Uri addVideo(String name, String resource, String durationMs, String bitRate) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        Uri row = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File file = new File(pathOf(row));
        if (resource != null) {
            file.getParentFile().mkdirs();
            try (InputStream in = MainActivityTest.class.getResourceAsStream("/" + resource)) {
                Files.copy(in, file.toPath());
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_BITRATE, bitRate);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_VIDEO_ROTATION, "0");
        return row;
    }

    private String pathOf(Uri row) {
        try (Cursor cursor = activity.getContentResolver().query(row, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** Picks the row as a user does: the action-bar item starts the picker, whose result points at it. */
    private void pick(Uri row) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(MainActivity.SELECT_VIDEO);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Size, format, duration, bit rate and rotation, as the labels show them. */
    private void assertDetails(String... details) {
        int[] labels = {R.id.videoSize, R.id.videoFormat, R.id.videoDuration, R.id.biteRate, R.id.rotation};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(details[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
        }
    }

    private void choosePieceLength(String length) {
        Spinner spinner = activity.findViewById(R.id.timeSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (length.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the Cut task on AsyncTask's background thread, then lets its result reach the screen. */
    private static void awaitCut() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("the cut did not end", done.await(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pieces in the video's folder are about the given seconds long, shortest first. */
    private static void assertPieces(String videoPath, double... seconds) throws IOException {
        String name = new File(videoPath).getName();
        File folder = new File(Environment.getExternalStorageDirectory(), "video cutter/" + name.substring(0, name.lastIndexOf('.')));
        File[] pieces = folder.listFiles();
        double[] lengths = new double[pieces == null ? 0 : pieces.length];
        for (int i = 0; i < lengths.length; i++) {
            try (IsoFile piece = new IsoFile(pieces[i].getPath())) {
                MovieHeaderBox header = piece.getMovieBox().getMovieHeaderBox();
                lengths[i] = (double) header.getDuration() / header.getTimescale();
            }
        }
        Arrays.sort(lengths);
        assertEquals(seconds.length, lengths.length);
        for (int i = 0; i < lengths.length; i++) {
            assertEquals(seconds[i], lengths[i], 0.3);
        }
    }
}
