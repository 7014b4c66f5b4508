/*
 * Builds the app's shared state once at start. It sets up the image library, reads
 * assets/settings.properties, and from that fills the theme, the forum module id, and the one
 * ModuleData the forum account store is built around. It also creates a credential store on
 * private preferences. Screens cast getApplicationContext() to this class and read its public
 * fields.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.data.model.ModuleData;
import com.wellaren.service.forum.CredentialStore;
import com.wellaren.service.forum.ForumAccountStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app: its theme and its forum module, read from the settings file that ships with it
 * (assets/settings.properties), and the stores the screens share.
 */
public class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public long forumModuleId;
    public ForumAccountStore forumAccountStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Images are held in Java memory, so the image library needs none of its native code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        Properties settings = new Properties();
        try (InputStream in = getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // A missing or unreadable settings file stops the app at start instead of letting it
            // run with no forum.
            throw new IllegalStateException("The app's settings file cannot be read", e);
        }
        themeManager = new ThemeManager();
        themeManager.theme.PrimaryBgColor = settings.getProperty("theme.PrimaryBgColor");
        themeManager.theme.ActionBarBgColor = settings.getProperty("theme.ActionBarBgColor");
        // Long.parseLong throws NumberFormatException when forum.id is absent or not a number.
        // Boolean.parseBoolean makes forum.peopleHidden false unless it reads "true", ignoring
        // case.
        forumModuleId = Long.parseLong(settings.getProperty("forum.id"));
        forumAccountStore = new ForumAccountStore(new ModuleData(forumModuleId, settings.getProperty("forum.url"),
                Boolean.parseBoolean(settings.getProperty("forum.peopleHidden"))));
        credentialStore = new CredentialStore(getSharedPreferences("forum_credentials", MODE_PRIVATE));
    }
}
