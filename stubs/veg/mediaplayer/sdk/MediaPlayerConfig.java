// Stand-in for the media player SDK's MediaPlayerConfig, which no registry here serves: it keeps
// the stream's URL and the aspect ratio setting; the decoder and renderer settings have nothing to
// act on, since the stand-in decodes and draws nothing.
package veg.mediaplayer.sdk;

public class MediaPlayerConfig {

    private String connectionUrl = "";
    private int enableAspectRatio;

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public void setConnectionUrl(String url) {
        connectionUrl = url;
    }

    public int getEnableAspectRatio() {
        return enableAspectRatio;
    }

    public void setEnableAspectRatio(int enable) {
        enableAspectRatio = enable;
    }

    public void setConnectionNetworkProtocol(int protocol) {
    }

    public void setConnectionDetectionTime(int time) {
    }

    public void setConnectionBufferingTime(int time) {
    }

    public void setDecodingType(int type) {
    }

    public void setRendererType(int type) {
    }

    public void setSynchroEnable(int enable) {
    }

    public void setSynchroNeedDropVideoFrames(int drop) {
    }

    public void setEnableColorVideo(int enable) {
    }

    public void setDataReceiveTimeout(int timeout) {
    }

    public void setNumberOfCPUCores(int cores) {
    }
}
