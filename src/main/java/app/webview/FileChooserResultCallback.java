/*
 * Hands activity results back to a FileChooserHolder for WebView file uploads, with one instance
 * for each kind of launch. The result path builds the Uri array for the holder's pending
 * filePathCallback, and the Boolean path passes the saved fileChooserParams to startChooser. Each
 * path clears the holder field it consumes before acting, so a duplicate result finds nothing
 * pending and does nothing.
 */
package app.webview;

import chooser.FileChooserHolder;

import F2.h;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public final class FileChooserResultCallback implements ActivityResultCallback {
    public final int kind;
    public final FileChooserHolder holder;

    public FileChooserResultCallback(FileChooserHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // kind 0 delivers the chooser's activity result; other kinds deliver a boolean that restarts the pending chooser
        switch (this.kind) {
            case 0:
                ActivityResult aResult = (ActivityResult) obj;
                h.e(aResult, "result");
                FileChooserHolder iPath = this.holder;
                ValueCallback aCallback = (ValueCallback) iPath.filePathCallback;
                if (aCallback != null) {
                    // The callback is cleared before delivery, so it is answered at most once even
                    // if another result arrives.
                    iPath.filePathCallback = null;
                    Intent aData = aResult.getData();
                    int resultCode = aResult.getResultCode();
                    Uri[] aUris;
                    // Activity.RESULT_OK
                    if (resultCode == -1) {
                        // On success, a multi-item ClipData wins over the single data URI, which
                        // wins over the holder's cameraUri. For example, two picked files give a
                        // two-element array, and a result with no data but a set cameraUri gives
                        // that one URI.
                        ClipData clipData = aData != null ? aData.getClipData() : null;
                        if (clipData != null) {
                            clipData = aData.getClipData();
                            h.b(clipData);
                            int aCount = clipData.getItemCount();
                            aUris = new Uri[aCount];
                            for (int ii = 0; ii < aCount; ii++) {
                                Uri itemUri = clipData.getItemAt(ii).getUri();
                                h.d(itemUri, "getUri(...)");
                                aUris[ii] = itemUri;
                            }
                        } else {
                            Uri mData = aData != null ? aData.getData() : null;
                            if (mData != null) {
                                aUris = new Uri[]{aData.getData()};
                            } else {
                                Uri cUri = (Uri) iPath.cameraUri;
                                aUris = cUri != null ? new Uri[]{cUri} : null;
                            }
                        }
                    } else {
                        // A cancelled or failed result passes null, which the WebView treats as no
                        // file chosen.
                        aUris = null;
                    }
                    // cameraUri is reset on every delivery, whether it succeeded or not, so a
                    // later chooser cannot reuse a stale value.
                    iPath.cameraUri = null;
                    aCallback.onReceiveValue(aUris);
                }
                break;
            default:
                // Here obj must be a Boolean, and the flag is forwarded to startChooser as
                // hasCamera.
                boolean hasCamera = ((Boolean) obj).booleanValue();
                FileChooserHolder mHolder = this.holder;
                WebChromeClient.FileChooserParams aParams = (WebChromeClient.FileChooserParams) mHolder.fileChooserParams;
                if (aParams != null) {
                    mHolder.fileChooserParams = null;
                    mHolder.startChooser(aParams, hasCamera);
                }
                break;
        }
    }
}
