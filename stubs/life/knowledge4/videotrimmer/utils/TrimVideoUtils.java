package life.knowledge4.videotrimmer.utils;

import android.net.Uri;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Working replacement of the trimmer library's TrimVideoUtils (the library is not served): cuts
 * MP4 files with isoparser.
 */
public class TrimVideoUtils {

    /**
     * Writes the part of src from startMs to endMs as a new MP4 file in the folder dst and hands
     * its Uri to callback. A video track's piece starts at the sync sample at or before startMs,
     * and the other tracks start there too.
     */
    public static void startTrim(File src, String dst, long startMs, long endMs, OnTrimVideoListener callback) throws IOException {
        String name = src.getName().replaceFirst("\\.[^.]*$", "");
        File piece = new File(dst, name + "_" + startMs + "_" + endMs + ".mp4");
        FileDataSourceImpl source = new FileDataSourceImpl(src);
        try {
            Movie movie = MovieCreator.build(source);
            for (Track track : movie.getTracks()) {
                long[] syncSamples = track.getSyncSamples();
                if (syncSamples != null && syncSamples.length > 0) {
                    long[] starts = sampleStarts(track);
                    int sample = sampleAt(track, starts, startMs);
                    long sync = syncSamples[0];
                    for (long syncSample : syncSamples) {
                        if (syncSample - 1 <= sample) {
                            sync = syncSample;
                        }
                    }
                    startMs = starts[(int) sync - 1] * 1000 / track.getTrackMetaData().getTimescale();
                }
            }
            Movie cut = new Movie();
            for (Track track : movie.getTracks()) {
                long[] starts = sampleStarts(track);
                cut.addTrack(new CroppedTrack(track, sampleAt(track, starts, startMs), sampleAt(track, starts, endMs)));
            }
            Container container = new DefaultMp4Builder().build(cut);
            FileOutputStream out = new FileOutputStream(piece);
            try {
                container.writeContainer(out.getChannel());
            } finally {
                out.close();
            }
        } finally {
            source.close();
        }
        callback.getResult(Uri.fromFile(piece));
    }

    /** Start of each sample of the track in its timescale's units, and its end as the last entry. */
    private static long[] sampleStarts(Track track) {
        long[] durations = track.getSampleDurations();
        long[] starts = new long[durations.length + 1];
        for (int i = 0; i < durations.length; i++) {
            starts[i + 1] = starts[i] + durations[i];
        }
        return starts;
    }

    /** Index of the first sample that starts at or after ms, or the sample count. */
    private static int sampleAt(Track track, long[] starts, long ms) {
        long timescale = track.getTrackMetaData().getTimescale();
        int i = 0;
        while (i < starts.length - 1 && starts[i] * 1000 < ms * timescale) {
            i++;
        }
        return i;
    }
}
