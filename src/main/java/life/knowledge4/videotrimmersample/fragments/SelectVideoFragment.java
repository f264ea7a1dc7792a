/*
 * Shows a chosen video's details, plays it, and cuts it into equal pieces of a length picked from
 * a spinner. A selection arrives through onVideoSelected, which stores the path in VideoFileDaata;
 * onCreateView and onResumeFragment read it back, and videoDetails fills the text views and sets
 * fileDurationMinutes and fileDurationSec. The cutter button checks the file name and runs
 * StartTrimVideo. Its background step reads those duration fields and the spinner's split time,
 * builds second boundaries and passes each range to TrimVideoUtils.startTrim, writing into a
 * folder named after the video under "video cutter" on external storage. So videoDetails and a
 * spinner selection must both run before any cut.
 */
package life.knowledge4.videotrimmersample.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmersample.Constants;
import life.knowledge4.videotrimmersample.CustomAdapter;
import life.knowledge4.videotrimmersample.FragmentLifecycle;
import life.knowledge4.videotrimmersample.R;
import life.knowledge4.videotrimmersample.UserFunctions;
import life.knowledge4.videotrimmersample.VideoFileDaata;

import static android.content.ContentValues.TAG;

/**
 * Fragment that acts as its own trim listener (mOnTrimVideoListener is set to this), so every
 * callback from TrimVideoUtils lands in the empty methods below.
 */
public class SelectVideoFragment extends Fragment implements OnTrimVideoListener, OnK4LVideoListener, FragmentLifecycle {
    /**
     * The framework re-creates fragments through a public no-argument constructor, so nothing is
     * passed in here; state comes from VideoFileDaata instead.
     */
    public SelectVideoFragment() {


    }


    VideoView mVideoView;
    RelativeLayout mRelativeLayout;
    View view;
    private String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;
    private ImageView mPlayView;
    private ProgressDialog mProgressDialog;
    private int mDuration = 0;
    private int mTimeVideo = 0;
    private int mStartPosition = 0;
    private String fileName;
    TextView videoSize, videoFormat, videoDuration, biteRate, rotation;
    private MediaController mediacontroller;
    private Uri videoSource;
    String videoUrlString;
    Spinner duration;
    /**
     * Each entry is "number unit", split on whitespace into splitedTime when picked; the unit is
     * either "sec" or "min", which decides the factor in the trim code.
     */
    String timeStamp[] = {"5 sec", "10 sec", "20 sec", "30 sec", "40 sec", "50 sec", "1 min", "2 min", "5 min", "10 min", "15 min", "20 min", "25 min", "30 min"};
    Button runCutter;
    File videoFile;
    InterstitialAd mInterstitialAd;
    String timeToCutVideo;
    String splitedTime[];
    ProgressDialog progressBar;
    /**
     * Piece length in seconds at first, but the boundary loop keeps adding to it, so after a run
     * it holds a later boundary rather than the step; it is recomputed from splitedTime at the
     * start of every run.
     */
    int timeInsec;
    VideoFileDaata videoFileDaata;
    /**
     * Built from fileDurationMinutes and fileDurationSec in the trim code; if both are zero it is
     * not assigned and keeps its last value, 0 on first use.
     */
    int videoClipTimeInSec = 0;// Total Length of Video in sec
    long sliceStartMillis = 0;
    long sliceEndMillis = 0;
    /**
     * Only the seconds part left over after whole minutes, e.g. 125000 ms gives 5 here and 2 in
     * fileDurationMinutes; both are set by videoDetails and read by the trim code.
     */
    long fileDurationSec = 0;
    long fileDurationMinutes = 0;
    int progress_max = 0;
    /**
     * Written by the trim code and read in onPostExecute to hold back the "stored" alert when the
     * video was no longer than the chosen piece.
     */
    boolean isVideoTimeIsLessThanSelectedTime = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);


        // The stored path is read again in onCreateView once the views exist, since videoDetails
        // writes to them.
        videoUrlString = null;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.select_video, container, false);
        Log.i(TAG, "onCreateView()");

        if (view != null) {
            mOnTrimVideoListener = this;
            videoFileDaata = new VideoFileDaata(getContext());
            duration = view.findViewById(R.id.timeSpinner);
            runCutter = view.findViewById(R.id.runCutter);
            mVideoView = view.findViewById(R.id.mVideoView);
            mRelativeLayout = view.findViewById(R.id.mrelativeLayout);
            mPlayView = view.findViewById(R.id.icon_video_play);
            videoSize = view.findViewById(R.id.videoSize);
            videoFormat = view.findViewById(R.id.videoFormat);
            videoDuration = view.findViewById(R.id.videoDuration);
            biteRate = view.findViewById(R.id.biteRate);
            rotation = view.findViewById(R.id.rotation);

            // Shows details for a video stored earlier, but fileName is only set by
            // onVideoSelected, so the cutter button still reports "No Video Selected" until a new
            // selection comes in.
            videoUrlString = videoFileDaata.getVideoUrlString();

            if (videoUrlString != null) {
                videoSource = Uri.parse(videoUrlString);
                videoDetails();
            }

        }

        //----------------------------------Custom Spinner------------------------------------------
        CustomAdapter customAdapter = new CustomAdapter(getContext(), timeStamp);
        // The adapter uses the same timeStamp array, so a spinner position indexes straight back
        // into it in onItemSelected.
        duration.setAdapter(customAdapter);

        //--------------------------------On Play Button CLick--------------------------------------

        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A new controller is made on each press and is what onPause later checks to
                    // know playback was ever started.
                    mediacontroller = new MediaController(getActivity());
                    onVideoPrepared();
                    mPlayView.setVisibility(View.GONE);
                    mVideoView.setMediaController(mediacontroller);
                    // Setting the URI starts preparation; playback itself begins in the prepared
                    // listener below.
                    mVideoView.setVideoURI(videoSource);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }

            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                if(mediacontroller != null)
                {
                    mediacontroller.show();
                }
                // After preparing, a video that is not yet playing is started, so one press of the
                // play icon starts it.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();

                }

            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback is stopped rather than rewound, so the next press of the play icon
                // loads the video again through setVideoURI.
                mVideoView.stopPlayback();
                mediacontroller.hide();
                mPlayView.setVisibility(View.VISIBLE);

            }
        });
        //-------------------------On Spinner Time Selection-------------------------------------------------

        duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {


                // E.g. position 7 gives "2 min", split into {"2", "min"}; the trim code later
                // turns that into 120 seconds.
                timeToCutVideo = timeStamp[position];
                splitedTime = timeToCutVideo.split("\\s+");

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //-----------------------------On Cutter Button Click Start Trimming-------------------------------------------------------
        runCutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The parent folder is made here because the trim code only makes the per-video
                // folder inside it with mkdir, which does not create missing parents.
                File direct = new File(Environment.getExternalStorageDirectory() + "/video cutter");
                if (!direct.exists()) {
                    if (direct.mkdir()) //directory is created;
                    {

                    }
                }

                if (fileName != null) {
                    // The test is case-sensitive, so "clip.MP4" is rejected; passing it also means
                    // the name has a dot, which the trim code relies on when it strips the
                    // extension.
                    if (fileName.endsWith(".mp3") || fileName.endsWith(".mp4") || fileName.endsWith(".gif")) {
                        // A new task is made for each press because an AsyncTask can be executed
                        // only once.
                        new StartTrimVideo().execute();

                    } else {

                        Toast.makeText(getContext(), "Unsupported file format", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(getContext(), "No Video Selected", Toast.LENGTH_SHORT).show();
                }
            }});









        return view;
    }
    //----------------------------on Pause------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();
        // The controller is only non-null after the play icon was pressed, so this also avoids
        // touching the player before it was ever used.
        if(mediacontroller != null)
        {
            mVideoView.stopPlayback();
            mediacontroller.hide();
            mPlayView.setVisibility(View.VISIBLE );
        }
    }
    @Override
    public void onVideoPrepared() {

 }

    @Override
    public void onTrimStarted() {
    }

    @Override
    public void getResult(final Uri uri) {
    }

    @Override
    public void cancelAction() {
    }

    @Override
    public void onError(final String message) {
    }


    /**
     * Reads duration, bitrate, MIME type and rotation from the file at videoUrlString and shows
     * them; it does nothing but release the retriever when the path is null or no file exists
     * there.
     */
    private void videoDetails() {

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        String duration;
        String mimeType;
        String _biteRate;
        String _rotation;
        if (videoUrlString != null) {
            File mFile = new File(videoUrlString);
            if (mFile.exists()) {

                metaRetriever.setDataSource(videoUrlString);
                duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                _biteRate = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                mimeType = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                _rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // E.g. "125000" gives 2 minutes and 5 seconds, shown as "2:5" because the seconds
                // are not padded.
                long timeInMillisec = Long.parseLong(duration);
                fileDurationSec = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec));
                fileDurationMinutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillisec);
                videoDuration.setText(fileDurationMinutes + ":" + fileDurationSec);
                videoFormat.setText(mimeType);
                biteRate.setText(_biteRate);
                rotation.setText(_rotation);
                // The size comes from the file itself, not from the metadata.
                videoSize.setText(formatFileSize(mFile.length()));
            }
        }
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /***
     * Formating size of video to Bytes, KB, MB, GB, TB
     */
    public static String formatFileSize(long size) {
        // Picks the largest unit whose value is above 1, so a value of exactly 1 drops to the next
        // unit: 1536 gives "1.50 KB", but 1024 gives "1024.00 Bytes".
        String hrSize = null;

        double b = size;
        double k = size / 1024.0;
        double m = ((size / 1024.0) / 1024.0);
        double g = (((size / 1024.0) / 1024.0) / 1024.0);
        double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        // Always two decimals, so 500 bytes reads "500.00 Bytes".
        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }

        return hrSize;
    }

    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment()");
    }

    @Override
    public void onResumeFragment(final Context context) {
        Log.i(TAG, "onResumeFragment()");
        // Any playback is stopped first so the player does not keep running while the stored path
        // is reloaded.
        stopVideoPlayer();
        // A new VideoFileDaata is built from the passed context, so this works even when called
        // before onCreateView has run.
        videoFileDaata = new VideoFileDaata(context);
        videoUrlString = videoFileDaata.getVideoUrlString();
        Log.i(TAG, "onResumeFragment()" + videoUrlString);
        if (videoUrlString != null) {
            videoSource = Uri.parse(videoUrlString);
            // The text views exist only after onCreateView, so the details are refreshed only once
            // the view is there.
            if (view != null) {
                videoDetails();
            }
        }
    }



    /**
     * Safe to call before the view exists because of the null check; only a video that is playing
     * is stopped.
     */
    public void stopVideoPlayer() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            Log.i(TAG, "stopVideoPlayer()");
        }
        Log.i(TAG, "stopVideoPlayer() else");
    }

    public void onVideoSelected(final Bundle data) {

        Log.i(TAG, "onVideoSelected in select video fragment");
        if (data != null) {
            Bundle bundle = new Bundle();
            // The only place fileName is set, which the cutter button and the trim code both need.
            fileName = data.getString("videoPath");
            bundle.putString(Constants.VIDEO_URL, fileName);
            Log.i(TAG, "onVideoSelected()" + fileName);
            // Old data is cleared before the new path is stored, and the path is then read back
            // from the store, so videoUrlString always matches what was saved.
            videoFileDaata.clearData();
            videoFileDaata.storeUrlInSession(bundle);
            stopVideoPlayer();
            // The play icon is shown again so the new video can be started with a fresh
            // setVideoURI.
            mPlayView.setVisibility(View.VISIBLE);
            videoUrlString = videoFileDaata.getVideoUrlString();
            if (videoUrlString != null) {
                videoSource = Uri.parse(videoUrlString);
                videoDetails();
            }
        }
    }


    //----------------------------------------Method To Split Video----------------------------------------

    public void trimVideo() {

        // Does the same cutting as StartTrimVideo.doInBackground but on the calling thread, with a
        // free-space check and no progress updates.
        final String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video cutter";
        String finalDirectoryPath = null;
        if (fileName != null) {
            String fileNameWithExtention = new File(fileName).getName();
            // Strips the extension, e.g. "/sdcard/clip.mp4" becomes "clip", so pieces go into
            // "video cutter/clip".
            String file_name = fileNameWithExtention.substring(0, fileNameWithExtention.lastIndexOf('.'));
            final File dir = new File(rootFolder, file_name);

            // mkdir fails when the folder already exists, so the exists check reuses it. If
            // neither holds, finalDirectoryPath stays null and nothing is cut.
            if (dir.mkdir()) {
                finalDirectoryPath = dir.getAbsolutePath();


            } else if (new File(rootFolder + "/" + file_name).exists()) {
                finalDirectoryPath = dir.getAbsolutePath();
            }

        }
        // Reset so the check after the loop compares against this run's last end and not a
        // previous run's.
        sliceEndMillis = 0;
        sliceStartMillis = 0;


        if (timeToCutVideo != null && finalDirectoryPath != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(getContext(), videoSource);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMillisec = Long.parseLong(duration);
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // For a plain file path parsed as a Uri, getPath returns that path, so this is the
            // same file videoDetails read.
            videoFile = new File(videoSource.getPath());
            if (mOnTrimVideoListener != null) {
                mOnTrimVideoListener.onTrimStarted();
            }

            // E.g. {"2", "min"} takes the else branch and gives 120; {"30", "sec"} gives 30.
            if (splitedTime[1].equalsIgnoreCase("sec")) {

                timeInsec = Integer.parseInt(splitedTime[0]);

            } else {
                timeInsec = Integer.parseInt(splitedTime[0]) * 60;

            }

            if (fileDurationSec != 0) {

                videoClipTimeInSec = (int) fileDurationSec;

            }

            // Total length in whole seconds; minutes alone suffice, so a video of exactly 2:00
            // counts as 120 s.
            if (fileDurationMinutes != 0) {
                videoClipTimeInSec = (int) ((fileDurationMinutes * 60) + fileDurationSec);

            }

            // The pieces together take about as much space as the video.
            if (videoFile.length() / 1024 < UserFunctions.getAvailableSpaceInKB()) {

                // Number of whole pieces, e.g. a 95 s video cut into 10 s pieces gives 9.
                int listSize = videoClipTimeInSec / timeInsec;

                ArrayList<Integer> timeSlice = new ArrayList<Integer>();
                timeSlice.add(0);


                // The video must be strictly longer than one piece; a 30 s video with "30 sec"
                // chosen goes to the toast branch.
                if (videoClipTimeInSec > timeInsec) {
                    isVideoTimeIsLessThanSelectedTime = false;
                    long timeSliceForSeconds = TimeUnit.SECONDS.toMillis(videoClipTimeInSec);

                    // Builds the boundaries 0, 10, 20, … 90 for the 95 s example: the first pass
                    // adds the step, then each pass adds timeSlice.get(1), which is the step, to
                    // the running value.
                    for (int i = 0; i < listSize; i++) {

                        timeSlice.add(timeInsec);

                        timeInsec = timeSlice.get(1) + timeInsec;


                    }

                    int lastIndexTime = 0;
                    if (!timeSlice.isEmpty()) {

                        // The list starts with 0, so it is never empty and this always runs.
                        lastIndexTime = timeSlice.get(timeSlice.size() - 1);


                        int remaingSec = videoClipTimeInSec - lastIndexTime;
                        // Works out to videoClipTimeInSec in seconds, 95 in the example, replacing
                        // the millisecond value set above.
                        timeSliceForSeconds = lastIndexTime + remaingSec;
                    }

                    // Cuts each pair of neighbours, 0-10 up to 80-90 in the example, leaving
                    // sliceEndMillis at the last boundary when it ends.
                    for (int i = 0; i < (timeSlice.size() - 1); i++) {


                        sliceEndMillis = TimeUnit.SECONDS.toMillis(timeSlice.get(i + 1));
                        sliceStartMillis = TimeUnit.SECONDS.toMillis(timeSlice.get(i));

                        try {
                            if (sliceEndMillis > sliceStartMillis) {

                                TrimVideoUtils.startTrim(videoFile, finalDirectoryPath, sliceStartMillis, sliceEndMillis, mOnTrimVideoListener);
                                // Waits three seconds after each piece before starting the next.
                                Thread.sleep(3000);
                            }
                        } catch (final Exception e) {
                        } catch (final Throwable e) {
                            // Errors other than Exception, such as running out of memory, go to
                            // the thread's default handler.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                        // The output folder is scanned after each piece so the media store picks
                        // up the new files.
                        MediaScannerConnection.scanFile(getContext(), new String[]{finalDirectoryPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }

                    // Holds only when the loop reached the last boundary and time is left after it;
                    // then the remainder (90-95 in the example) is written as one more piece.
                    if (sliceEndMillis == TimeUnit.SECONDS.toMillis(timeSlice.get(timeSlice.size() - 1)) && lastIndexTime < timeSliceForSeconds) {

                        try {
                            TrimVideoUtils.startTrim(videoFile, finalDirectoryPath, TimeUnit.SECONDS.toMillis(lastIndexTime), TimeUnit.SECONDS.toMillis(timeSliceForSeconds), mOnTrimVideoListener);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    // A folder with no files left in it after cutting is removed.
                    if ((new File(finalDirectoryPath).isDirectory()) && (new File(finalDirectoryPath).list() == null || (new File(finalDirectoryPath).list().length == 0))) {

                        new File(finalDirectoryPath).delete();
                    }

                } else {

                    // Toasts must be shown on the main thread, so the message is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            isVideoTimeIsLessThanSelectedTime = true;
                            Toast.makeText(getContext(), "Please Select Proper Time...", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } else {
                // Runs when the video's size in KB is not below the free space reported by
                // UserFunctions.
                UserFunctions.showAlert(getContext(), "No Space Available...");
            }


        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here and setting it to null makes a later onPostExecute return
        // early.
        if (progressBar != null) {
            progressBar.dismiss();
            progressBar = null;

        }
    }

    //--------------------trimVideo Method Running on Separate Thread...---------------------------------------------
    private class StartTrimVideo extends AsyncTask<Void,Integer,Void> {

        // Kept for the media scan, which goes on after the fragment is destroyed.
        private Context context;
        // Set when the folder is missing or a piece could not be written.
        private boolean isTrimFailed = false;


        @Override
        protected Void doInBackground(Void... params) {

            // Same folder logic as trimVideo: pieces go into a folder named after the video
            // without its extension.
            final String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video cutter";
            String finalDirectoryPath = null;
            if (fileName != null) {
                String fileNameWithExtention = new File(fileName).getName();
                String file_name = fileNameWithExtention.substring(0, fileNameWithExtention.lastIndexOf('.'));
                final File dir = new File(rootFolder, file_name);

                if (dir.mkdir()) {
                    finalDirectoryPath = dir.getAbsolutePath();


                } else if (new File(rootFolder + "/" + file_name).exists()) {
                    finalDirectoryPath = dir.getAbsolutePath();
                }

            }
            sliceEndMillis = 0;
            sliceStartMillis = 0;
            // No folder means nothing can be written, so the run counts as failed and the cutting
            // block is skipped.
            isTrimFailed = finalDirectoryPath == null;


            if (timeToCutVideo != null && !isTrimFailed) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // Unlike trimVideo, no free-space check is made before cutting.
                mediaMetadataRetriever.setDataSource(getContext(), videoSource);
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long timeInMillisec = Long.parseLong(duration);
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                videoFile = new File(videoSource.getPath());
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.onTrimStarted();
                }

                // E.g. {"2", "min"} gives 120 seconds; {"30", "sec"} gives 30.
                if (splitedTime[1].equalsIgnoreCase("sec")) {

                    timeInsec = Integer.parseInt(splitedTime[0]);

                } else {
                    timeInsec = Integer.parseInt(splitedTime[0]) * 60;

                }

                if (fileDurationSec != 0) {

                    videoClipTimeInSec = (int) fileDurationSec;

                }

                // As in trimVideo, minutes alone suffice, so a video of exactly 2:00 counts as
                // 120 s.
                if (fileDurationMinutes != 0) {
                    videoClipTimeInSec = (int) ((fileDurationMinutes * 60) + fileDurationSec);

                }

                    // E.g. a 95 s video cut into 10 s pieces gives 9.
                    int listSize = videoClipTimeInSec / timeInsec;

                    // One more than the whole pieces, to cover the remainder piece; 9 gives a
                    // maximum of 10.
                    progressBar.setMax(listSize+1);

                    ArrayList<Integer> timeSlice = new ArrayList<Integer>();
                    timeSlice.add(0);


                    if (videoClipTimeInSec > timeInsec) {
                        isVideoTimeIsLessThanSelectedTime = false;
                        long timeSliceForSeconds = TimeUnit.SECONDS.toMillis(videoClipTimeInSec);

                        // Builds the boundaries 0, 10, … 90 in the 95 s example by adding the
                        // step, read back from timeSlice.get(1), each pass.
                        for (int i = 0; i < listSize; i++) {

                            timeSlice.add(timeInsec);

                            timeInsec = timeSlice.get(1) + timeInsec;


                        }

                        int lastIndexTime = 0;
                        if (!timeSlice.isEmpty()) {

                            lastIndexTime = timeSlice.get(timeSlice.size() - 1);


                            int remaingSec = videoClipTimeInSec - lastIndexTime;
                            // Equals videoClipTimeInSec, 95 in the example, in seconds.
                            timeSliceForSeconds = lastIndexTime + remaingSec;
                        }

                        for (int i = 0; i < (timeSlice.size() - 1); i++) {

                            // Progress is the index of the piece about to be cut, 0 to 8 in the
                            // example; onProgressUpdate applies it on the main thread.
                            publishProgress(i);

                            sliceEndMillis = TimeUnit.SECONDS.toMillis(timeSlice.get(i + 1));
                            sliceStartMillis = TimeUnit.SECONDS.toMillis(timeSlice.get(i));

                            try {
                                if (sliceEndMillis > sliceStartMillis) {

                                    TrimVideoUtils.startTrim(videoFile, finalDirectoryPath, sliceStartMillis, sliceEndMillis, mOnTrimVideoListener);
                                    Thread.sleep(3000);
                                }
                            } catch (final Exception e) {
                                // Any failed piece marks the run failed, but the loop still goes
                                // on to the remaining pieces.
                                isTrimFailed = true;
                            } catch (final Throwable e) {
                                UserFunctions.showAlert(getContext(),"OutofMemory.Please retry..");
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                            // The application context saved in onPreExecute is used here so the
                            // scan does not depend on the fragment still being attached.
                            MediaScannerConnection.scanFile(context, new String[] { finalDirectoryPath}, null,
                                                                new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });



                        }

                        // Holds only when the loop reached the last boundary; the inner test then
                        // checks that time is left after it, e.g. 90 < 95, and cuts that remainder
                        // as one more piece.
                        if (sliceEndMillis == TimeUnit.SECONDS.toMillis(timeSlice.get(timeSlice.size() - 1))) {
                            if(TimeUnit.SECONDS.toMillis(lastIndexTime) < TimeUnit.SECONDS.toMillis(timeSliceForSeconds))

                            {

                                try {

                                    TrimVideoUtils.startTrim(videoFile, finalDirectoryPath, TimeUnit.SECONDS.toMillis(lastIndexTime), TimeUnit.SECONDS.toMillis(timeSliceForSeconds), mOnTrimVideoListener);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isTrimFailed = true;
                                }
                                catch (OutOfMemoryError e) {
                                    UserFunctions.showAlert(getContext(),"OutofMemory.Please retry..");
                                }
                            }

                        }

                        // A folder with no files left in it after cutting is removed.
                        if ((new File(finalDirectoryPath).isDirectory()) && (new File(finalDirectoryPath).list() == null || (new File(finalDirectoryPath).list().length == 0))) {

                            new File(finalDirectoryPath).delete();
                        }

                    } else {

                        // The runnable is queued on the main thread before doInBackground returns,
                        // so the flag is set before onPostExecute reads it and the "stored" alert
                        // is skipped.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                isVideoTimeIsLessThanSelectedTime = true;
                                Toast.makeText(getContext(), "Please Select Proper Time...", Toast.LENGTH_LONG).show();
                            }
                        });
                    }


            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressBar != null) {
                progressBar.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The application context outlives the fragment, which the background scan needs.
            context = getContext().getApplicationContext();
            progressBar = new ProgressDialog(getContext());
            progressBar.setMessage("Please wait ...");
            progressBar.setTitle("Trimming video");
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setProgress(0);
            // Not cancelable, so the user cannot dismiss it while pieces are still being written.
            progressBar.setCancelable(false);
            progressBar.show();

        }

        /**
         * Closes the dialog and marks the button. The "stored" alert appears only when the video
         * was longer than the chosen piece and every piece was written. Once the fragment is
         * destroyed there is no dialog or screen left to update.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressBar == null) {
                return;
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // The cutter button turns red after every finished run, whether it failed or not.
            runCutter.setBackgroundColor(Color.RED);
              if (isTrimFailed) {
                UserFunctions.showAlert(getContext(), "Video Could Not Be Cut...");
            } else if (!isVideoTimeIsLessThanSelectedTime) {
                UserFunctions.showAlert(getContext(), "Videos Are Stored In Video Cutter Folder");

            }

        }
    }


}
