package net.dallafen.packetracerfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
