/*
 * Holds one configured forum: its id, name and URL from the settings, plus the config and
 * signed-in user that the forum client fills in later. The flag methods read as off while config
 * is null.
 */
package com.wellaren.model.forum;

/**
 * One forum of the app's settings, with its config and the session's user once loaded.
 */
public final class ForumModule {
	public long id;
	public String name;
	public String url;

	/** Null until loaded. */
	public Config config;
	/** Null for a guest. */
	public User user;

	/**
	 * The forum's flags, "1" for on.
	 */
	public static final class Config {
		public String memberListEnabled;
		public String signUpEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
		public String restricted;
	}

	public static final class User {
		public String userName;
		public String userId;
		public String avatarUrl;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Only the exact string "1" counts as on; "true", "yes" and null all read as off.
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}
}
