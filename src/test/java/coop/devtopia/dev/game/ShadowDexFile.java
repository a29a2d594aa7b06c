package coop.devtopia.dev.game;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's dalvik.system.DexFile under Robolectric, which has no dex file to
 * open. Sugar ORM lists the app's classes with it to find its tables, so entries() lists the
 * classes of the class path's directories instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    @Implementation
    protected void __constructor__(String fileName, ClassLoader loader,
            @ClassName("[Ldalvik.system.DexPathList$Element;") Object elements) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Set<String> names = new TreeSet<>();
        for (URL root : Collections.list(ShadowDexFile.class.getClassLoader().getResources(""))) {
            if ("file".equals(root.getProtocol())) {
                collect(new File(root.getPath()), "", names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String prefix, Set<String> names) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + ".", names);
            } else if (f.getName().endsWith(".class")) {
                names.add(prefix + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
