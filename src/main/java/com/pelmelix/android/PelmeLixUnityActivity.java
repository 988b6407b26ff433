/*
 * Unity host activity that sets up Leanplum, the Firebase token and the advertising ID on start.
 * It relays pushes, deep links, permission results and in-app message events to Unity through
 * UnitySupport. onCreate gives Leanplum its context first, starts the ad-ID lookup on a background
 * thread and the token fetch asynchronously, then handles the launch intent and publishes itself
 * in the static activity field. Intents that arrive later through onNewIntent take the same path.
 * Deep-link data goes straight to Unity when its SDK object is ready; otherwise it is persisted
 * under a fixed key.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.leanplum.Leanplum;
import com.leanplum.callbacks.EmbeddedHTMLUrlCallback;
import com.leanplum.callbacks.MessageClosedCallback;
import com.leanplum.callbacks.MessageDisplayedCallback;
import com.leanplum.messagetemplates.MessageTemplates;
import com.leanplum.models.MessageArchiveData;
import com.unity3d.player.UnityPlayerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PelmeLixUnityActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Written from the executor thread by retrieveGoogleAdId. It stays null until that lookup
     * succeeds, so early readers may see null.
     */
    private String googleAdId;
    /**
     * Static; set only from a successful Firebase completion callback, and null before then.
     */
    private static String firebaseMessagingToken;
    private static Gson gson = new Gson();

    /**
     * True from onCreate or onResume until the next onPause or onDestroy.
     */
    public static boolean activityActive;

    private static final String TAG = PelmeLixUnityActivity.class.getSimpleName();
    /**
     * Prefix marking in-app message links that this activity opens itself; other links are left to
     * Leanplum.
     */
    private static final String EMBEDDED_URL_PREFIX = "openurl://";
    /**
     * Set near the end of onCreate and never cleared here, so static callers reach the most
     * recently created instance.
     */
    public static PelmeLixUnityActivity activity;

    /**
     * Has one worker thread, so queued tasks run one at a time in submission order. The factory
     * gives each thread a handler that logs the message of any uncaught exception.
     */
    private static Executor exec = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NotNull Runnable r) {
            Thread t = new Thread(r);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Log.e(this.getClass().getName(), throwable.getMessage());
                }
            });
            return t;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the Leanplum calls further down run with a context.
        Leanplum.setApplicationContext(this);
        retrieveGoogleAdId(this);

        // Fetch Firebase Instance Token
        fetchFirebaseMessagingToken();

        MessageTemplates.register(getApplicationContext());

        // Fetch the Leanplum inbox on startup
        TpInboxWrapper.getLeanplumInbox();

        // Handle activity Intent
        handleActivityIntent(this.getIntent());
        // Assigned after the launch intent is handled, so code run inside handleActivityIntent
        // cannot rely on getActivity returning this instance.
        activity = this;

        // Update active status
        activityActive = true;
    }

    // Update active status
    @Override
    protected void onResume() {
        activityActive = true;
        super.onResume();
    }

    // Update active status
    @Override
    protected void onPause() {
        activityActive = false;
        super.onPause();
    }

    // Update active status
    @Override
    protected void onDestroy() {
        activityActive= false;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered while the activity already exists go through the same handling as the
        // launch intent.
        handleActivityIntent(intent);
    }

    public static PelmeLixUnityActivity getActivity() { return activity; }

    /**
     * get AdvertisingId from GoogleAds SDK
     */
    public String getGoogleAdId() {
        return googleAdId;
    }

    public String getFirebaseMessagingToken() {
        return firebaseMessagingToken;
    }

    /**
     * Registers the embedded-URL, displayed and closed handlers. Displayed messages go to the
     * given callback; closing is reported to Unity directly.
     */
    public static void subscribeToAppMessages(final LeanplumMessageCallback callback) {

        //Hook up embedded messaged url handling
        Leanplum.setEmbeddedURLHandler(new EmbeddedHTMLUrlCallback() {
            @Override
            public boolean onEmbeddedUrl(Context context, String url) {
                if (url.startsWith(EMBEDDED_URL_PREFIX)) {
                    String decodedUrl;
                    try {
                        // Decode URL String
                        decodedUrl = URLDecoder.decode(url.substring(EMBEDDED_URL_PREFIX.length()), "UTF-8");

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrl));
                        getActivity().startActivity(i);

                        return true;
                    }
                    catch(UnsupportedEncodingException | IllegalArgumentException e) {
                        Log.e(TAG, "Failed to decode Embedded Url: " + url + " with Exception: " + e);
                    }
                    catch(ActivityNotFoundException e) {
                        Log.e(TAG, "No app can open Embedded Url: " + url + " with Exception: " + e);
                    }

                }
                // Reached for URLs without the prefix and after a decode or launch failure, which
                // leaves the link to Leanplum's normal handling.
                return false;
            }
        });

        // Hook up message arrival handling in app
        Leanplum.addMessageDisplayedHandler(new MessageDisplayedCallback() {
            @Override
            public void messageDisplayed(MessageArchiveData messageArchiveData) {
                // Null fields become empty strings, so the callback never sees null here.
                String messageId = messageArchiveData.messageID != null ? messageArchiveData.messageID : "";
                String message = messageArchiveData.messageBody != null ? messageArchiveData.messageBody : "";
                String recipientUserId = messageArchiveData.recipientUserID != null ? messageArchiveData.recipientUserID : "";
                // Milliseconds are divided by 1000 with truncation, so 12345 ms gives 12 s. The
                // current time stands in when there is no delivery time.
                long deliveryTimestampInSeconds = (messageArchiveData.deliveryDateTime != null ? messageArchiveData.deliveryDateTime.getTime() : System.currentTimeMillis()) / 1000;

                callback.onMessageReceived(messageId, message, recipientUserId, deliveryTimestampInSeconds);
            }
        });

        Leanplum.addMessageClosedHandler(new MessageClosedCallback() {
            @Override
            public void messageClosed() {
                // Closing is reported with an empty payload and no message id.
                UnitySupport.sendUnityMessage("MessageClosed", "");
            }
        });
    }

    /**
     * Handles incoming Activity Intent (Cold starts from push notification opens, regular opens, and deeplinks)
     */
    private void handleActivityIntent(Intent activityIntent) {

        // Every exception in here, including JSONException from put, is caught and logged as a
        // warning, so a malformed intent cannot break onCreate.
        try {
            final Bundle intentBundle = activityIntent.getExtras();
            final Uri intentData = activityIntent.getData();

            // Set when the data URI or the market_referrer extra contains one of the checked
            // markers. It suppresses the push-opened message and makes the deep-link origin
            // "direct".
            boolean directInstallOfNonOrganicUserDetected = false;

            Log.d("HandleActivityIntent", "handleActivityIntent");

            // Plain substring checks on the whole URI string, so a marker matches anywhere in it,
            // including in query parameters.
            if (null != intentData && (intentData.toString().contains("adj.st") || intentData.toString().contains("adjust_t"))) {
                directInstallOfNonOrganicUserDetected = true;
            }
            // Any extras bundle without a "profile" key counts as a push open unless a marker was
            // found.
            if (null != intentBundle) {

                Log.d("HandleActivityIntent", "...has a bundle");

                if (null != intentBundle.get("market_referrer") && intentBundle.get("market_referrer").toString().contains("adjust_reftag")) {
                    directInstallOfNonOrganicUserDetected = true;
                }
                // Step 1 is send push opened message
                if (!intentBundle.containsKey("profile") && !directInstallOfNonOrganicUserDetected) {
                    // Convert Bundle to json string
                    final JSONObject jsonBundle = new JSONObject();
                    // Each non-null extra is stored as its toString text, so numbers and nested
                    // values reach Unity as strings. Null extras are dropped.
                    for (String key : intentBundle.keySet()) {
                        if (null != intentBundle.get(key)) {
                            jsonBundle.put(key, intentBundle.get(key).toString());
                        }
                    }

                    Log.d("HandleActivityIntent", "...is a push notification, sendUnityMessage");

                    // Send Message
                    UnitySupport.sendUnityMessage("OnPushOpened", jsonBundle.toString());
                }
            }

            if (null != intentData) {
                String intentDataOrigin;

                Log.d("HandleActivityIntent", "...has intentData");

                // Store and wait for game to load
                final String intentDataString = intentData.toString();
                // Set data origin if this is extracted from a deep link
                if(directInstallOfNonOrganicUserDetected){
                    // For example, a URI containing a marker is forwarded with origin "direct",
                    // and any other URI with "internal".
                    intentDataOrigin = "direct";
                } else {
                    intentDataOrigin = "internal";
                }

                if(UnitySupport.getSdkObjectReady()) {
                    Log.d("HandleActivityIntent", "sdkObject is ready, handleDeepLink");

                    UnitySupport.handleDeepLink(intentDataString, intentDataOrigin);
                } else {
                    Log.d("HandleActivityIntent", "sdkobject not ready, setPersistedString");
                    TpPersistedData.setPersistedString(this, "pendingLaunchData", intentDataString + "|" + intentDataOrigin);
                }
            }

        } catch (Exception ex) {
            Log.w(TAG, "Failed building intent forwarding");
        }
    }

    /**
     * Runs on the single-thread executor because the advertising-ID call blocks. The result lands
     * in googleAdId without notifying anyone.
     */
    private void retrieveGoogleAdId(Activity activity) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only probes for the class and logs if it is absent. The retrieval below runs
                    // either way, and any Throwable it raises is logged rather than propagated.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, getClass().getClassLoader());
                } catch (ClassNotFoundException e) {
                    Log.e(this.getClass().getName(), "GAID retrieval failed, GPGS not available");
                }

                try {
                    AdvertisingIdClient.Info idInfo;
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    googleAdId = idInfo.getId();
                    Log.d(this.getClass().getName(), "GAID retrieved: " + googleAdId);
                } catch (Throwable t) {
                    Log.e(this.getClass().getName(), "GAID retrieval failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * The fetch is asynchronous, so the token exists only after onComplete runs. A failed task
     * leaves the previous value in place.
     */
    private void fetchFirebaseMessagingToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Firebase getInstanceId Failed:", task.getException());
                        return;
                    }

                    firebaseMessagingToken = task.getResult().getToken();
                    Log.i(TAG, "Succesfully Fetched Firebase Messaging Token");
                }
            });
        } catch (Exception ex) {
            // Catches exceptions thrown while starting the request; asynchronous failures are
            // handled in onComplete instead.
            Log.w(TAG, "Firebase not yet initialised", ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 999 is answered here; every other code goes to the superclass.
        if (requestCode == 999){
            Log.d(this.getClass().getName(), "Permission request result callback...");

            // Build JSON
            StringBuilder resultListBuilder = new StringBuilder();
            // Indexes grantResults in step with permissions, treating the two arrays as parallel.
            int counter = 0;
            for (String perm : permissions){
                // Results are joined with "|". Two permissions give
                // {"Permission":"A","RawStatus":0}|{"Permission":"B","RawStatus":-1}, where 0
                // means granted and -1 means denied.
                if (resultListBuilder.length() > 0){
                    resultListBuilder.append("|");
                }

                JSONObject result = new JSONObject();
                try {
                    result.put("Permission", perm);
                    result.put("RawStatus", grantResults[counter]);
                    resultListBuilder.append(result.toString());
                } catch (JSONException ex){
                    ex.printStackTrace();
                }

                counter++;
            }

            // Send to Unity
            UnitySupport.sendUnityMessage("TPAndroidPermissionCallback", resultListBuilder.toString());
        }
        else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void openURLFromUnity(String sURL) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
        // The link is launched only while a non-finishing activity exists; otherwise the call does
        // nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(i);
            Log.e("Link From Unity", "Link Url: " + sURL);
        }
    }


}
