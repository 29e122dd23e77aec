// Stand-in for the plugin engine of a vendor desktop-OS SDK (not served by any registry). No
// plugin is ever loaded here: getInstance() returns null, so the app takes its plain-Android paths.
package com.plugin.engine;

public class PluginEngine {

    private PluginEngine() {
    }

    /**
     * The loaded engine, or null when no plugin is loaded (always, in this stand-in).
     */
    public static PluginEngine getInstance() {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }
}
