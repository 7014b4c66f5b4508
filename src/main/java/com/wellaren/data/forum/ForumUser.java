/*
 * Filled by ForumAccountStore.loadUser from a successful user answer.
 */
package com.wellaren.data.forum;

/**
 * The signed-in forum user. avatarUrl is null when the user has no avatar.
 */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
