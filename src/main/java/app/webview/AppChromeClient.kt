/*
 * Connects a WebView's browser-side events to the MainActivity that hosts it, through casts of the
 * WebViewHost to MainActivity. Page progress drives the activity's progress bar. Window.open calls
 * become a single popup WebView held by activity.popups. Fullscreen video moves into
 * binding.fullscreenContainer. Camera and microphone requests from the page are matched to Android
 * runtime permissions, and file chooser requests go through activity.fileChooser. Shared state
 * such as popupView, customViewCallback, notifier and filePathCallback lives on the activity and
 * allows one pending item of each kind at a time.
 */
package app.webview

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.config.WebViewDefaults
import app.listeners.MainActivityTask
import app.listeners.PermissionCallback
import app.url.AppUrls
import com.garberix.app.MainActivity
import webview.WebViewHost

class AppChromeClient(
    private val host: WebViewHost,
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        val activity = host as MainActivity
        // Progress from any WebView other than activity.webView is ignored, so it cannot move the
        // main progress bar.
        if (view !== activity.webView) return

        activity.binding.progress.apply {
            setProgress(newProgress, true)
            if (newProgress >= 100) {
                // At 100 the bar stays visible and MainActivityTask is posted after 200 ms; each
                // report of 100 posts another task.
                postDelayed(MainActivityTask(activity, 3), 200)
            } else {
                visibility = View.VISIBLE
            }
        }
    }

    // Console output is swallowed.
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Returning true tells the WebView the message was handled, so it is not logged by
        // default.
        return true
    }

    override fun onCloseWindow(window: WebView) {
        val activity = host as MainActivity
        activity.popups.close(window)
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message,
    ): Boolean {
        val activity = host as MainActivity
        val popups = activity.popups
        // Only one popup at a time.
        if (popups.popupView != null) {
            Log.w("PopupManager", "nested popup refused")
            // Returning false tells the WebView no window was created, so the page's window.open
            // gets no window.
            return false
        }
        val popup = WebView(view.context)
        WebViewDefaults.applyTo(popup)
        popups.configurator.configure(popup)
        popup.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        popups.container.addView(popup)
        // Setting popupView here makes the check above refuse any further popup until it is
        // cleared.
        popups.popupView = popup
        (resultMsg.obj as WebView.WebViewTransport).webView = popup
        // The new WebView must be put into the transport and the message sent; only then does the
        // opener's window bind to the popup and load into it.
        resultMsg.sendToTarget()
        return true
    }

    override fun onHideCustomView() {
        (host as MainActivity).exitCustomView()
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Reject requests from non-https origins (data:/blob: frames etc.)
        // and from hosts outside the app's allowlist.
        val origin = request.origin
        if (origin.scheme != "https") {
            Log.w("AppChromeClient", "denying permission request from non-https origin $origin")
            request.deny()
            return
        }
        if (!AppUrls.isAllowedHost(origin.host)) {
            Log.w("AppChromeClient", "denying permission request from non-allowed origin $origin")
            request.deny()
            return
        }

        // Map WebView's capture constants to the Android runtime permissions
        // they require.
        val requested = request.resources.toList()
        val toGrant = mutableListOf<String>()
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in requested) {
            toGrant += Manifest.permission.CAMERA
        }
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE in requested) {
            toGrant += Manifest.permission.RECORD_AUDIO
        }

        // No camera or microphone was asked for, so every requested resource is granted without
        // any Android prompt.
        if (toGrant.isEmpty()) {
            request.grant(request.resources)
            return
        }

        val requestedAndroid = toGrant.toTypedArray()
        // Grants the web resources whose Android permission was granted.
        val deferred: (List<String>) -> Unit = { granted ->
            val allowed = requested.filter {
                when (it) {
                    // For example, requested [VIDEO_CAPTURE, AUDIO_CAPTURE] with granted [CAMERA]
                    // yields [VIDEO_CAPTURE] and a partial grant; other resource types always
                    // pass.
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA in granted
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO in granted
                    else -> true
                }
            }
            if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
        }

        val activity = host as MainActivity
        // Only launch the Android runtime prompt for permissions not yet granted.
        val toAsk = mutableListOf<String>()
        for (perm in requestedAndroid) {
            if (activity.checkSelfPermission(perm) !=
                PackageManager.PERMISSION_GRANTED) {
                toAsk += perm
            }
        }

        // If every needed permission is already held, the request is resolved at once as fully
        // granted.
        if (toAsk.isEmpty()) {
            deferred(requestedAndroid.toList())
        } else if (activity.notifier != null) {
            // A prompt is already pending in notifier, so no second one is launched; capture
            // resources are dropped, and a request that wanted only capture is denied.
            deferred(emptyList())
        } else {
            // The callback is parked on the activity so the launcher's result can complete this
            // request later.
            activity.notifier = PermissionCallback(deferred, requestedAndroid,  ArrayList(toAsk))
            activity.permissionLauncher.launch(toAsk.toTypedArray())
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val activity = host as MainActivity
        // Only one custom view can be shown; a second one is dismissed at once through its own
        // callback.
        if (activity.customViewCallback != null) {
            callback.onCustomViewHidden()
            return
        }
        activity.customViewCallback = callback
        
        activity.binding.fullscreenContainer.addView(view)
        activity.binding.fullscreenContainer.visibility = View.VISIBLE
        
        // The page view is hidden so that only the fullscreen container is on screen.
        activity.webView.visibility = View.GONE
        
        // Hide the system bars; a swipe shows them temporarily.
        val windowInsetsController =
                WindowCompat.getInsetsController(
                        activity.window,
                        activity.binding.root
                )
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // The sensor orientation lets a video rotate freely while it is fullscreen.
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
        )

        // Prevent screen from sleeping during video playback
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        ViewCompat.requestApplyInsets(activity.binding.root)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        val activity = host as MainActivity
        val fs = activity.fileChooser

        // Hand back the previous callback so the WebView can keep state coherent.
        fs.filePathCallback?.onReceiveValue(null)
        fs.filePathCallback = filePathCallback

        // A blank accept type counts as an image request, so acceptTypes [""] gives wantsImage =
        // true.
        val wantsImage = fileChooserParams.acceptTypes.any {
            it.isBlank() || it.startsWith("image/") || it == "*/*"
        }

        // When images are wanted and the camera is not yet allowed, the params are stored on fs
        // and the permission is requested instead of opening the chooser now.
        if (wantsImage && ContextCompat.checkSelfPermission(
                fs.activity,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            fs.fileChooserParams = fileChooserParams
            fs.captureLauncher.launch(Manifest.permission.CAMERA)
        } else {
            fs.startChooser(fileChooserParams, wantsImage)
        }
        // Returning true tells the WebView the app will answer through filePathCallback.
        return true
    }
}
