/*
 * Checks how the WebChromeClient installed at start-up answers page permission requests and file
 * chooser requests. Request and Params are test implementations of the platform types; Request
 * records the answer and Params supplies fixed values. Android's permission dialog is answered by
 * answerPrompt, which delivers a result to the activity the way the system would. File requests
 * end when the activity receives a result for the chooser it started, and the callback set up in
 * choose then receives the picked URIs or null.
 */
package com.garberix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The page's permission prompts and file requests, through the chrome client onCreate installs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndFileTest {
    private MainActivity activity;
    private WebChromeClient chrome;

    @Before
    public void start() {
        activity = AppTestSupport.start();
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    /** Records the page's answer: the granted resources, or null when denied. */
    static final class Request extends PermissionRequest {
        final String origin;
        final String[] resources;
        /**
         * The field starts non-null, so a missing answer can be told apart from a deny, which sets
         * null.
         */
        String[] answer = {"unanswered"};

        Request(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] granted) { answer = granted; }
        public void deny() { answer = null; }
    }

    /** Answers Android's permission request as Android does, through the activity result. */
    private void answerPrompt(boolean granted) {
        // The runtime permission request appears as an activity started for result, and its extras
        // name the permissions asked for.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission gets the same result, so a prompt is either wholly granted or wholly
        // refused.
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application as well makes later permission checks see the
        // permission as held.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void cameraIsGrantedOnceThePermissionIsAndDeniedWhenRefused() {
        Request camera = new Request("https://www.webcasino.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // a second prompt while one is pending denies the capture
        Request second = new Request("https://www.webcasino.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // The second request is denied at once, before the first prompt is answered.
        chrome.onPermissionRequest(second);
        assertNull(second.answer);
        answerPrompt(false);
        // Refusing camera access denies the video-only request outright.
        assertNull(camera.answer);

        // Refusing the camera removes video capture from the grant, and the protected media ID is
        // granted on its own.
        Request refused = new Request("https://www.webcasino.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        chrome.onPermissionRequest(refused);
        answerPrompt(false);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID}, refused.answer);
        Request granted = new Request("https://www.webcasino.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(granted);
        answerPrompt(true);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted.answer);
    }

    @Test
    public void heldPermissionsAreGrantedAtOnceForeignOriginsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Request audio = new Request("https://webcasino.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(audio);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE}, audio.answer);
        // A different host, and the right host over plain http, are both denied.
        for (String origin : new String[] {"https://evil.example", "http://www.webcasino.example"}) {
            Request foreign = new Request(origin, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            chrome.onPermissionRequest(foreign);
            assertNull(foreign.answer);
        }
    }

    /**
     * Fixed chooser parameters: multiple selection with one accept type. createIntent returns a
     * GET_CONTENT intent for that type.
     */
    static final class Params extends WebChromeClient.FileChooserParams {
        final String type;

        Params(String type) {
            this.type = type;
        }

        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return new String[] {type}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
    }

    private Uri[][] choose(String type) {
        // The array starts with Uri.EMPTY, so a callback value of null shows up as a change.
        Uri[][] picked = {{Uri.EMPTY}};
        // The callback writes into the array that the method returns, so the result can be read
        // after the activity receives it.
        chrome.onShowFileChooser(activity.webView, value -> picked[0] = value, new Params(type));
        return picked;
    }

    @Test
    public void fileRequestEndsWithThePickedFiles() {
        Uri[][] one = choose("application/pdf");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // A single picked file arrives as the result's data URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertArrayEquals(new Uri[] {Uri.parse("content://docs/1")}, one[0]);

        Uri[][] several = choose("text/plain");
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://docs/2"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/3")));
        // Several files arrive as clip data, and all items are passed on in order.
        data.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[] {Uri.parse("content://docs/2"), Uri.parse("content://docs/3")}, several[0]);

        Uri[][] cancelled = choose("text/plain");
        // A cancelled chooser passes null to the callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(cancelled[0]);
    }

    @Test
    public void imageRequestAsksForTheCameraThenOffersACapture() {
        // An image type first asks for the camera. Only after the grant does the chooser start,
        // and it is then an ACTION_CHOOSER that can offer a capture.
        Uri[][] photo = choose("image/*");
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPrompt(true);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The capture target uses the app's FileProvider authority.
        Uri capture = activity.fileChooser.cameraUri;
        assertEquals("com.garberix.app.fileprovider", capture.getAuthority());
        // An OK result with no data is treated as a capture: the capture URI is returned and then
        // cleared.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {capture}, photo[0]);
        assertNull(activity.fileChooser.cameraUri);
    }
}
