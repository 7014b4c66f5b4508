/*
 * Keeps a module's fixed settings beside state that ForumAccountStore writes later: the config and
 * the user. The support checks read that state, so they answer false until the config has loaded.
 */
package com.wellaren.data.model;

import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumUser;

/**
 * One forum module of the app: its settings, and the forum config and user loaded for it. The
 * forum account store keeps one instance per module, so what is loaded stays.
 */
public final class ModuleData {
    public final long id;
    public final String forumUrl;
    private final boolean peopleHidden;

    /** The forum's config, null until it is loaded. */
    public ForumConfig forumConfig;

    /** The signed-in user, null while signed out. */
    public ForumUser user;

    public ModuleData(long id, String forumUrl, boolean peopleHidden) {
        this.id = id;
        this.forumUrl = forumUrl;
        this.peopleHidden = peopleHidden;
    }

    /**
     * Signed in means only that a user is loaded here; it says nothing about the store's session
     * fields.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean supportsGuestSearch() {
        // Any value other than exactly "1", including null or "0", counts as off.
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
    }

    public boolean supportsConversations() {
        return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
    }

    public boolean isPeopleHidden() {
        return peopleHidden;
    }
}
