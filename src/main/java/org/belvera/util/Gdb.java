/*
 * Unpacks a zip archive into a folder under the InstallDir preference, renaming each entry to the
 * archive's base name plus the entry's own extension. The constructor works out the destination,
 * removes any leftover tmp.~pk there and runs unzipIt at once, so building an instance does the
 * extraction. When an output file cannot be opened, its parent folders are created and the open is
 * tried once more.
 */
package org.belvera.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Gdb 
{
	protected String dbkFileName;
	protected String srceFolder;
	protected String destFolder;
	/**
	 * Size of both the output buffer and each read from the zip stream.
	 */
	protected final int DATA_BLOCK_SIZE = 2048;
	
	/** Creates a new instance of Gdb */
	public Gdb(String dbkFileName,String srceFolder,String fldrExt, Properties prefs) 
	{
		// Backslashes become '/' so that concatenated paths and the split in buildDirectory both
		// use '/'.
		this.srceFolder = srceFolder.replace('\\','/');
		this.dbkFileName = dbkFileName;
		destFolder = new StringBuffer().append(prefs.getProperty("InstallDir")).
			append("/lib/").toString();
		// Names starting with "dat" go into the zz folder and all others into the fldrExt folder;
		// for example, InstallDir "C:\app" with fldrExt "shop" gives "C:/app/lib/shop/".
		if(this.dbkFileName.startsWith("dat")) {
			destFolder = destFolder.concat("zz/");
		}
		else {
			destFolder = destFolder.concat(new StringBuffer().append(fldrExt).
				append("/").toString());
		}
		destFolder = destFolder.replace('\\','/');
		File temp = new File(new StringBuffer().append(destFolder).
			append("tmp.~pk").toString());
		// tmp.~pk is the name Pdb.zipIt gives its temporary zip in the same lib folder.
		if(temp.exists())
			temp.delete();
		temp = null;
		unzipIt();
	}
	
	public boolean unzipIt() 
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		ZipEntry theEntry = null;
		String entryName = null;
		// dbKFileName must contain '.', otherwise substring(0,-1) throws a
		// StringIndexOutOfBoundsException, which the IOException catch does not handle.
		int pos = dbkFileName.lastIndexOf('.');
		String baseName = dbkFileName.substring(0,pos);
		try
		{
			fis = new FileInputStream(new StringBuffer().append(
				srceFolder).append(dbkFileName).toString());
			ZipInputStream srceDbkStream = new ZipInputStream(fis);
			while((theEntry = srceDbkStream.getNextEntry()) != null)
			{
				entryName = theEntry.getName();
				pos = entryName.lastIndexOf('.');
				// An entry without a '.', such as a folder, is skipped. Any folder part is dropped,
				// so "x/data.idx" in shop.dbk becomes "shop.idx".
				if(pos == -1)
					continue;
				String ext = entryName.substring(pos,entryName.length());
				entryName = new StringBuffer().append(baseName).
					append(ext).toString();
				try
				{
					fos = new FileOutputStream(new StringBuffer().
						append(destFolder).append(entryName).toString());
				}
				catch(java.io.FileNotFoundException exc)
				{
					buildDirectory(new StringBuffer().append(destFolder).
						append(entryName).toString());
					fos = new FileOutputStream(new StringBuffer().
						append(destFolder).append(entryName).toString());
				}
				// Each entry gets its own buffered stream, closed after copying; fos keeps only
				// the last one for the finally block.
				BufferedOutputStream destStream = new BufferedOutputStream(fos,DATA_BLOCK_SIZE);
				byte[] data = new byte[DATA_BLOCK_SIZE];
				int byteCount;
				while((byteCount = srceDbkStream.read(data,0,DATA_BLOCK_SIZE)) != -1)
				{
					destStream.write(data,0,byteCount);
				}
				destStream.flush();
				destStream.close();
			}
			srceDbkStream.close();
			return true;
		}
		catch(java.io.IOException e)
		{
			System.out.println(e.toString());
			return false;
		}
		finally
		{
			try
			{
				if(fis != null)
					fis.close();
				if(fos != null)
					fos.close();
			}
			catch(IOException e)
			{}
		}
	}
	
	/**
	 * Drops the last '/'-separated token, the file name, and creates every missing parent folder,
	 * so "/opt/lib/shop/shop.idx" makes "/opt/lib/shop/", keeping the leading slash.
	 */
	protected void buildDirectory(String entryName) throws IOException
	{
		StringTokenizer st = new StringTokenizer(entryName,"/");
		int levels = st.countTokens() - 1;
		StringBuffer directory = new StringBuffer(entryName.startsWith("/") ? "/" : "");
		for(int i=0;i<levels;i++)
			directory.append(new StringBuffer().append(st.nextToken()).
				append("/").toString());
		File newDir = new File(directory.toString());
		newDir.mkdirs();
	}
}
