package net.nordetec.nail;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
