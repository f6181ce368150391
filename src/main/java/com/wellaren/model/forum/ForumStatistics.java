/*
 * Holds the forum's counters as boxed integers, so that null can mark a value the server left out.
 */
package com.wellaren.model.forum;

/**
 * The forum's statistics. Values the server did not return stay null.
 */
public final class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
