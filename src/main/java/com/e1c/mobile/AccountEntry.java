/*
 * Value holder for a contacts account whose equals and hashCode both use the name and the type,
 * and both tolerate nulls, so it can serve as a set or map key for removing duplicates.
 */
package com.e1c.mobile;

import java.util.Objects;

/**
 * A contacts account (name and type) as ContactManagerImpl.getContactAccounts collects them; two
 * entries with the same name and type are equal, so that the list holds each account once.
 */
final class AccountEntry
{
	public final String name;
	public final String type;

	AccountEntry(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof AccountEntry))
			return false;
		AccountEntry entry = (AccountEntry)other;
		return Objects.equals(name, entry.name) && Objects.equals(type, entry.type);
	}

	@Override
	public int hashCode()
	{
		// Stays consistent with equals because both use exactly name and type, so equal entries
		// always land in the same hash bucket.
		return Objects.hash(name, type);
	}
}
