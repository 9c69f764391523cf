/*
 * Keeps per-column type codes and names, copying type.length entries of each array; name must be
 * at least as long as type.
 */
package org.belvera.util;

class dbTableData
{
	public byte[] colType;
	public String[] colName;
	
	/** Creates a new instance of dbTableData */
	public dbTableData(byte[] type,String[] name)
	{

		int n = type.length;
		colType = new byte[n];
		colName = new String[n];
		for(int i=0;i<n;i++)
		{
			colType[i] = type[i];
			colName[i] = name[i];
		}
	}
}
