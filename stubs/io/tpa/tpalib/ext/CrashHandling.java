package io.tpa.tpalib.ext;

/**
 * Stand-in for the TPA library's crash handling modes. SILENT stores crash reports without asking
 * the user.
 */
public enum CrashHandling {
    SILENT
}
