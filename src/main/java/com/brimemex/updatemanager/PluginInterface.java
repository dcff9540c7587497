package com.brimemex.updatemanager;

/**
 * Marks the activity that hosts the game's plug-in calls.
 */
public interface PluginInterface {
}
