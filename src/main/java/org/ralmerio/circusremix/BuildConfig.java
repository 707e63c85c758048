package org.ralmerio.circusremix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
