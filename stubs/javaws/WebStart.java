package javaws;

import java.awt.EventQueue;

import org.belvera.TabMgr.TabMgr;

/**
 * Stand-in for the Java Web Start host, which is not here: it starts TabOrganizer with the
 * javawebstart.version property set, as Web Start did, so the program's own first-run installer
 * runs. The property cannot be given with -D: AWT makes no main application context when it
 * starts with that property set, so AWT is started first and the property set after.
 */
public class WebStart
{
	public static void main(String[] args) throws Exception
	{
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		System.setProperty("javawebstart.version", "1.0");
		TabMgr.main(args);
	}
}
