package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.teldalio.pulse.model.RadioModel;

/**
 * Remembers the last radio whose stream was opened, so the car and the media buttons can start it
 * again after a restart.
 */
public class RadioStorage {

    private static final String PREFS = "radio_storage";
    private static final String KEY_RADIO = "last_radio";
    /**
     * The id is kept apart from the JSON, so the media id can be built without parsing the radio.
     */
    private static final String KEY_RADIO_ID = "last_radio_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveRadio(Context context, RadioModel radio) {
        // A null radio leaves the last saved one in place.
        if (radio == null) return;
        // Both keys go in one edit, so they change together.
        prefs(context).edit()
                .putString(KEY_RADIO, new Gson().toJson(radio))
                .putLong(KEY_RADIO_ID, radio.getId())
                .apply();
    }

    public static RadioModel loadLastRadio(Context context) {
        String json = prefs(context).getString(KEY_RADIO, null);
        return json != null ? new Gson().fromJson(json, RadioModel.class) : null;
    }

    /** The media id of the last radio ("radio_" + id), or null when none was played. */
    public static String loadLastRadioId(Context context) {
        SharedPreferences prefs = prefs(context);
        // contains() tells "never saved" apart from a saved id of 0.
        return prefs.contains(KEY_RADIO_ID) ? "radio_" + prefs.getLong(KEY_RADIO_ID, 0) : null;
    }
}
