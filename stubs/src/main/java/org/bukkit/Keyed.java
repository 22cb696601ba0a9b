// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

/** Something identified by a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
