// Part of the Media3 stand-in for this project: the player that ExoPlayer.Builder builds.
package androidx.media3.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads an HLS-like text playlist on the main looper, exposes its duration and tracks, selects
 * tracks from the TrackSelectionParameters and advances the position with SystemClock while playing.
 */
final class SimplePlayer implements ExoPlayer {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final Pattern SRT_TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");
    /**
     * Connect and read timeouts are 15,000 ms each here; Media3's DefaultHttpDataSource defaults
     * to 8,000 ms for both.
     */
    private static final int HTTP_TIMEOUT_MS = 15_000;

    private final AudioSink audioSink;
    private final int maxBufferMs;
    /**
     * Loading, seeks and the end timer all run on the main looper, and load() reads the file or
     * HTTP response synchronously there; Media3 loads media on its own playback and loader threads
     * and only calls back on the application looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private final ArrayDeque<Consumer<Listener>> pendingEvents = new ArrayDeque<>();
    private final Runnable loadTask = this::load;
    private final Runnable readyTask = this::finishSeek;
    private final Runnable endTask = this::reachEnd;

    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private boolean dispatching;
    private boolean released;
    // While playing, the position is positionMs plus the real time since playStartRealtimeMs.
    private long positionMs;
    private long playStartRealtimeMs;

    private boolean loaded;
    private long durationMs = C.TIME_UNSET;
    private long mediaLengthMs;
    // One entry per track group (one track each), in Tracks order.
    private final List<TrackGroup> groups = new ArrayList<>();
    private final List<Boolean> groupSupported = new ArrayList<>();
    private final List<Uri> groupSubtitleUris = new ArrayList<>();
    private Tracks tracks = Tracks.EMPTY;
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;

    private String cueKey;
    private List<Cue> cues = Collections.emptyList();

    SimplePlayer(AudioSink audioSink, int maxBufferMs) {
        this.audioSink = audioSink;
        this.maxBufferMs = maxBufferMs;
    }

    // ---- Player state -------------------------------------------------------------------------

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released) {
            return;
        }
        this.playWhenReady = playWhenReady;
        setState(state);
        flush();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        // Unlike Media3, where the position follows the playback clock driven by rendered audio,
        // it comes from SystemClock alone and advances with no media decoded, e.g. anchored at
        // 2,000 ms with 1,500 ms elapsed it reads 3,500 ms, capped at the duration when one is
        // known.
        long position = positionMs + (SystemClock.elapsedRealtime() - playStartRealtimeMs);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        // Nothing is actually buffered: once loaded, the buffered position is the position plus
        // maxBufferMs, capped at the summed segment length, e.g. 10,000 + 50,000 with 30,000 ms of
        // media gives 30,000, where Media3 reports how far data has really been loaded.
        return loaded ? Math.min(mediaLengthMs, position + maxBufferMs) : position;
    }

    @Override
    public long getTotalBufferedDuration() {
        return Math.max(0, getBufferedPosition() - getCurrentPosition());
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        if (state == STATE_READY || state == STATE_ENDED) {
            setState(STATE_BUFFERING);
            handler.removeCallbacks(readyTask);
            handler.post(readyTask);
        }
        this.positionMs = target;
        playStartRealtimeMs = SystemClock.elapsedRealtime();
        flush();
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        if (released) {
            return;
        }
        handler.removeCallbacks(loadTask);
        handler.removeCallbacks(readyTask);
        this.mediaItem = mediaItem;
        loaded = false;
        durationMs = C.TIME_UNSET;
        mediaLengthMs = 0;
        groups.clear();
        groupSupported.clear();
        groupSubtitleUris.clear();
        cueKey = null;
        cues = Collections.emptyList();
        if (!tracks.getGroups().isEmpty()) {
            tracks = Tracks.EMPTY;
            queue(l -> l.onTracksChanged(Tracks.EMPTY));
        }
        setState(STATE_IDLE);
        this.positionMs = 0;
        flush();
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    @Override
    public void prepare() {
        if (released || state != STATE_IDLE) {
            return;
        }
        if (mediaItem == null || mediaItem.localConfiguration == null) {
            setState(STATE_ENDED);
        } else {
            setState(STATE_BUFFERING);
            handler.removeCallbacks(loadTask);
            handler.post(loadTask);
        }
        flush();
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        handler.removeCallbacks(loadTask);
        handler.removeCallbacks(readyTask);
        setState(STATE_IDLE);
        flush();
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        playing = false;
        state = STATE_IDLE;
        released = true;
        listeners.clear();
        analyticsListeners.clear();
        pendingEvents.clear();
    }

    @Override
    public void addListener(Listener listener) {
        if (!released && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addAnalyticsListener(AnalyticsListener listener) {
        if (!released && listener != null && !analyticsListeners.contains(listener)) {
            analyticsListeners.add(listener);
        }
    }

    @Override
    public Tracks getCurrentTracks() {
        return tracks;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        if (released) {
            return;
        }
        // No parameters-changed callback fires here, while Media3 calls
        // onTrackSelectionParametersChanged on its listeners.
        this.parameters = parameters;
        if (loaded) {
            Tracks selected = selectTracks();
            if (!selected.equals(tracks)) {
                tracks = selected;
                queue(l -> l.onTracksChanged(selected));
                flush();
            }
        }
    }

    /** Re-anchors the position, applies the new state and queues the resulting events. */
    private void setState(int newState) {
        long position = getCurrentPosition();
        int oldState = state;
        boolean wasPlaying = playing;
        state = newState;
        positionMs = position;
        playStartRealtimeMs = SystemClock.elapsedRealtime();
        playing = state == STATE_READY && playWhenReady;
        handler.removeCallbacks(endTask);
        if (playing && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endTask, Math.max(0, durationMs - position));
        }
        if (oldState != newState) {
            queue(l -> l.onPlaybackStateChanged(newState));
        }
        if (wasPlaying != playing) {
            boolean nowPlaying = playing;
            queue(l -> l.onIsPlayingChanged(nowPlaying));
        }
    }

    private void finishSeek() {
        if (!released && state == STATE_BUFFERING) {
            setState(STATE_READY);
            flush();
        }
    }

    private void reachEnd() {
        if (!released && playing) {
            setState(STATE_ENDED);
            positionMs = durationMs;
            flush();
        }
    }

    private void queue(Consumer<Listener> event) {
        pendingEvents.add(event);
    }

    // Delivers queued events in order; events raised by listeners are delivered after the current one.
    private void flush() {
        if (dispatching) {
            return;
        }
        dispatching = true;
        try {
            Consumer<Listener> event;
            while (!released && (event = pendingEvents.poll()) != null) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    if (released) {
                        break;
                    }
                    if (listeners.contains(listener)) {
                        event.accept(listener);
                    }
                }
            }
        } finally {
            dispatching = false;
            pendingEvents.clear();
        }
    }

    // ---- Loading ------------------------------------------------------------------------------

    private void load() {
        if (released || state != STATE_BUFFERING || mediaItem == null) {
            return;
        }
        MediaItem item = mediaItem;
        boolean endList = false;
        double seconds = 0;
        List<Format> audioFormats = new ArrayList<>();
        try {
            String text = readMedia(item.localConfiguration.uri);
            // Only the playlist text is read and no segment is ever loaded; input that does not
            // begin with #EXTM3U is not rejected but loads as zero-length media with only the
            // subtitle tracks, where Media3 would raise a playback error.
            String[] lines = text.replace("\uFEFF", "").split("\r\n|\r|\n");
            boolean playlist = lines.length > 0 && lines[0].trim().equals("#EXTM3U");
            for (int i = 1; playlist && i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += parseSegmentSeconds(line);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    endList = true;
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> attributes = parseAttributes(line.substring("#EXT-X-MEDIA:".length()));
                    if ("AUDIO".equals(attributes.get("TYPE"))) {
                        audioFormats.add(audioFormat(audioFormats.size(), attributes));
                    }
                }
            }
        } catch (PlaybackException e) {
            setState(STATE_IDLE);
            queue(l -> l.onPlayerError(e));
            flush();
            return;
        }
        loaded = true;
        mediaLengthMs = Math.round(seconds * 1000);
        // Without #EXT-X-ENDLIST the duration stays C.TIME_UNSET, so seeks and positions go
        // unclamped and no end is scheduled; Media3 reports the live window's duration instead.
        durationMs = endList ? mediaLengthMs : C.TIME_UNSET;
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        groups.clear();
        groupSupported.clear();
        groupSubtitleUris.clear();
        for (Format format : audioFormats) {
            groups.add(new TrackGroup(C.TRACK_TYPE_AUDIO, format));
            groupSupported.add(audioSink.supportsFormat(format));
            groupSubtitleUris.add(null);
        }
        for (MediaItem.SubtitleConfiguration subtitle : item.localConfiguration.subtitleConfigurations) {
            Format format = new Format.Builder()
                    .setId(subtitle.id != null ? subtitle.id : String.valueOf(subtitle.uri))
                    .setSampleMimeType(subtitle.mimeType)
                    .setLanguage(subtitle.language)
                    .setSelectionFlags(subtitle.selectionFlags)
                    .build();
            groups.add(new TrackGroup(C.TRACK_TYPE_TEXT, format));
            // Only SubRip text tracks count as supported here; Media3 also decodes other subtitle
            // formats such as WebVTT, TTML and SSA.
            groupSupported.add(MimeTypes.APPLICATION_SUBRIP.equals(subtitle.mimeType));
            groupSubtitleUris.add(subtitle.uri);
        }
        Tracks selected = selectTracks();
        tracks = selected;
        queue(l -> l.onTracksChanged(selected));
        setState(STATE_READY);
        flush();
    }

    private static double parseSegmentSeconds(String line) throws PlaybackException {
        String value = line.substring("#EXTINF:".length());
        int comma = value.indexOf(',');
        if (comma >= 0) {
            value = value.substring(0, comma);
        }
        try {
            double seconds = Double.parseDouble(value.trim());
            if (seconds >= 0 && !Double.isInfinite(seconds)) {
                return seconds;
            }
        } catch (NumberFormatException e) {
            // Reported below.
        }
        throw new PlaybackException("Malformed segment duration: " + line, null,
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED);
    }

    private static Map<String, String> parseAttributes(String list) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(list);
        while (m.find()) {
            String value = m.group(2);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(m.group(1), value);
        }
        return attributes;
    }

    private static Format audioFormat(int index, Map<String, String> attributes) {
        String codecs = attributes.get("CODECS");
        int channels = 2;
        String channelAttribute = attributes.get("CHANNELS");
        if (channelAttribute != null) {
            try {
                channels = Integer.parseInt(channelAttribute.split("/")[0].trim());
            } catch (NumberFormatException e) {
                channels = 2;
            }
        }
        // The sample rate is always 48000 and channels default to 2 (CHANNELS="6/JOC" gives 6);
        // Media3's HLS parser sets no sample rate and leaves the channel count unset when the
        // attribute is absent.
        return new Format.Builder()
                .setId("audio:" + index)
                .setLabel(attributes.get("NAME"))
                .setLanguage(attributes.get("LANGUAGE"))
                .setCodecs(codecs)
                .setSampleMimeType(audioMimeType(codecs))
                .setChannelCount(channels)
                .setSampleRate(48000)
                .build();
    }

    private static String audioMimeType(String codecs) {
        if (codecs == null) {
            return null;
        }
        for (String codec : codecs.split(",")) {
            String c = codec.trim().toLowerCase(Locale.ROOT);
            if (c.startsWith("mp4a")) {
                return MimeTypes.AUDIO_AAC;
            } else if (c.startsWith("ac-3")) {
                return MimeTypes.AUDIO_AC3;
            } else if (c.startsWith("ec-3")) {
                return MimeTypes.AUDIO_E_AC3;
            } else if (c.startsWith("opus")) {
                return "audio/opus";
            }
        }
        return null;
    }

    /** Reads the whole resource and reports the bandwidth to the analytics listeners. */
    private String readMedia(Uri uri) throws PlaybackException {
        String scheme = uri.getScheme();
        long start = System.nanoTime();
        byte[] data;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            data = readHttp(uri.toString());
        } else {
            File file = toFile(uri);
            if (file == null) {
                throw new PlaybackException("Unsupported URI scheme: " + uri, null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
            }
            data = readFile(file);
        }
        long ms = Math.max(1, (System.nanoTime() - start) / 1_000_000);
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
        for (AnalyticsListener listener : new ArrayList<>(analyticsListeners)) {
            // One estimate per load, from the whole transfer, e.g. 125,000 bytes in 100 ms gives
            // 125,000 * 8000 / 100 = 10,000,000 bit/s; Media3's bandwidth meter reports repeatedly
            // during transfers from aggregated samples.
            listener.onBandwidthEstimate(eventTime, (int) Math.min(ms, Integer.MAX_VALUE), data.length, data.length * 8000L / ms);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] readFile(File file) throws PlaybackException {
        if (!file.isFile()) {
            throw new PlaybackException("File not found: " + file.getPath(), new FileNotFoundException(file.getPath()),
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
        }
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new PlaybackException("Failed to read file: " + file.getPath() + ": " + e, e,
                    e instanceof FileNotFoundException ? PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND
                            : PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        }
    }

    private static byte[] readHttp(String url) throws PlaybackException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new PlaybackException("Bad HTTP status " + status + " (" + connection.getResponseMessage() + ") for " + url,
                        null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new PlaybackException("Connection failed for " + url + ": " + e, e,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The file a file: URI or a plain path names, or null for other schemes. */
    private static File toFile(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new File(uri.toString());
        }
        if ("file".equalsIgnoreCase(scheme)) {
            return new File(uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart());
        }
        return null;
    }

    // ---- Track selection ----------------------------------------------------------------------

    private Tracks selectTracks() {
        int[] audio = selectForType(C.TRACK_TYPE_AUDIO);
        int[] text = selectForType(C.TRACK_TYPE_TEXT);
        List<Tracks.Group> result = new ArrayList<>();
        for (int g = 0; g < groups.size(); g++) {
            TrackGroup group = groups.get(g);
            boolean[] supported = new boolean[group.length];
            boolean[] selected = new boolean[group.length];
            supported[0] = groupSupported.get(g);
            for (int[] pick : new int[][] {audio, text}) {
                if (pick != null && pick[0] == g) {
                    selected[pick[1]] = true;
                }
            }
            result.add(new Tracks.Group(group, supported, selected));
        }
        return new Tracks(result);
    }

    /** The {group, track} selected for the type, or null. */
    private int[] selectForType(int type) {
        // Unlike Media3's scoring track selector, this takes the first match in a fixed order: an
        // override, then a preferred language (exact, then primary subtag, so "en" matches
        // "en-US"), then the first supported audio group or the first supported text group flagged
        // default.
        if (parameters.disabledTrackTypes.contains(type)) {
            return null;
        }
        boolean overridden = false;
        for (int g = 0; g < groups.size(); g++) {
            TrackGroup group = groups.get(g);
            TrackSelectionOverride override = group.type == type ? parameters.overrides.get(group) : null;
            if (override == null) {
                continue;
            }
            overridden = true;
            for (int index : override.trackIndices) {
                if (index < group.length && groupSupported.get(g)) {
                    return new int[] {g, index};
                }
            }
        }
        if (overridden) {
            return null;
        }
        List<String> preferred = type == C.TRACK_TYPE_AUDIO ? parameters.preferredAudioLanguages : parameters.preferredTextLanguages;
        for (String language : preferred) {
            for (boolean exact : new boolean[] {true, false}) {
                for (int g = 0; g < groups.size(); g++) {
                    Format format = groups.get(g).getFormat(0);
                    if (groups.get(g).type == type && groupSupported.get(g) && languageMatches(language, format.language, exact)) {
                        return new int[] {g, 0};
                    }
                }
            }
        }
        for (int g = 0; g < groups.size(); g++) {
            Format format = groups.get(g).getFormat(0);
            if (groups.get(g).type == type && groupSupported.get(g)
                    && (type == C.TRACK_TYPE_AUDIO || (format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0)) {
                return new int[] {g, 0};
            }
        }
        return null;
    }

    private static boolean languageMatches(String wanted, String actual, boolean exact) {
        if (wanted == null || actual == null) {
            return false;
        }
        String a = wanted.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        String b = actual.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        return exact ? a.equals(b) : a.split("-")[0].equals(b.split("-")[0]);
    }

    // ---- Subtitles ----------------------------------------------------------------------------

    @Override
    public String getCurrentCueText() {
        Uri uri = null;
        List<Tracks.Group> current = tracks.getGroups();
        for (int g = 0; g < current.size() && g < groupSubtitleUris.size(); g++) {
            if (current.get(g).getType() == C.TRACK_TYPE_TEXT && current.get(g).isSelected()) {
                uri = groupSubtitleUris.get(g);
                break;
            }
        }
        if (uri == null) {
            return "";
        }
        long position = getCurrentPosition();
        StringBuilder text = new StringBuilder();
        for (Cue cue : loadCues(uri)) {
            if (cue.startMs <= position && position < cue.endMs) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }
        return text.toString();
    }

    // Parses the SubRip file once per file version; unreadable files give no cues and are retried later.
    private List<Cue> loadCues(Uri uri) {
        // Cues come only from local files or plain paths, so an http(s) subtitle URI shows no
        // text; Media3 loads subtitles through its data sources.
        File file = toFile(uri);
        if (file == null || !file.isFile()) {
            return Collections.emptyList();
        }
        String key = file.getPath() + ":" + file.lastModified() + ":" + file.length();
        if (!key.equals(cueKey)) {
            try (InputStream in = new FileInputStream(file)) {
                cues = parseSrt(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                cueKey = key;
            } catch (IOException e) {
                return Collections.emptyList();
            }
        }
        return cues;
    }

    private static List<Cue> parseSrt(String content) {
        List<Cue> result = new ArrayList<>();
        String[] lines = content.replace("\uFEFF", "").split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++) {
            int arrow = lines[i].indexOf("-->");
            if (arrow < 0) {
                continue;
            }
            long start = parseSrtTime(lines[i].substring(0, arrow));
            long end = parseSrtTime(lines[i].substring(arrow + 3));
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                i++;
                if (text.length() > 0) {
                    text.append('\n');
                }
                // Markup such as <i> is dropped rather than turned into styling as Media3's SubRip
                // decoder does.
                text.append(lines[i].replaceAll("<[^>]*>", "").trim());
            }
            if (start >= 0 && end >= 0) {
                result.add(new Cue(start, end, text.toString()));
            }
        }
        return result;
    }

    private static long parseSrtTime(String s) {
        Matcher m = SRT_TIME.matcher(s);
        if (!m.find()) {
            return -1;
        }
        String millis = (m.group(4) + "00").substring(0, 3);
        return Long.parseLong(m.group(1)) * 3_600_000L + Long.parseLong(m.group(2)) * 60_000L
                + Long.parseLong(m.group(3)) * 1000L + Long.parseLong(millis);
    }

    private static final class Cue {
        final long startMs;
        final long endMs;
        final String text;

        Cue(long startMs, long endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }
}
