package unnamed;

import app.tauri.plugin.Invoke;

import com.valvovik.app.livephoto.LivePhotoPlugin;

/**
 * Hands the video permission answer to the plugin, with the image name and the invoke to reply to.
 */
public final class VideoPermissionCallback implements BooleanCallback {
    private final LivePhotoPlugin plugin;
    private final String name;
    private final Invoke invoke;

    public VideoPermissionCallback(LivePhotoPlugin plugin, String name, Invoke invoke) {
        this.plugin = plugin;
        this.name = name;
        this.invoke = invoke;
    }

    @Override
    public void resolve(boolean granted) {
        LivePhotoPlugin.onPermissionResultForVideo(invoke, plugin, name, granted);
    }
}
