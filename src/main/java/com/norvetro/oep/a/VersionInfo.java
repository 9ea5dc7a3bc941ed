package com.norvetro.oep.a;

/**
 * Two public strings, both null until set.
 */
public class VersionInfo {
    public String first;
    public String second;
}
