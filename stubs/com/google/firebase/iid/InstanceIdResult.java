package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance-id result (its server can't be had here).
 */
public interface InstanceIdResult {
    /**
     * Firebase's also has getId.
     */
    String getToken();
}
