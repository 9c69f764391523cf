package org.belvera.TabMgr;

/**
 * Constants of TabOrganizer. tabTitle names the database tables; its index is the table number
 * the program passes around (0 Names, 1 Categories, 2 Songs, 3 Collections, 4 Tabs, 5 Programs,
 * 6 Type, 7 Servers). Names here must not repeat those of org.belvera.Constant, because most
 * classes implement both interfaces.
 */
public interface Constant
{
	public static final String []tabTitle =
	{
		"Names", "Categories", "Songs", "Collections",
		"Tabs", "Programs", "Type", "Servers"
	};
}
