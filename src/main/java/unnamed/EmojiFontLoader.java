package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.provider.FontRequest;

import java.util.Collections;

public final class EmojiFontLoader {
    private EmojiFontLoader() {
    }

    /**
     * The emoji font configuration for the device's emoji font provider: the first content provider
     * for "androidx.content.action.LOAD_EMOJI_FONT" that belongs to a system app. Null when there
     * is none. A system provider is trusted without certificates.
     */
    public static FontRequestEmojiCompatConfig createConfig(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                FontRequest request = new FontRequest(provider.authority, provider.packageName,
                        "emojicompat-emoji-font", Collections.emptyList());
                return new FontRequestEmojiCompatConfig(new FontMetadataLoader(context, request));
            }
        }
        return null;
    }
}
