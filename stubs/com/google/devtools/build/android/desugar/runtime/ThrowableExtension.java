// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime, bundled by
// the Android build tools, not served by any registry): the try-with-resources helper the code calls
// to print an exception.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
