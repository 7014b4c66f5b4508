/*
 * Plain holder that ForumAccountStore fills from the config answer; ModuleData compares each flag
 * with "1".
 */
package com.wellaren.data.forum;

/**
 * A forum's config as its server sends it. Each flag is "1" when on, null when not sent.
 */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
}
