// Stand-in for androidx.core.content.FileProvider (AndroidX core, not served): the content URI of
// a file under one of the roots that the manifest's provider declares in its
// android.support.FILE_PROVIDER_PATHS xml resource, as content://<authority>/<name>/<relative path>.
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser in = info == null ? null
                : info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS");
        if (in == null) {
            throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
        }
        try (in) {
            String path = file.getCanonicalPath();
            String name = null;
            String rootPath = null;
            // The most specific root that holds the file names it.
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                File base = type == XmlPullParser.START_TAG ? baseDir(context, in.getName()) : null;
                if (base == null) {
                    continue;
                }
                String root = new File(base, in.getAttributeValue(null, "path")).getCanonicalPath();
                if ((path.equals(root) || path.startsWith(root + "/"))
                        && (rootPath == null || root.length() > rootPath.length())) {
                    name = in.getAttributeValue(null, "name");
                    rootPath = root;
                }
            }
            if (rootPath == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            String relative = path.substring(Math.min(path.length(), rootPath.length() + 1));
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(name) + '/' + Uri.encode(relative, "/")).build();
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            // In this stub, any other tag gives no root. The AndroidX class also maps root-path,
            // external-path and external-media-path to directories.
            default:
                return null;
        }
    }
}
