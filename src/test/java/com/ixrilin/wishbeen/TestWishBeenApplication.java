package com.ixrilin.wishbeen;

import java.io.File;

/** The application as Robolectric creates it: the host gives no native library folder, which Fresco's loader reads. */
public class TestWishBeenApplication extends WishBeenApplication {
    @Override
    public void onCreate() {
        File nativeLibraries = new File(getFilesDir(), "lib");
        nativeLibraries.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeLibraries.getAbsolutePath();
        super.onCreate();
    }
}
