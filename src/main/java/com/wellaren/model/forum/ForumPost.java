/*
 * Holds a post's title and date, as parsed from the user-posts answer.
 */
package com.wellaren.model.forum;

import java.util.Date;

/**
 * A thread a user started or a reply a user wrote, as listed on the profile's tabs.
 */
public final class ForumPost {
	public String title;
	public Date postDate;
}
