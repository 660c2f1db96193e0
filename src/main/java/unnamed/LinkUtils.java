package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkUtils {
    private LinkUtils() {
    }

    /**
     * Opens the link in the app that handles it (a browser for web pages). Nothing happens when no
     * app can.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the context is not an activity, such as a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
