/*
 * Holds a version string and a message in public fields, with no behavior.
 */
package com.norvetro.oep.model;

public class VersionInfo {
    public String version;
    public String message;
}
