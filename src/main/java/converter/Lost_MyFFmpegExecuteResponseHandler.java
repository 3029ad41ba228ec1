package converter;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

/**
 * Keeps the output of one ffmpeg command, so that a waiting thread can poll isFinish() and then
 * read getMessage().
 */
public class Lost_MyFFmpegExecuteResponseHandler implements FFmpegExecuteResponseHandler {

    private volatile String message;
    private volatile boolean finish = false;

    @Override
    public void onSuccess(String message) {
        this.message = message;
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
        this.message = message;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        finish = true;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFinish() {
        return finish;
    }
}
