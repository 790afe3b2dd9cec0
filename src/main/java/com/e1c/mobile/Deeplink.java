/*
 * Immutable holder of a single int kind; it keeps the default identity equality.
 */
package com.e1c.mobile;

/**
 * The handler of one contact data MIME type in ContactManagerImpl.mimeHandlers: kind is the number
 * that getContactData switches on.
 */
final class Deeplink
{
	public final int kind;

	Deeplink(int kind)
	{
		this.kind = kind;
	}
}
