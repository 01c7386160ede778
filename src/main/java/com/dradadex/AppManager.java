package com.dradadex;

/**
 * Per-app state holder; the app only constructs it.
 */
public class AppManager {
}
