package id.co.brimemex.bs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
