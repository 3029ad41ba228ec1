package converter;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import helper.Lost_Util;

import java.io.File;

/**
 * Cuts one piece of Lost_Util.MAX_AUDIO_SECOND seconds out of an audio file with ffmpeg, as wav
 * or mp3 depending on the chosen quality.
 */
public class Lost_AudioConverter {

    private Context context;
    private String inputPath;
    private int pieceIndex;
    private String quality;

    public Lost_AudioConverter(Context context, String inputPath, int pieceIndex, String quality) {
        this.context = context;
        this.inputPath = inputPath;
        this.pieceIndex = pieceIndex;
        this.quality = quality;
    }

    /**
     * Blocks until ffmpeg is done; the returned file is missing when ffmpeg could not make it.
     */
    public File convertFile() {
        String extension = quality.equals(Lost_Util.WAV) ? Lost_Util.WAV : Lost_Util.MP3;
        File outputFile = new File(context.getFilesDir(), "piece" + pieceIndex + "." + extension);
        String[] command = {"-y", "-i", inputPath, "-ss", String.valueOf(pieceIndex * Lost_Util.MAX_AUDIO_SECOND),
                "-t", String.valueOf(Lost_Util.MAX_AUDIO_SECOND), outputFile.getPath()};
        Lost_MyFFmpegExecuteResponseHandler response = new Lost_MyFFmpegExecuteResponseHandler();
        try {
            FFmpeg.getInstance(context).execute(command, response);
            while (!response.isFinish()) {
                Thread.sleep(10);
            }
        } catch (FFmpegCommandAlreadyRunningException | InterruptedException e) {
            e.printStackTrace();
        }
        return outputFile;
    }
}
