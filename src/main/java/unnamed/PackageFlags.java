package unnamed;

import android.content.pm.PackageManager;

public final class PackageFlags {
    private PackageFlags() {
    }

    /** From API 33: the flags that make a package lookup include the requested permissions. */
    public static PackageManager.PackageInfoFlags getPermissionsFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }
}
