package ch.backfire.search;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
