/*
 * Immutable pair of a permission name and its weight. Neither value is checked, so a null name or
 * a zero or negative weight is kept as given.
 */
package com.quavofen.libsids;

/**
 * A permission name and the weight it adds to an app's risk score.
 */
public class PermissionEntry {
	private final String permission;
	private final int weight;

	public PermissionEntry(String permission, int weight) {
		this.permission = permission;
		this.weight = weight;
	}

	public String getPermission() {
		return permission;
	}

	public int getWeight() {
		return weight;
	}
}
