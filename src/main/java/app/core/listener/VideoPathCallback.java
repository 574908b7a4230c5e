package app.core.listener;

/**
 * Implemented by the screen that hosts the camera: it receives the path of the finished recording.
 */
public interface VideoPathCallback {
    void returnVideoPath(String videoPath);
}
