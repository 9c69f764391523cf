package org.belvera.TabMgr.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** <b>(PowerTab)</b> This class gets the Song data from the PowerTab<br>
  * file. If the file cannot be found or an error occurs during i/o, a<br>
  * warning is shown and the fields read so far are kept.<br>
  * This class extends the Tab class.<br>
  * @see Tab
  */
  public class PowerTab extends Tab {

  String prefix = "PTB";
  String fileType = "PowerTab";

/** Constructor: A File object is passed so that the Song fields can be filled.
  * @param file File containing the Song fields.
  */
   public PowerTab(File file) {
     try {
       FileInputStream fis = new FileInputStream(file);
       int len = 0;
       // The title's length byte is at offset 8. Every later field is found relative to the one
       // before it, so these reads cannot be reordered.
       int pos = 8;
       int type = 0;
       byte[] buf = new byte[4096];
       try {
         fis.read(buf);
       }
       finally {
         fis.close();
       }

       // Each string is a one-byte length followed by that many bytes. Afterwards pos points at
       // the next length byte.
       len = buf[pos] & 0xFF;                //Song Title
       tStr[0] = getString(buf, ++pos, len);
       pos += len;

       len = buf[pos] & 0xFF;                //Artist(s)
       tStr[2] = getString(buf, ++pos, len);
       pos += len;

       // This selector byte sets the layout of the next block. Values 0, 1 and 2 put a string in
       // slot 6, and 0 and 2 also put a date in slot 7. Any other value skips one byte and leaves
       // both slots blank.
       type = buf[pos];
       if (type == 0) {
         pos += 2;
         len = buf[pos] & 0xFF;
         tStr[6] = getString(buf, ++pos, len);
         pos += len;
         tStr[7] = getDate(buf, pos);
         pos += 3;
       }
       else if (type == 1) {
         pos++;
         len = buf[pos] & 0xFF;
         tStr[6] = getString(buf, ++pos, len);
         pos += (len + 1);
       }
       else if (type == 2) {
         pos++;
         len = buf[pos] & 0xFF;
         tStr[6] = getString(buf, ++pos, len);
         pos += len;
         pos += 4;
         tStr[7] = getDate(buf, pos);
         pos += 2;
       }
       else
         pos++;

       // A selector of 0 means two composer strings follow. Otherwise one byte is skipped and slot
       // 3 stays blank.
       type = buf[pos];
       if (type == 0) {
         pos++;
         len = buf[pos] & 0xFF;                //Composers
         tStr[3] = getString(buf, ++pos, len);
         pos += len;

         //Check for 2nd Composer
         len = buf[pos] & 0xFF;
         String tmp = getString(buf, ++pos, len);
         // The second composer is appended only when it differs ignoring case, so "Smith" and
         // "SMITH" give just "Smith".
         if (!tmp.equals("") && !tmp.toLowerCase().equals(tStr[3].toLowerCase()))
           tStr[3] = tStr[3].concat(" / " + tmp);

         pos += len;
       }
       else
         pos++;

       len = buf[pos] & 0xFF;                  //Arranger(s)
       tStr[4] = getString(buf, ++pos, len);
       pos += len;

       len = buf[pos] & 0xFF;                  //Transcribers
       tStr[5] = getString(buf, ++pos, len);
       pos += len;

       //Check for 2nd Transcriber
       len = buf[pos] & 0xFF;
       String tmp = getString(buf, ++pos, len);
       // The second transcriber is appended with no duplicate check.
       if (!tmp.equals(""))
         tStr[5] = tStr[5].concat(" / " + tmp);

       pos += len;

       len = buf[pos] & 0xFF;
       tStr[8] = getString(buf, ++pos, len);
       pos += len;

     }
     catch (FileNotFoundException e) {
       showWarning('F', prefix, fileType, file, e.getMessage());
     }
     catch (IOException e) {
       showWarning('I', prefix, fileType, file, e.getMessage());
     }

     // This runs after the catch blocks as well, so slots filled before a failed read are still
     // cleaned. Only slot 0 gets '/' turned into '-'.
     for (int i = 0; i < 10; i++) {
       boolean removeSlash = (i == 0);
       tStr[i] = checkField(tStr[i], removeSlash,true);
     }

   }// end of PowerTab constructor

   private String getString(byte[] buf, int pos, int len) {
    int i = 0;
    int in;
    StringBuffer str = new StringBuffer();
    str.append("");

    for (i = 0; i < len; i++) {
      in = buf[pos];
      if (in < 0)              //Convert from signed to unsigned byte
        in = (256 + in);

      str.append((char) in);
      pos++;
    }

    return str.toString().trim();
   }

   private String getDate(byte[] buf, int pos) {
    int lo = 0;
    int hi = 0;

    // The date is two bytes, low byte first. The low byte is made unsigned and the high byte is
    // not. Example: bytes 0xD2, 0x07 give 7*256 + 210 = 2002.
    lo = (buf[pos] < 0 ) ? 256 + buf[pos] : buf[pos];
    hi = buf[++pos];

    return "" + ((hi * 256) + lo);
   }

}// end of PowerTab class
