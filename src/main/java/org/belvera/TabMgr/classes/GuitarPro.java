package org.belvera.TabMgr.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** <b>(GuitarPro)</b> This class gets the Song data from the GuitarPro<br>
  * file. If the file cannot be found or an error occurs during i/o, a<br>
  * warning is shown and the fields read so far are kept.<br>
  * This class extends the Tab class.<br>
  * @see Tab
  */
  public class GuitarPro extends Tab {

  String prefix = "GPR";
  String fileType = "GuitarPro";

/** Constructor: A File object is passed so that the Song fields can be filled.
  * @param file File containing the Song fields.
  */
   public GuitarPro(File file) {
     try {
       FileInputStream fis = new FileInputStream(file);
       // Reading starts at byte offset 34. Each getField call returns the offset just past its
       // field, so the calls below must keep this order.
       int pos = 34;
       byte[] buf = new byte[4096];
       try {
         fis.read(buf);
       }
       finally {
         fis.close();
       }

       // Subscripts are filled in the order their fields occur in the buffer (0, 9, 2, 6, 3, 8,
       // 1), not in subscript order.
       pos = getField(buf, 0, pos);
       pos = getField(buf, 9, pos);
       pos = getField(buf, 2, pos);
       pos = getField(buf, 6, pos);
       pos = getField(buf, 3, pos);
       pos = getField(buf, 8, pos);
       pos = getField(buf, 1, pos);

     }
     catch (FileNotFoundException e) {
       showWarning('F', prefix, fileType, file, e.getMessage());
     }
     catch (IOException e) {
       showWarning('I', prefix, fileType, file, e.getMessage());
     }
   }// end of GuitarPro constructor

   private int getField(byte[] buf, int fldType, int pos) {

     // Zero bytes before a field are skipped. The first nonzero byte is taken as the field length.
     for (; pos < buf.length && buf[pos] == 0; pos++);

     // A zero after the length byte means an empty field, as does the end of the buffer. The slot
     // keeps its blank value and only the length byte is consumed.
     if (pos >= buf.length - 1 || buf[pos+1] == 0) {   //Check 2nd byte of field length
       pos++;
       return pos;
     }

    // The length is one unsigned byte, so a field holds up to 255 characters.
    int len = buf[pos] & 0xFF;       //Get length of field in bytes
    pos++;
    int n, i = 0;
    StringBuffer str = new StringBuffer();
    str.append("");

    for (i = 0; i < len; i++) {
      n = buf[pos];
      if (n < 0)              //Convert from signed to unsigned byte
        n = (256 + n);

      str.append((char) n);
      pos++;
    }

    // Only the title (subscript 0) has '/' turned into '-'. Subscripts 1 to 5 also lose any text
    // up to a leading "by ".
    tStr[fldType] = checkField(str.toString(), (fldType == 0),true);
    if (fldType == 3 || fldType == 2 || fldType == 4
                          || fldType == 1 || fldType == 5)
      tStr[fldType] = checkForBy(tStr[fldType]);

    // Steps over the byte that follows the field text.
    pos++;
    return pos;

   }

}// end of GuitarPro class
