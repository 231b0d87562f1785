package com.quatevo.leengl.store;

/**
 * Selects which URI scheme StoreLauncher builds for the package id.
 */
public enum StoreType {
    /**
     * Used to open Google Play for a market link.
     */
    Google,

    /**
     * Used to open the Amazon Appstore with a market link.
     */
    Amazon,

    /**
     * Used to open the SlideMe Appstore with a market link.
     */
    SlideMe
}
