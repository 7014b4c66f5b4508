/*
 * Filled by ForumAccountStore.getStatistics. A figure missing from the answer stays null, not
 * zero.
 */
package com.wellaren.data.forum;

/**
 * A forum's statistics. Each figure is null when the server did not send it.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
