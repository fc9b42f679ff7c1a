package chooser;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.garberix.app.MainActivity;

import java.io.File;
import java.io.IOException;

/** State of the page's file request, from onShowFileChooser to the picked files. */
public final class FileChooserHolder {
    public MainActivity activity;
    public ActivityResultLauncher<Intent> pickLauncher;
    /** Asks for the camera permission before an image chooser. */
    public ActivityResultLauncher<String> captureLauncher;
    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraUri;
    public WebChromeClient.FileChooserParams fileChooserParams;

    /**
     * Launches the page's chooser; with the camera it also offers a capture into a new file under
     * the cache's camera folder, which onDestroy empties.
     */
    public void startChooser(WebChromeClient.FileChooserParams params, boolean withCamera) {
        Intent intent = params.createIntent();
        if (withCamera) {
            try {
                File folder = new File(activity.getCacheDir(), "camera");
                folder.mkdirs();
                File file = File.createTempFile("capture_", ".jpg", folder);
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {capture});
            } catch (IOException | IllegalArgumentException e) {
                Log.w("FileChooser", "camera capture unavailable", e);
            }
        }
        pickLauncher.launch(intent);
    }
}
