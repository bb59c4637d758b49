/*
 * Hosts the Flutter UI and wires three method channels when the engine is configured. The player
 * and updater channels share ChannelCallHandler, told apart by modes 0 and 1, and the SQLite
 * channel goes to SqliteChannelHandler. It also registers the player platform view factory and
 * forwards foreground changes from ActivityTracker to Dart. A launchPlayer call kept in
 * pendingResult is answered in onActivityResult with a map of status, position, duration and, when
 * present, lastError taken from the player's result intent.
 */
package com.x87player.x87_mobile;

import android.content.Intent;
import android.os.Bundle;

import app.player.listeners.ActivityTracker;
import app.player.listeners.ChannelCallHandler;
import app.player.listeners.SubtitleViewFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import sqlite.bridge.SqliteChannelHandler;

/** The Flutter host: answers the player, updater and SQLite channels and makes the player views. */
public class MainActivity extends FlutterActivity {
    public static final String PLAYER_CHANNEL = "native_player";
    public static final String UPDATER_CHANNEL = "sideload_updater";
    public static final String SQLITE_CHANNEL = "sqlite_bridge";
    public static final String PLAYER_VIEW_TYPE = "native_player_view";

    public static int channelState;
    /** The launchPlayer call still waiting for the player to close. */
    public MethodChannel.Result pendingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so this activity is tracked too; once per Application.
        getApplication().unregisterActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
        getApplication().registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        MethodChannel playerChannel = new MethodChannel(messenger, PLAYER_CHANNEL);
        playerChannel.setMethodCallHandler(new ChannelCallHandler(this, 0));
        new MethodChannel(messenger, UPDATER_CHANNEL).setMethodCallHandler(new ChannelCallHandler(this, 1));
        new MethodChannel(messenger, SQLITE_CHANNEL).setMethodCallHandler(new SqliteChannelHandler(this));
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(PLAYER_VIEW_TYPE, new SubtitleViewFactory(messenger));
        // A static listener that each engine configuration replaces; it sends the Boolean
        // foreground flag to Dart as onAppForegroundChanged on the player channel.
        ActivityTracker.listener = foreground -> playerChannel.invokeMethod("onAppForegroundChanged", foreground);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or with no call waiting, are ignored.
        if (requestCode != 1001 || pendingResult == null) {
            return;
        }
        HashMap<String, Object> reply = new HashMap<>();
        // With no result Intent every field takes its fallback: status "dismissed", position 0 and
        // duration 0.
        reply.put("status", data != null ? data.getStringExtra("status") : "dismissed");
        reply.put("position", data != null ? data.getLongExtra("position", 0L) : 0L);
        reply.put("duration", data != null ? data.getLongExtra("duration", 0L) : 0L);
        if (data != null && data.getStringExtra("lastError") != null) {
            reply.put("lastError", data.getStringExtra("lastError"));
        }
        MethodChannel.Result result = pendingResult;
        // Cleared before replying so a later result cannot answer the same Flutter call twice,
        // which Flutter rejects.
        pendingResult = null;
        result.success(reply);
    }
}
