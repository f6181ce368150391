/*
 * Holds the choice between a user's started threads and replies for the profile tabs.
 */
package com.wellaren.context;

public final class DisplayModes {

	/**
	 * Which of a user's posts a profile tab lists.
	 */
	public enum ProfileDisplayMode {
		StartedBy, RepliedBy
	}
}
