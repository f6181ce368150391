/*
 * Holds a forum user's profile as parsed from the profile answer; the boxed types let each field
 * be null, and extraRows collects any further label-value rows.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ProfileRow;

import java.util.Date;
import java.util.List;

/**
 * A forum user's profile. Fields the server did not return stay null.
 */
public final class UserProfile {
	public String displayName;
	public String avatarUrl;
	public Boolean online;
	public Date lastActivity;
	public Date registerDate;
	public Integer postCount;
	public Integer followingCount;
	public Integer followerCount;
	public List<ProfileRow> extraRows;
}
