package life.knowledge4.videotrimmersample;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The piece-length spinner's adapter: one row for each entry. */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
