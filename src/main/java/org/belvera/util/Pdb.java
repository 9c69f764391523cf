/*
 * Zips every file in an InstallDir/lib/fldrExt folder whose name starts with the archive's base
 * name, then copies that zip over the archive and keeps the old copy as a .bak file. The
 * constructor gathers the matching names and then calls zipIt("tmp.~pk") and makeMdb in that
 * order, so building an instance does the whole save. makeMdb stops if the temporary zip is
 * absent, and zipIt deletes a partial one when it fails. With delete true, the folder's entries
 * and then the folder are removed after the copy.
 */
package org.belvera.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Pdb 
{
	String dbkFilename;
	String dbkFolder;
	/**
	 * Sized to the full folder listing; slots with no match stay null, and zipIt skips them.
	 */
	String[] fnArray;
	String dbFolder;
	
	/** Creates a new instance of Pdb */
	public Pdb(String dbkFileName,String dbkFolder,
		String fldrExt,Properties prefs,boolean delete) 
	{
		dbkFilename = dbkFileName;
		this.dbkFolder = dbkFolder.replace('\\','/');
		// Cuts at the first '.', so "shop.dbk" gives "shop".
		String baseName = dbkFilename.substring(0,dbkFilename.indexOf('.'));
		dbFolder = new StringBuffer().append(prefs.getProperty("InstallDir")).
			append("/lib/").append(fldrExt).append("/").toString();
		dbFolder = dbFolder.replace('\\','/');
		File dbFile = new File(dbFolder);
		// list() returns null when the folder does not exist, and then reading fnList.length
		// throws a NullPointerException; the folder must exist.
		String[] fnList = dbFile.list();
		fnArray = new String[fnList.length];
		int i = 0;

		for(int j=0;j<fnList.length;j++)
		{
			// A match means the name starts with baseName, so "shop" also matches "shopping.idx".
			if(fnList[j].indexOf(baseName) == 0)
			{
				fnArray[i] = fnList[j];
				i++;
			}
		}
		zipIt("tmp.~pk");
		makeMdb(delete);
	}
	
	public void makeMdb(boolean delete)
	{
		final int DATA_BLOCK_SIZE = 2048;
		FileInputStream srceIS = null;
		FileOutputStream destOS = null;
		java.io.File dest;
		File srce = new java.io.File(new StringBuffer().append(dbFolder).append("tmp.~pk").toString());
		
		// Without the temporary zip, the archive and its backup are left untouched.
		if (!srce.exists()) {
			return;
		}
		try
		{
			srceIS = new FileInputStream(srce);
			// dbkFilename must contain ".dbk", otherwise pos is -1 and substring throws an
			// exception that is not caught here.
			int pos = dbkFilename.indexOf(".dbk",0);
			String baseName = dbkFilename.substring(0,pos);
			File backup = new File(new StringBuffer().append(dbkFolder).
				append(baseName).append(".bak").toString());
			if(backup.exists()) 
			{
				backup.delete();
			}
			dest = new File(new StringBuffer().append(dbkFolder).
				append(dbkFilename).toString());
			
			if(dest.exists()) 
			{
				// The current archive becomes baseName.bak in the same folder, for example
				// "shop.dbk" becomes "shop.bak"; the old backup was deleted first so that this
				// name is free.
				dest.renameTo(backup);
			}
			destOS = new FileOutputStream(dest);
			byte[] data = new byte[DATA_BLOCK_SIZE];
			int byteCount;
			while((byteCount = srceIS.read(data,0,DATA_BLOCK_SIZE)) != -1)
			{
				destOS.write(data,0,byteCount);
			}
			srceIS.close();
			destOS.close();
			if(delete) 
			{
				// Every entry in the folder is deleted, including tmp.~pk; File.delete removes the
				// folder itself only once it is empty.
				srce = new File(dbFolder);
				fnArray = srce.list();
				for(int j=0;j<fnArray.length;j++)
				{
					dest = new File(new StringBuffer().append(dbFolder).
						append(fnArray[j]).toString());
					dest.delete();
				}
				srce.delete();
			}
		}
		catch(java.io.IOException e)
		{
			e.printStackTrace();
			try
			{
				if(srceIS != null)
					srceIS.close();
				if(destOS != null)
					destOS.close();
			}
			catch(IOException ex)
			{}
		}
	}
	
	public void zipIt(String tmpFilename)
	{
		final int DATA_BLOCK_SIZE = 2048;
		FileOutputStream fos = null;
		ZipOutputStream destStream;
		FileInputStream fis = null;
		BufferedInputStream srceStream;
		File theFile;
		try
		{
			fos = new FileOutputStream(new StringBuffer().append(dbFolder).
				append(tmpFilename).toString());
			destStream = new ZipOutputStream(fos);
			// Entries are compressed with DEFLATED.
			destStream.setMethod(ZipOutputStream.DEFLATED);
			for(int i=0;i<fnArray.length;i++)
			{
				if(fnArray[i] != null)
				{
					theFile = new File(new StringBuffer().append(dbFolder).
						append(fnArray[i]).toString());
					// Subfolders whose names match are skipped, so only plain files are zipped.
					if(!theFile.isDirectory())
					{
						fis = new FileInputStream(theFile);
						srceStream = new BufferedInputStream(fis);
						// The entry name is the bare file name, with no folder, which Gdb later
						// turns back into base name plus extension.
						String entry = fnArray[i].substring(0,fnArray[i].length());
						ZipEntry theEntry = new ZipEntry(entry);
						destStream.putNextEntry(theEntry);
						byte[] data = new byte[DATA_BLOCK_SIZE];
						int byteCount;
						while((byteCount = srceStream.read(data,0,DATA_BLOCK_SIZE)) != -1)
						{
							destStream.write(data,0,byteCount);
						}
						destStream.flush();
						destStream.closeEntry();
						// Each source stream is closed after its entry; fis keeps only the last
						// one for the catch block.
						srceStream.close();
					}
				}
			}
			destStream.close();
		}
		catch(java.io.IOException e)
		{
			// A partial temporary zip is removed, so makeMdb publishes nothing.
			e.printStackTrace();
			try
			{
				if(fis != null)
					fis.close();
				if(fos != null)
					fos.close();
			}
			catch(IOException ex)
			{}
			new File(new StringBuffer().append(dbFolder).append(tmpFilename).toString()).delete();
		}
	}
}
