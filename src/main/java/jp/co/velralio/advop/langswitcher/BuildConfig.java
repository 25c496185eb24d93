package jp.co.velralio.advop.langswitcher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
