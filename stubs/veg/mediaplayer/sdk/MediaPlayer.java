// Stand-in for the media player SDK's view, which no registry here serves: it opens a TCP
// connection to the host and port of the stream's URL and reports on it as the SDK would, but it
// decodes and draws nothing.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;

public class MediaPlayer extends FrameLayout {

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerConfig config = new MediaPlayerConfig();
    private Connection connection = null;

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public MediaPlayerConfig getConfig() {
        return config;
    }

    public void Open(MediaPlayerConfig config, MediaPlayerCallback callback) {
        this.config = config;
        connection = new Connection(config.getConnectionUrl(), callback);
        connection.start();
    }

    public void Close() {
        if (connection != null)
            connection.close();
        connection = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onLowMemory() {
    }

    public interface MediaPlayerCallback {
        int Status(int status);

        int OnReceiveData(ByteBuffer buffer, int size, long timestamp);
    }

    public enum PlayerNotifyCodes {
        PLP_BUILD_FAILED(1), PLP_PLAY_SUCCESSFUL(2), PLP_PLAY_FAILED(3), PLP_CLOSE_STARTING(4),
        PLP_CLOSE_SUCCESSFUL(5), PLP_CLOSE_FAILED(6), PLP_ERROR(7),
        CP_CONNECT_STARTING(10), CP_CONNECT_FAILED(11), CP_INTERRUPTED(12), CP_ERROR_DISCONNECTED(13),
        CP_STOPPED(14),
        VDP_STOPPED(20), VRP_STOPPED(21), ADP_STOPPED(22), ARP_STOPPED(23), VRP_NEED_SURFACE(24);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values())
                if (code.value == value)
                    return code;
            return null;
        }
    }

    // One connection for each Open; once Close() ends it, it reports nothing more.
    private class Connection extends Thread {
        private final String url;
        private final MediaPlayerCallback callback;
        private final Socket socket = new Socket();
        private volatile boolean closed = false;

        Connection(String url, MediaPlayerCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                URI uri = new URI(url);
                // RTSP's port where the URL names none
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()));
            } catch (Exception e) {
                report(PlayerNotifyCodes.CP_CONNECT_FAILED);
                return;
            }
            report(PlayerNotifyCodes.VRP_NEED_SURFACE);
            report(PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL);
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                while (in.read(buffer) >= 0) {
                }
            } catch (IOException e) {
                // a reset ends the stream as an orderly close does
            }
            report(PlayerNotifyCodes.CP_STOPPED);
        }

        private void report(final PlayerNotifyCodes code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed)
                        callback.Status(code.value);
                }
            });
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
