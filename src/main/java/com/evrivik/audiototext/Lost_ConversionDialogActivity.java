/*
 * Takes an audio file or MP4 video shared to the app, splits it by duration into pieces, converts
 * each piece and sends it to speech recognition on a background thread, then shows the recognised
 * text either in a dialog layout or in an ongoing notification, chosen by a stored preference.
 * onCreate picks the display mode, starts loading the ffmpeg binary and resolves a local input
 * path. If storage permissions are granted, it then starts ConversionThread. The thread fills
 * audioToText and posts each update through a runOnUiThreadX helper, while package-private showX
 * methods touch the views or the notification builder. pieceIndex and audioPieces are shared
 * across threads: back press, the close button and notification dismissal set pieceIndex to
 * audioPieces to stop the loop. In notification mode a receiver pages through pieces with
 * prev/next, copies text and handles dismissal.
 */
package com.evrivik.audiototext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import converter.Lost_AudioConverter;
import converter.Lost_MyFFmpegExecuteResponseHandler;
import converter.Lost_SpeechAsyncTask;

import helper.Lost_Permission;
import helper.Lost_Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class Lost_ConversionDialogActivity extends Activity {

    /**
     * Local file that gets converted: either a copy written to filesDir by getOutputPathByUri or
     * the shared URI's own path. It stays null when the type is rejected or the copy fails, and
     * onCreate uses that null to decide between starting the thread and showing an error.
     */
    private String outputPath;
    /**
     * Converted file for the piece currently being processed; it is replaced and deleted on every
     * loop iteration.
     */
    private File outputFile;
    /**
     * Progress text of the form "done/total", e.g. "2/5", built on the worker thread and read by
     * the show methods on the UI thread.
     */
    private String stringTotal;

    /**
     * Starts with one slot so onCreate can store an error message in slot 0 before the piece count
     * is known. ConversionThread then replaces it with one slot per piece, and a slot stays null
     * until its piece is processed.
     */
    private String[] audioToText = new String[1];
    /**
     * Volatile because the worker loop reads both fields while the UI thread and the receiver
     * write pieceIndex = audioPieces to cancel.
     */
    private volatile int audioPieces;
    private volatile int pieceIndex;
    /**
     * Notification mode only: the piece on screen is audioToText[currentTextPos - 1], and 0 means
     * no piece has been shown yet.
     */
    private int currentTextPos = 0;

    private TextView processingView;
    private Button btnTotal;
    private TextView textView;
    private ProgressBar progressBar;

    private static final String CHANNEL_ID = "conversion";

    private NotificationManager mNotificationManager;
    private Notification.Builder builder;
    /**
     * Also appended to every broadcast action string, so each launch's receiver only reacts to
     * buttons on its own notification.
     */
    private int notifyID = (int) System.currentTimeMillis();
    private MyBroadcastReceiver broadcastReceiver;

    /**
     * True selects notification mode, where no layout is inflated and the view fields stay null.
     * Every show method therefore branches on this flag before touching views.
     */
    private boolean conversionNotification;

    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "myPref" file supplies the language and quality settings read later by
        // ConversionThread.
        SharedPreferences preferences = this.getBaseContext().getSharedPreferences("myPref", MODE_PRIVATE);
        conversionNotification = preferences.getBoolean("radiobuttonConversion", false);

        if (conversionNotification) {
            mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            broadcastReceiver = new MyBroadcastReceiver();

            // All four PendingIntents use request code 0 but distinct action strings, so
            // FLAG_UPDATE_CURRENT does not merge them. The receiver is registered on the
            // application context, which lets it keep working after this activity finishes at the
            // end of onCreate.
            PendingIntent removeIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("remove" + notifyID), PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter dismissFilter = new IntentFilter("remove" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, dismissFilter);

            PendingIntent nextIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("next" + notifyID), PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter nextFilter = new IntentFilter("next" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, nextFilter);

            PendingIntent prevIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("prev" + notifyID), PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter prevFilter = new IntentFilter("prev" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, prevFilter);

            PendingIntent copyIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("copy" + notifyID), PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter copyFilter = new IntentFilter("copy" + notifyID);
            getApplicationContext().registerReceiver(broadcastReceiver, copyFilter);

            // Android O and later require a channel before notifying. Low importance keeps the
            // repeated updates silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }
            // Starts with an indeterminate progress bar, and the delete intent fires the "remove"
            // action when the user swipes the notification away.
            builder.setSmallIcon(android.R.drawable.ic_btn_speak_now)
                    .setProgress(0, 0, true)
                    .setDeleteIntent(removeIntent)
                    .addAction(android.R.drawable.ic_media_previous, "prev", prevIntent)
                    .addAction(android.R.drawable.ic_media_next, "next", nextIntent)
                    .addAction(android.R.drawable.ic_menu_edit, "copy", copyIntent);
            refreshNotification();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
            setContentView(R.layout.lost_dialog_activity);

            interstitialAd = new InterstitialAd(this);
            // set the ad unit ID
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

            AdRequest request = new AdRequest.Builder().build();

            AdView adView = findViewById(R.id.adView);
            adView.loadAd(request);

            // Touches outside the dialog are ignored, so the dialog ends only through close or
            // back, both of which also stop the conversion loop.
            setFinishOnTouchOutside(false);

            ((TextView) findViewById(R.id.textView)).setMovementMethod(new ScrollingMovementMethod());

            textView = findViewById(R.id.textView);
            textView.setOnLongClickListener(new Lost_ConversionDialogActivityLongClickListener(this));

            processingView = findViewById(R.id.textView2);

            findViewById(R.id.closeButton).setOnClickListener(new Lost_ConversionDialogActivityCloseClickListener(this));

            findViewById(R.id.copyButton).setOnClickListener(new Lost_ConversionDialogActivityCopyClickListener(this));

            btnTotal = findViewById(R.id.btnTotal);

            progressBar = findViewById(R.id.progressBar);

            // Tints the spinner with the app colour when the bar has an indeterminate drawable.
            if (progressBar.getIndeterminateDrawable() != null)
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.progress_color), PorterDuff.Mode.SRC_IN);

            boolean myBoolean = preferences.getBoolean("removeAds", false);
            if (!myBoolean) {
            }
        }

        // Binary loading reports back through FFmpegLoadHandler, which only logs the outcome.
        // loadFFMpegBinary already catches the declared exception itself.
        try { //load a binary ffmpeg
            loadFFMpegBinary();
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        System.out.println(action + "  " + type);

        // Only ACTION_SEND with a MIME type containing "audio/" or "video/mp4" is accepted.
        // Anything else puts the invalid-file message in slot 0.
        if (Intent.ACTION_SEND.equals(action) && type != null && (type.contains("audio/") || type.contains("video/mp4"))) {
            Uri audioUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println(audioUri.getPath());

            // The MIME type picks the extension given to the in-app copy, and video/mp4 is copied
            // as opus. Audio types not listed here are not copied: the URI path is used directly
            // when it ends with a known audio extension.
            if (type.equals("audio/ogg; codecs=opus") || type.equals("audio/opus") || type.equals("video/mp4")) {
                outputPath = getOutputPathByUri(audioUri, "opus");
            } else if (type.equals("audio/ogg")) {
                outputPath = getOutputPathByUri(audioUri, "ogg");
            } else if (type.equals("audio/aac")) {
                outputPath = getOutputPathByUri(audioUri, "wav");
            } else if (type.equals("audio/mp4")) {
                outputPath = getOutputPathByUri(audioUri, "m4a");
            } else if (type.equals("audio/mpeg")) {
                outputPath = getOutputPathByUri(audioUri, "mp3");
            } else if (type.equals("audio/amr")) {
                outputPath = getOutputPathByUri(audioUri, "amr");
            } else if (type.equals("video/mp4")) {
                outputPath = getOutputPathByUri(audioUri, "mp4");
            } else if (audioUri.getPath().endsWith("wav") || audioUri.getPath().endsWith("aac") || audioUri.getPath().endsWith("mp3") || audioUri.getPath().endsWith("m4a") || audioUri.getPath().endsWith("ogg") || audioUri.getPath().endsWith("flac") || audioUri.getPath().endsWith("amr") || audioUri.getPath().endsWith("opus")) {
                outputPath = audioUri.getPath();
            } else { //invalid file
                audioToText[0] = getString(R.string.error_invalid_file);
            }
        } else { //invalid file
            audioToText[0] = getString(R.string.error_invalid_file);
        }
        //check required permissions are granted
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(Lost_ConversionDialogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(Lost_ConversionDialogActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
            // A null outputPath leaves slot 0 holding either the invalid-file or the storage
            // message, and that message selects which error is shown.
            if (outputPath != null) {//if the output file is made then start conversion
                new ConversionThread().start();
            } else if (audioToText[0].equals(getString(R.string.error_invalid_file))) { //if invalid file selected
                runOnUiThreadInvalidFile();
            } else if (audioToText[0].equals(getString(R.string.error_storage))) { //if the output file is not made due to insufficient storage
                runOnUiThreadInsufficientStorage();
            }
            // In notification mode the activity closes at once, and the running thread keeps
            // reporting through the notification builder.
            if (conversionNotification) {
                this.finish();
            }
        } else {
            // Without both permissions, it requests them and closes, so no conversion starts in
            // this launch.
            Lost_Permission.requestWriteExternalStoragePermission(Lost_ConversionDialogActivity.this);
            Lost_Permission.requestReadExternalStoragePermission(Lost_ConversionDialogActivity.this);
            this.finish();
        }
    }

    class ConversionThread extends Thread {

        /**
         * For each piece it converts the audio at that index with the stored quality, recognises
         * the speech, records the text, updates the UI and deletes the piece file. The piece count
         * is computed here rather than in onCreate because it may block while waiting on ffmpeg.
         */
        public void run() {
            audioPieces = calculatesAudioPieces();
            // Replaces the one-slot array from onCreate, and slot 0 is blanked so later copies
            // start empty.
            audioToText = new String[audioPieces];
            audioToText[0] = "";

            SharedPreferences preferences = getBaseContext().getSharedPreferences("myPref", MODE_PRIVATE);
            String languageCode = preferences.getString("languageCode", "English");
            // Shows "0/N" before the first piece is processed.
            runOnUiThreadBtnTotal(0);
            for (pieceIndex = 0; pieceIndex < audioPieces; pieceIndex++) {

                // Keeps a stable index, because pieceIndex can be overwritten by a cancel while
                // this iteration is still running.
                final int i = pieceIndex;

                Lost_AudioConverter convertor = new Lost_AudioConverter(getBaseContext(), outputPath, i, preferences.getString("radiobuttonQuality", "wav"));
                outputFile = convertor.convertFile();

                String val = null;
                try {
                    Lost_SpeechAsyncTask speechTask = new Lost_SpeechAsyncTask();
                    // get() blocks this worker thread until the AsyncTask delivers its result, and
                    // the loop below then also waits until the task reports isFinish.
                    val = speechTask.execute(Lost_Util.getTokenByDisplayLanguage(languageCode), outputFile.getPath(), preferences.getString("radiobuttonQuality", "wav")).get();
                    while (!speechTask.isFinish()) {
                        Thread.sleep(10);
                    }
                    // A null result is treated as a network error: it is shown in red and the loop
                    // is stopped by moving pieceIndex to its end.
                    if (val == null) {
                        audioToText[i] = getString(R.string.error_internet);
                        runOnUiThreadTextNull(i);
                        pieceIndex = audioPieces;
                    } else {
                        // The sentinel result is replaced by the mute-audio message, which is
                        // still displayed as ordinary text.
                        if (val.equals(Lost_Util.FILE_NOT_FOUND_EXCEPTION)) {
                            audioToText[i] = getString(R.string.error_mute_audio);
                        } else {
                            audioToText[i] = val;
                        }
                        // Skips the UI update when a cancel arrived while this piece was being
                        // recognised.
                        if (pieceIndex != audioPieces) {
                            runOnUiThreadText(i);
                            runOnUiThreadBtnTotal(i + 1);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (val == null) {
                        audioToText[i] = getString(R.string.error_internet);
                        runOnUiThreadTextNull(i);
                        pieceIndex = audioPieces;
                    } else {
                        if (val.equals(Lost_Util.FILE_NOT_FOUND_EXCEPTION)) {
                            audioToText[i] = getString(R.string.error_mute_audio);
                        } else {
                            audioToText[i] = val;
                        }
                        if (pieceIndex != audioPieces) {
                            runOnUiThreadText(i);
                            runOnUiThreadBtnTotal(i + 1);
                        }
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    if (val == null) {
                        audioToText[i] = getString(R.string.error_internet);
                        runOnUiThreadTextNull(i);
                        pieceIndex = audioPieces;
                    } else {
                        if (val.equals(Lost_Util.FILE_NOT_FOUND_EXCEPTION)) {
                            audioToText[i] = getString(R.string.error_mute_audio);
                        } else {
                            audioToText[i] = val;
                        }
                        if (pieceIndex != audioPieces) {
                            runOnUiThreadText(i);
                            runOnUiThreadBtnTotal(i + 1);
                        }
                    }
                }
                // Runs only after the last index completes normally, e.g. i == 2 when audioPieces
                // is 3. A cancelled or failed run never reaches it, and showTextNull already hides
                // the progress bar in that case.
                if (pieceIndex == audioPieces - 1) {
                    runOnUiThreadFinish();
                }
                try {
                    outputFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Deletes only paths containing "audioUri", the prefix getOutputPathByUri gives its
            // copies, so a direct URI path without that prefix is kept.
            if (outputPath.contains("audioUri")) {
                try {
                    File file = new File(outputPath);
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true so the long press is consumed after copying.
     */
    boolean onTextLongClick(View view) {
        copyTextOnClipboard();
        return true;
    }

    /**
     * Routes through onBackPressed so the conversion loop is cancelled as well.
     */
    void onCloseClick(View view) {
        onBackPressed();
    }

    void onCopyClick(View view) {
        copyTextOnClipboard();
    }

    private void runOnUiThreadInvalidFile() {
        runOnUiThread(new Lost_ConversionDialogActivityInvalidFileRunnable(this));
    }

    /**
     * Notification mode turns the notification red on Lollipop and later, stops the progress bar
     * and shows slot 0 as both short and expanded text. Dialog mode shows the same message in red
     * and hides the spinner.
     */
    void showInvalidFile() {
        if (conversionNotification) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(Color.RED);
            builder.setProgress(0, 0, false);
            builder.setContentTitle(getString(R.string.error));
            builder.setContentText(audioToText[0]);

            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(audioToText[0]);

            builder.setStyle(bigText);

            refreshNotification();
        } else {
            processingView.setVisibility(View.GONE);
            textView.setText(audioToText[0]);
            textView.setTextColor(Color.RED);
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void runOnUiThreadInsufficientStorage() {
        runOnUiThread(new Lost_ConversionDialogActivityInsufficientStorageRunnable(this));
    }

    /**
     * Same presentation as showInvalidFile; slot 0 holds the storage message written by
     * getOutputPathByUri.
     */
    void showInsufficientStorage() {
        if (conversionNotification) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(Color.RED);
            builder.setProgress(0, 0, false);
            builder.setContentTitle(getString(R.string.error));
            builder.setContentText(audioToText[0]);

            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(audioToText[0]);

            builder.setStyle(bigText);

            refreshNotification();
        } else {
            processingView.setVisibility(View.GONE);
            textView.setText(audioToText[0]);
            textView.setTextColor(Color.RED);
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void runOnUiThreadFinish() {
        runOnUiThread(new Lost_ConversionDialogActivityFinishRunnable(this));
    }

    /**
     * Only removes the progress indicator, because the text is already in place by the time this
     * runs.
     */
    void showFinish() {
        if (conversionNotification) {
            builder.setProgress(0, 0, false);
            refreshNotification();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the worker thread before posting. It capitalises piece 0 and adds a period to the
     * last piece, so with one piece "hello world" becomes "Hello world.".
     */
    private void runOnUiThreadText(final int i) {
        if (i == 0) {
            audioToText[i] = audioToText[i].substring(0, 1).toUpperCase() + audioToText[i].substring(1);
        }
        if (i == audioToText.length - 1) {
            audioToText[i] = audioToText[i] + ".";
        }
        runOnUiThread(new Lost_ConversionDialogActivityTextRunnable(this, i));
    }

    /**
     * Notification mode only shows piece 0 automatically and sets currentTextPos to 1; later
     * pieces are reached with the next action. Dialog mode appends every piece followed by a
     * space.
     */
    void showText(int i) {
        if (conversionNotification && i == 0) {
            currentTextPos++;
            builder.setContentText(audioToText[i]);

            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(audioToText[i]);
            builder.setStyle(bigText);

            refreshNotification();
        } else if (!conversionNotification) {
            processingView.setVisibility(View.GONE);
            textView.setText(textView.getText() + audioToText[i] + " ");
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void runOnUiThreadTextNull(final int i) {
        runOnUiThread(new Lost_ConversionDialogActivityTextNullRunnable(this, i));
    }

    /**
     * Notification mode turns red and stops the progress bar; it replaces the text only when the
     * failure is on the first piece. Dialog mode shows a first-piece failure on its own, and a
     * later failure is added after a blank line below the text so far.
     */
    void showTextNull(int i) {
        if (conversionNotification && audioToText[i].equals(getString(R.string.error_internet))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(Color.RED);
            if (i == 0) {
                currentTextPos++;
                builder.setContentText(audioToText[i]);

                Notification.BigTextStyle bigText = new Notification.BigTextStyle();
                bigText.bigText(audioToText[i]);
                builder.setStyle(bigText);
            }
            builder.setProgress(0, 0, false);
            refreshNotification();
        } else if (!conversionNotification) {
            processingView.setVisibility(View.GONE);
            if (i == 0) {
                textView.setText(audioToText[i]);
            } else {
                textView.setText(textView.getText() + "\n\n" + audioToText[i]);
            }
            textView.setTextColor(Color.RED);
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * For example, index 2 with audioPieces 5 gives "2/5".
     */
    private void runOnUiThreadBtnTotal(final int index) {
        stringTotal = index + "/" + audioPieces;
        runOnUiThread(new Lost_ConversionDialogActivityButtonTotalRunnable(this));
    }

    /**
     * The notification title combines the page position and the progress, e.g. "current: 1, total:
     * 2/5".
     */
    void showBtnTotal() {
        if (conversionNotification) {
            builder.setContentTitle(getString(R.string.current) + ": " + currentTextPos + ", " + getString(R.string.total) + ": " + stringTotal);
            refreshNotification();
        } else {
            btnTotal.setText(stringTotal);
        }
    }

    /**
     * Used by the receiver after paging, so the title picks up the new currentTextPos while
     * keeping the last stringTotal.
     */
    private void runOnUiThreadBtnTotal() {
        runOnUiThread(new Lost_ConversionDialogActivityNotificationTotalRunnable(this));
    }

    void showNotificationTotal() {
        if (conversionNotification) {
            builder.setContentTitle(getString(R.string.current) + ": " + currentTextPos + ", " + getString(R.string.total) + ": " + stringTotal);
            refreshNotification();
        }
    }

    /**
     * Reposts under the same notifyID, so each update replaces the existing notification instead
     * of adding a new one.
     */
    private void refreshNotification() {
        mNotificationManager.notify(notifyID, builder.build());
    }

    /**
     * The declared exception is caught here as well, so callers never actually receive it.
     */
    private void loadFFMpegBinary() throws FFmpegNotSupportedException {
        try {
            FFmpeg.getInstance(getBaseContext()).loadBinary(new FFmpegLoadHandler());
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    class FFmpegLoadHandler implements FFmpegLoadBinaryResponseHandler { //my ffmpeg load handler class

        public FFmpegLoadHandler() {
        }

        @Override
        public void onFailure() {
            Log.d("LOAD FFMPEG", "no");
        }

        @Override
        public void onSuccess() {
            Log.d("LOAD FFMPEG", "ok");
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Duration comes from MediaPlayer first. If that throws, for example when create returns null,
     * it falls back to parsing ffmpeg's "-i" output. Seconds are divided rounding up, then clamped
     * between 1 and MAX_AUDIO_PIECES. Any other failure gives 1 piece.
     */
    private int calculatesAudioPieces() {
        try {
            int seconds = 0;
            try {
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(outputPath));
                int duration = mp.getDuration();
                mp.release();
                // Integer division drops milliseconds, so a 900 ms clip gives 0 seconds, which
                // later becomes 1 piece.
                seconds = duration / 1000;
            } catch (Exception e) {
                //calculate from ffmpeg duration response
                Lost_MyFFmpegExecuteResponseHandler response = new Lost_MyFFmpegExecuteResponseHandler();
                // Running ffmpeg with only an input prints that input's stream details, including
                // its "Duration:" line, which the handler collects as its message.
                FFmpeg.getInstance(getBaseContext()).execute(new String[]{"-i", outputPath}, response);
                // Polls every 10 ms. This is only acceptable because the method runs on
                // ConversionThread, not on the UI thread.
                while (true) {
                    if (response.isFinish()) {
                        break;
                    } else {
                        Thread.sleep(10);
                    }
                }

                //convert time from string to integer of seconds
                int startIndex = response.getMessage().lastIndexOf("Duration: ") + 10;
                // "Duration: " is 10 characters, so startIndex points at the 11-character
                // "HH:MM:SS.xx": "01:02:05.40" gives 3725 s.
                String sTime = response.getMessage().substring(startIndex, startIndex + 11);

                int hours = Integer.parseInt(sTime.substring(0, 2));
                int minutes = Integer.parseInt(sTime.substring(3, 5));
                seconds = Integer.parseInt(sTime.substring(6, 8));
                seconds += hours * 3600 + minutes * 60;
            }

            int pieces;
            if (seconds % Lost_Util.MAX_AUDIO_SECOND != 0) { //if there is a reminder ( ex 8/3 = 2 + 1(reminder) = 3)
                pieces = (seconds / Lost_Util.MAX_AUDIO_SECOND) + 1;
            } else {
                pieces = seconds / Lost_Util.MAX_AUDIO_SECOND;
            }

            if (pieces > Lost_Util.MAX_AUDIO_PIECES) { //maximum pieces limit is 14
                pieces = Lost_Util.MAX_AUDIO_PIECES;
            } else if (pieces == 0) { //if piece 0 , then pieces = 1
                pieces = 1;
            }
            return pieces;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Joins pieces with spaces, starting with slot 0 whatever it holds, even an error message.
     * Later slots are skipped when null (not yet processed) or when they hold the network-error
     * message.
     */
    private void copyTextOnClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            StringBuilder sb = new StringBuilder();
            if (audioToText[0] != null) {
                sb.append(audioToText[0]);
                for (int i = 1; i < audioToText.length; i++) {
                    if (audioToText[i] != null && !audioToText[i].equals(getString(R.string.error_internet))) {
                        sb.append(" ").append(audioToText[i]);
                    }
                }
            }
            ClipData clip = ClipData.newPlainText("label", sb.toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Copy Text", 2000).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Reads the whole stream into memory and writes it to "audioUri<millis>.<ext>" in the files
     * dir. OutOfMemoryError, SecurityException or IOException puts the storage message in slot 0
     * and returns null.
     */
    public String getOutputPathByUri(Uri audioUri, String audioFormat) {
        // The millisecond timestamp in the name keeps repeated shares from overwriting each other.
        // The whole stream is buffered in memory before writing, which is why OutOfMemoryError is
        // caught.
        File outputPath = new File(this.getBaseContext().getFilesDir(), "audioUri" + System.currentTimeMillis() + "." + audioFormat);

        try (InputStream iStream = getContentResolver().openInputStream(audioUri)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            Lost_Util.copy(iStream, content);
            byte[] inputData = content.toByteArray();

            if (!outputPath.exists()) outputPath.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(outputPath.getPath())) {
                fos.write(inputData);
                fos.flush();
            }
        } catch (OutOfMemoryError | SecurityException e) {
            audioToText[0] = getString(R.string.error_storage);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            audioToText[0] = getString(R.string.error_storage);
            return null;
        }
        return outputPath.getPath();
    }

    @Override
    public void onBackPressed() {
        // Cancels ConversionThread: after its next increment pieceIndex exceeds audioPieces, and
        // the pending UI update is skipped.
        pieceIndex = audioPieces;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One instance is registered once for each of the four action strings, on the application
     * context, so it keeps working after the activity finishes.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "next" + notifyID)) {
                // Works only after piece 0 is shown and while the next slot already has text. It
                // shows audioToText[currentTextPos] and then advances, so position 1 (piece 0)
                // becomes position 2 (piece 1).
                if (currentTextPos != 0 && currentTextPos < audioToText.length) {
                    if (audioToText[currentTextPos] != null) {
                        builder.setContentText(audioToText[currentTextPos]);

                        Notification.BigTextStyle bigText = new Notification.BigTextStyle();
                        bigText.bigText(audioToText[currentTextPos]);
                        builder.setStyle(bigText);

                        currentTextPos++;
                        // The builder now holds the new text, and this posted refresh publishes it
                        // together with the updated title.
                        runOnUiThreadBtnTotal();
                    }
                }

            } else if (Objects.equals(intent.getAction(), "prev" + notifyID)) {
                // Moves back one piece: from position 3 (piece 2) to position 2 (piece 1). At
                // position 1 nothing changes.
                if (currentTextPos - 1 > 0) {
                    currentTextPos--;
                    builder.setContentText(audioToText[currentTextPos - 1]);

                    Notification.BigTextStyle bigText = new Notification.BigTextStyle();
                    bigText.bigText(audioToText[currentTextPos - 1]);
                    builder.setStyle(bigText);

                    runOnUiThreadBtnTotal();
                }
            } else if (Objects.equals(intent.getAction(), "remove" + notifyID)) {
                // Stops the conversion loop the same way as back; the dismissed notification's
                // actions are gone, so the receiver is released.
                pieceIndex = audioPieces;
                getApplicationContext().unregisterReceiver(this);
            } else if (Objects.equals(intent.getAction(), "copy" + notifyID)) {
                // Still works after the activity has finished, because the receiver lives on the
                // application context.
                copyTextOnClipboard();
            }
        }
    }
}
