// Stand-in for com.google.firebase:firebase-config's RemoteConfigComponent (not served by any
// Maven registry). Its only caller, the performance injection module, hands a provider of it on
// without calling it.
package com.google.firebase.remoteconfig;

/**
 * This stub is empty, whereas Firebase's component hands out a config instance for each namespace.
 */
public class RemoteConfigComponent {
}
