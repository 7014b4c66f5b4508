/*
 * Stores the forum user name and password under keys ending in the module id, so each module keeps
 * its own pair in one preferences file.
 */
package com.wellaren.service.forum;

import android.content.SharedPreferences;

import com.wellaren.data.model.ModuleData;

/**
 * Keeps the forum user name and password per module across restarts. A null value removes it.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUserName(ModuleData module) {
        return preferences.getString("userName." + module.id, null);
    }

    public String getPassword(ModuleData module) {
        return preferences.getString("password." + module.id, null);
    }

    public void setUserName(ModuleData module, String value) {
        // apply() writes to disk in the background, so this returns before the value is saved; a
        // later get already sees the new value in memory.
        preferences.edit().putString("userName." + module.id, value).apply();
    }

    public void setPassword(ModuleData module, String value) {
        preferences.edit().putString("password." + module.id, value).apply();
    }
}
