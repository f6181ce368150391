/*
 * One label-value line of a profile's extra rows, as the server sends them.
 */
package com.wellaren.model;

public final class ProfileRow {
	public String label;
	public String value;
}
