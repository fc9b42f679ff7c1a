package tasks;

import com.garberix.app.MainActivity;
import com.garberix.app.R;

/** Shows the server-error screen for a main-frame 502, 503 or 504 once its delay has passed. */
public final class DelayedErrorTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final int statusCode;

    public DelayedErrorTask(MainActivity activity, String url, int statusCode) {
        this.activity = activity;
        this.url = url;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        activity.retryTask = null;
        activity.showOfflineError(url, R.string.server_error_title, R.string.server_error_message, false);
    }
}
