package converter;

import android.os.AsyncTask;

import helper.Lost_Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one audio piece to the speech-to-text service. Parameters: token, file path, quality
 * ("wav" or "mpeg3"). Returns the recognised text, Lost_Util.FILE_NOT_FOUND_EXCEPTION when the
 * service heard nothing or the piece is missing, or null on any other failure such as no
 * connection. The system property "speech.url" points it at another service.
 */
public class Lost_SpeechAsyncTask extends AsyncTask<String, Void, String> {

    private static final String SPEECH_URL = "https://api.wit.ai/speech";

    private volatile boolean finish = false;

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("speech.url", SPEECH_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + params[0]);
            connection.setRequestProperty("Content-Type", "audio/" + params[2]);
            try (InputStream in = new FileInputStream(params[1]); OutputStream out = connection.getOutputStream()) {
                Lost_Util.copy(in, out);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                Lost_Util.copy(in, answer);
            }
            return new JSONObject(answer.toString("UTF-8")).getString("_text");
        } catch (FileNotFoundException e) {
            return Lost_Util.FILE_NOT_FOUND_EXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            finish = true;
        }
    }

    public boolean isFinish() {
        return finish;
    }
}
