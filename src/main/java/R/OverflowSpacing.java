/*
 * Holds three final ints set once by the constructor; readers take the fields directly, with no
 * getters.
 */
package R;

/**
 * The measured size of a floating toolbar panel (main panel, overflow list, overflow button), as
 * OverflowMenuHelper measures it and MenuItemOwner lays the panels out with it.
 */
public final class OverflowSpacing
{
	public final int width;
	public final int height;
	/** The panel count the size stands for; every caller measures one panel. */
	public final int count;

	/**
	 * Values are kept as given, zero or negative too.
	 */
	public OverflowSpacing(int width, int height, int count)
	{
		this.width = width;
		this.height = height;
		this.count = count;
	}
}
