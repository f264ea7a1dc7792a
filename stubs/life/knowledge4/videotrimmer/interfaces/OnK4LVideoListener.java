package life.knowledge4.videotrimmer.interfaces;

/** Stand-in for the trimmer library's video listener (the library is not served). */
public interface OnK4LVideoListener {

    void onVideoPrepared();
}
