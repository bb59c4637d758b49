/*
 * Routes Flutter method-channel calls to Android actions, one instance per channel, with
 * handlerType choosing the branch: 0 serves player calls and every other value serves updater
 * calls. Most player calls answer at once. launchPlayer instead stores the Result on the activity
 * and starts NativePlayerActivity for a result, so its reply comes later. Updater calls check the
 * APK path and the unknown-sources permission before handing a FileProvider URI to the system
 * installer. Method names a branch does not know get notImplemented.
 */
package app.player.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.x87player.x87_mobile.MainActivity;
import com.x87player.x87_mobile.NativePlayerActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import runtime.Checks;

/** Handles the player channel (type 0) and the updater channel (any other type) of {@link MainActivity}. */
public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Fixed at construction. 0 selects the player methods and any other value selects the updater
     * methods, so the two channels share no method names.
     */
    public final int handlerType;
    /**
     * Supplies the context and package manager, and holds the pendingResult slot that launchPlayer
     * fills.
     */
    public final MainActivity activity;

    public ChannelCallHandler(MainActivity mainActivity, int i) {
        this.handlerType = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        boolean canRequestPackageInstalls;
        int i = this.handlerType;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                int launchChannelState = MainActivity.channelState;
                Checks.checkParameter("call", methodCall);
                Checks.checkParameter("result", result);
                // Only url is required. title defaults to an empty string and contentType to
                // "live". The remaining arguments are optional and are left out of the intent when
                // absent.
                if (Checks.areEqual(methodCall.method, "launchPlayer")) {
                    String url = (String) methodCall.argument("url");
                    if (url == null) {
                        result.error("INVALID_ARGS", "url is required", null);
                        return;
                    }
                    String title = (String) methodCall.argument("title");
                    if (title == null) {
                        title = "";
                    }
                    String contentType = (String) methodCall.argument("contentType");
                    if (contentType == null) {
                        contentType = "live";
                    }
                    String year = (String) methodCall.argument("year");
                    String tmdbId = (String) methodCall.argument("tmdbId");
                    // Dart ints may arrive as Integer or Long depending on size, so they are read
                    // as Number and normalised. For example, a season sent as 2 becomes Integer 2
                    // and an episode sent as 5 becomes Integer 5.
                    Number number = (Number) methodCall.argument("season");
                    Integer score = number != null ? Integer.valueOf(number.intValue()) : null;
                    Number number2 = (Number) methodCall.argument("episode");
                    Integer score2 = number2 != null ? Integer.valueOf(number2.intValue()) : null;
                    Number number3 = (Number) methodCall.argument("startPositionMs");
                    Long x = number3 != null ? Long.valueOf(number3.longValue()) : null;
                    // Answered once the player activity returns its result
                    mainActivity.pendingResult = result;
                    // Assigning pendingResult replaces any Result stored by an earlier launch that
                    // has not yet been answered.
                    Intent intent = new Intent(mainActivity, NativePlayerActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("contentType", contentType);
                    if (year != null) {
                        intent.putExtra("year", year);
                    }
                    if (tmdbId != null) {
                        intent.putExtra("tmdbId", tmdbId);
                    }
                    if (score != null) {
                        intent.putExtra("season", score.intValue());
                    }
                    if (score2 != null) {
                        intent.putExtra("episode", score2.intValue());
                    }
                    if (x != null) {
                        intent.putExtra("startPositionMs", x.longValue());
                    }
                    // No reply is sent here; the stored Result stays open for the activity to
                    // answer.
                    mainActivity.startActivityForResult(intent, 1001);
                    return;
                } else if (Checks.areEqual(methodCall.method, "isTvDevice")) {
                    result.success(Boolean.valueOf(PlayerFactory.isTvDevice(mainActivity)));
                    return;
                } else if (Checks.areEqual(methodCall.method, "closeApp")) {
                    // finishAndRemoveTask only requests that the activity finish and leave
                    // recents, so success is still sent right after it.
                    mainActivity.finishAndRemoveTask();
                    result.success(Boolean.TRUE);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            default:
                int updaterChannelState = MainActivity.channelState;
                Checks.checkParameter("call", methodCall);
                Checks.checkParameter("result", result);
                // Checks run in order (path given, file exists, install permission), and each
                // failure returns its own error code before any installer is launched.
                if (Checks.areEqual(methodCall.method, "installApk")) {
                    String path = (String) methodCall.argument("path");
                    if (path == null) {
                        result.error("INVALID_ARGS", "path is required", null);
                        return;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        result.error("FILE_NOT_FOUND", "APK not found at path", null);
                        return;
                    }
                    // The per-app install permission and canRequestPackageInstalls exist only from
                    // API 26, so older devices are treated as allowed.
                    if (Build.VERSION.SDK_INT >= 26) {
                        canRequestPackageInstalls = mainActivity.getPackageManager().canRequestPackageInstalls();
                    } else {
                        canRequestPackageInstalls = true;
                    }
                    if (!canRequestPackageInstalls) {
                        result.error("UNKNOWN_SOURCES_DISABLED", "Install unknown apps is disabled for this app", null);
                        return;
                    }
                    try {
                        // The authority is the package name plus ".fileprovider" and must match a
                        // provider declared for this app. getUriForFile throws
                        // IllegalArgumentException for a file outside the provider's configured
                        // paths, which lands in the INSTALL_FAILED catch.
                        Uri uriForFile = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".fileprovider", file);
                        Checks.checkExpression("getUriForFile(...)", uriForFile);
                        Intent intent2 = new Intent("android.intent.action.INSTALL_PACKAGE");
                        intent2.setData(uriForFile);
                        // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
                        intent2.setFlags(268435457);
                        // resolveActivity checks for a handler first, because startActivity with
                        // no matching activity would throw ActivityNotFoundException.
                        if (intent2.resolveActivity(mainActivity.getPackageManager()) != null) {
                            mainActivity.startActivity(intent2);
                            result.success(Boolean.TRUE);
                            return;
                        }
                        result.error("NO_INSTALLER", "No package installer available", null);
                        return;
                    } catch (Exception e) {
                        // The message is whatever the exception carries and may be null.
                        result.error("INSTALL_FAILED", e.getMessage(), null);
                        return;
                    }
                } else if (Checks.areEqual(methodCall.method, "canInstallUnknownApps")) {
                    // Applies the same API 26 rule as installApk, but reports it as a boolean
                    // instead of an error.
                    canRequestPackageInstalls = true;
                    if (Build.VERSION.SDK_INT >= 26) {
                        canRequestPackageInstalls = mainActivity.getPackageManager().canRequestPackageInstalls();
                    }
                    result.success(Boolean.valueOf(canRequestPackageInstalls));
                    return;
                } else if (Checks.areEqual(methodCall.method, "isSideloadUpdaterEnabled")) {
                    // This handler answers true unconditionally.
                    result.success(Boolean.TRUE);
                    return;
                } else if (Checks.areEqual(methodCall.method, "openUnknownSourcesSettings")) {
                    try {
                        // Opens the install-unknown-apps settings screen for this package,
                        // addressed as "package:" plus the package name. If it cannot be started,
                        // the exception is reported as SETTINGS_FAILED.
                        Intent intent3 = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName()));
                        intent3.addFlags(268435456);
                        mainActivity.startActivity(intent3);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e2) {
                        result.error("SETTINGS_FAILED", e2.getMessage(), null);
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
        }
    }
}
