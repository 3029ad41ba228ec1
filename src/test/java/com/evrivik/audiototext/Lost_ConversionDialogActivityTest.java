/*
 * Robolectric tests that share audio to Lost_ConversionDialogActivity and check the dialog or the
 * notification it produces. The ffmpeg command line builds the test recordings through
 * ProcessBuilder. setUp forces an x86_64 CPU ABI and clears the FFmpeg library's singleton, and it
 * points speech.url at the local HTTP server started once for the class. Conversion runs off the
 * main thread, so each test polls with waitFor until a view, a notification title or the thread
 * check reaches the expected state. Notification tests first store the preferences that switch the
 * activity to notification mode.
 */
package com.evrivik.audiototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import speech.SpeechServer;

/**
 * Sharing a recording to the conversion activity, with Debian's ffmpeg behind FFmpegAndroid and
 * the speech stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class Lost_ConversionDialogActivityTest {

    /**
     * Each -i of goforward.raw is preceded by -f s16le -ar 16000 -ac 1, so the file is read as raw
     * 16-bit little-endian mono PCM at 16 kHz.
     */
    private static final String DATA = "/usr/share/pocketsphinx/test/data/";
    /**
     * Text of one piece as the speech server returns it. The notification shows the second piece
     * as this text plus a full stop.
     */
    private static final String PIECE = "go forward ten meters";
    /**
     * Shared by all tests. Port 0 lets the system pick a free port, which setUp reads back.
     */
    private static HttpServer speechServer;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startSpeechServer() throws Exception {
        speechServer = SpeechServer.start(0);
    }

    @AfterClass
    public static void stopSpeechServer() {
        speechServer.stop(0);
    }

    @Before
    public void setUp() {
        // Reset before every test because speechServiceDownShowsInternetErrorAndStops points it
        // elsewhere.
        System.setProperty("speech.url", "http://127.0.0.1:" + speechServer.getAddress().getPort() + "/speech");
        // With CPU_ABI set and FFmpeg's static instance cleared, each test gets a fresh FFmpeg
        // object built under that ABI instead of one left over from a previous test.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        // Granted by default; withoutStoragePermissionItAsksAndCloses revokes them for itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** goforward.raw at 0 s and at 13 s, 16 s in all: two pieces. */
    private File twoPieces() throws Exception {
        // apad=whole_dur=13 pads the first input with silence to 13 s as [a]. concat then appends
        // the second input to give [b], and the final apad pads [b] to 16 s. The .mp3 name chooses
        // the output format.
        return ffmpeg("two.mp3", "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", DATA + "goforward.raw",
                "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", DATA + "goforward.raw",
                "-filter_complex", "[0]apad=whole_dur=13[a];[a][1]concat=n=2:v=0:a=1[b];[b]apad=whole_dur=16");
    }

    private File ffmpeg(String name, String... input) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Four slots on top of the caller's arguments: ffmpeg, -v and error at the front, and the
        // output path last. Two input arguments, for example, give a command of six.
        String[] command = new String[input.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(input, 0, command, 3, input.length);
        command[command.length - 1] = file.getPath();
        // inheritIO passes ffmpeg's errors to the test output. A non-zero exit fails the test
        // before the file is used.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    private Activity share(File file, String type) {
        return share(Uri.fromFile(file), type);
    }

    private Activity share(Uri uri, String type) {
        // The ACTION_SEND intent carries the audio in EXTRA_STREAM. setup() drives the activity
        // through create, start and resume before returning it.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
        return Robolectric.buildActivity(Lost_ConversionDialogActivity.class, intent).setup().get();
    }

    /** Runs the main looper, where ffmpeg's and the activity's callbacks arrive, until done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 6000 rounds of 10 ms, about a minute. Each round idles the main looper so that
        // callbacks posted from the conversion thread run before the condition is checked again.
        for (int wait = 0; !done.getAsBoolean(); wait++) {
            assertTrue("timed out", wait < 6000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip and throws if nothing was copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void sharedRecordingIsConvertedPieceByPieceAndCopied() throws Exception {
        // Both pieces are joined, capitalised and closed with a full stop. The view adds a
        // trailing space, which the copy drops.
        Activity activity = share(twoPieces(), "audio/mpeg");
        View progressBar = activity.findViewById(R.id.progressBar);
        waitFor(() -> progressBar.getVisibility() == View.GONE);

        TextView text = activity.findViewById(R.id.textView);
        assertEquals("Go forward ten meters go forward ten meters. ", text.getText().toString());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.btnTotal)).getText().toString());

        activity.findViewById(R.id.copyButton).performClick();
        assertEquals("Go forward ten meters go forward ten meters.", clipboard());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // The clip was cleared first, so this checks the long-click copy alone rather than what
        // the button left behind.
        assertTrue(text.performLongClick());
        assertEquals("Go forward ten meters go forward ten meters.", clipboard());
    }

    @Test
    public void sharedStreamIsCopiedWholeWhenItReportsLessAvailable() throws Exception {
        // The whole recording is read into memory so the content URI can serve it as two chained
        // streams.
        byte[] recording = Files.readAllBytes(twoPieces().toPath());
        int half = recording.length / 2;
        Uri uri = Uri.parse("content://recorder/two.mp3");
        // available() of this stream counts only its first half.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(recording, 0, half), new ByteArrayInputStream(recording, half, recording.length - half)));
        // A content URI rather than a file URI, so the activity has to read the recording through
        // the content resolver.
        Activity activity = share(uri, "audio/mpeg");
        View progressBar = activity.findViewById(R.id.progressBar);
        waitFor(() -> progressBar.getVisibility() == View.GONE);

        // The same two pieces and text as the file share show that the whole stream was read, not
        // only the first half that available() reports.
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.btnTotal)).getText().toString());
        assertEquals("Go forward ten meters go forward ten meters. ", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void closeStopsTheConversionAfterTheCurrentPiece() throws Exception {
        Activity activity = share(twoPieces(), "audio/mpeg");
        TextView total = activity.findViewById(R.id.btnTotal);
        // 0/2 means two pieces were found and none is converted yet; close is pressed at that
        // moment.
        waitFor(() -> total.getText().toString().equals("0/2"));
        activity.findViewById(R.id.closeButton).performClick();
        // Waits for the ConversionThread to end, so the checks below see the final state.
        waitFor(() -> !conversionRunning());

        // Even after the thread ended, no piece was counted or shown.
        assertTrue(activity.isFinishing());
        assertEquals("0/2", total.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void fileOfAnotherTypeIsInvalid() throws Exception {
        File file = folder.newFile("note.txt");
        TextView text = share(file, "text/plain").findViewById(R.id.textView);
        // Only the invalid-file message is shown, and in red.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_file), text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void silentRecordingShowsMuteAudio() throws Exception {
        // lavfi's anullsrc gives 5 s of silence at 16 kHz mono. Since a 16 s recording makes only
        // two pieces, 5 s fits in one.
        File silence = ffmpeg("silence.wav", "-f", "lavfi", "-i", "anullsrc=r=16000:cl=mono", "-t", "5");
        Activity activity = share(silence, "audio/wav");
        View progressBar = activity.findViewById(R.id.progressBar);
        waitFor(() -> progressBar.getVisibility() == View.GONE);
        // The mute-audio message stands where a piece's text would be, with the same ". " after
        // it.
        assertEquals(activity.getString(R.string.error_mute_audio) + ". ", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void speechServiceDownShowsInternetErrorAndStops() throws Exception {
        // The port is bound and closed at once, so nothing listens on it. The POST fails to
        // connect, and Lost_SpeechAsyncTask returns null.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("speech.url", "http://127.0.0.1:" + closed.getLocalPort() + "/speech");
        }
        Activity activity = share(twoPieces(), "audio/mpeg");
        View progressBar = activity.findViewById(R.id.progressBar);
        // Waits both for the progress bar to hide and for the conversion thread to end, so the
        // stop after the first failure is checked as well.
        waitFor(() -> progressBar.getVisibility() == View.GONE && !conversionRunning());

        TextView text = activity.findViewById(R.id.textView);
        assertEquals(activity.getString(R.string.error_internet), text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        // 0/2: the first piece failed and no later piece was converted.
        assertEquals("0/2", ((TextView) activity.findViewById(R.id.btnTotal)).getText().toString());
    }

    @Test
    public void withoutStoragePermissionItAsksAndCloses() throws Exception {
        // Revokes, for this test only, the permissions granted in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = share(twoPieces(), "audio/mpeg");
        assertTrue(activity.isFinishing());
        // Robolectric records the request even though the activity finishes at once.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    private static boolean conversionRunning() {
        // Finds the conversion thread by its class's simple name among all live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getSimpleName().equals("ConversionThread"));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted; these tests expect a single one.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private String title() {
        CharSequence title = notification().extras.getCharSequence(Notification.EXTRA_TITLE);
        // A missing title reads as empty, so waitFor can call endsWith before the title is set.
        return title == null ? "" : title.toString();
    }

    private CharSequence text() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Sends the PendingIntent of one notification action and idles the looper so what it triggers
     * runs. Index 0 is previous, 1 is next and 2 is copy, as
     * notificationShowsPiecesWithNextPrevAndCopy shows.
     */
    private void fire(int action) throws Exception {
        notification().actions[action].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets removeAds and radiobuttonConversion in myPref. The activity then finishes at once and
     * reports through the notification instead of the dialog.
     */
    private Activity shareInNotificationMode() throws Exception {
        // The test starts behind the purchase.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putBoolean("removeAds", true).putBoolean("radiobuttonConversion", true).commit();
        Activity activity = share(twoPieces(), "audio/mpeg");
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void notificationShowsPiecesWithNextPrevAndCopy() throws Exception {
        shareInNotificationMode();
        // Waits for 2/2, both pieces converted, before stepping through them.
        waitFor(() -> title().endsWith("2/2"));

        // The notification shows one piece at a time: the first is capitalised, the second is
        // PIECE with a full stop. Copy joins both.
        assertEquals("Go forward ten meters", text().toString());
        assertEquals("Current: 1, Total: 2/2", title());
        fire(1);
        assertEquals(PIECE + ".", text().toString());
        assertEquals("Current: 2, Total: 2/2", title());
        fire(0);
        assertEquals("Go forward ten meters", text().toString());
        assertEquals("Current: 1, Total: 2/2", title());
        fire(2);
        assertEquals("Go forward ten meters go forward ten meters.", clipboard());
    }

    @Test
    public void dismissingTheNotificationStopsTheConversion() throws Exception {
        shareInNotificationMode();
        waitFor(() -> title().endsWith("0/2"));
        // deleteIntent is what the system sends when the notification is dismissed.
        notification().deleteIntent.send();
        waitFor(() -> !conversionRunning());

        // After the stop no piece text is set, and the title counts zero for the current piece.
        assertNull(text());
        assertEquals("Current: 0, Total: 0/2", title());
    }
}
