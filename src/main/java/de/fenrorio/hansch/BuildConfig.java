package de.fenrorio.hansch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
