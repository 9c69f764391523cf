package org.belvera.TabMgr.classes;

import java.io.File;
import java.util.StringTokenizer;

import org.belvera.Common;
import org.belvera.TabMgr.Constant;

/** <b>(Tab)</b> The common methods used by the tab file classes in this<br>
  * package.<br>
  * Each class that extends the Tab class reads data and places it in<br>
  * the same array elements, so they can be referenced by the same subscripts<br>
  * regardless of the type of file. Only fields that were read will have<br>
  * a value, the rest will be blank.<br>
  */
  public class Tab implements Constant {

  /**
   * The twelve slots are shared by every reader, and each subscript means the same field in every
   * subclass. checkField writes any email into slot 10 and any web address into slot 11.
   */
  public String[] tStr = new String[12];

   /**
    * Every slot starts as "", so callers never get null and unread fields stay blank.
    */
   public Tab() {
     for (int i = 0; i < tStr.length; i++)
       tStr[i] = "";

   } //end of Tab constructor

   public void showWarning(char error, String prefix, String tabType, File file, String msg) {
     if (error == 'F')
       Common.showWarning(prefix, "001 - The " + tabType + " file was not found." +
                          "    File: [ " + file.getName() + " ]\n\n", tabType +
                          "Not Found Error", msg);
     else
       Common.showWarning(prefix, "001 - IO Error reading " + tabType + " file." +
                          "    File: [ " + file.getName() + " ]\n\n", tabType +
                          " Read Error", msg);
   }

   public String checkField(String fld, boolean removeSlash, boolean deleteWeb) {
     fld = fld.trim();
     String s = "";
     String tmp = "";
     StringBuffer str = new StringBuffer(fld);

     // Enclosing parentheses or double quotes are blanked to spaces, which the later trim removes.
     if (fld.startsWith("(") && fld.endsWith(")")) {
       str.setCharAt(0, ' ');
       str.setCharAt(fld.length()-1, ' ');
     }
     else if (fld.startsWith("\"") && fld.endsWith("\"")) {
       str.setCharAt(0, ' ');
       str.setCharAt(fld.length()-1, ' ');
     }

     // The platform line separator is turned into "\n" so the tokenizer splits lines on it.
     String sep = System.getProperty("line.separator");
     s = Common.replace(str.toString(), sep, "\n");

     if (removeSlash)
       s = s.replace('/', '-');

     StringTokenizer st = new StringTokenizer(s.trim(), " \n");
     String emailToken = "";
     String websiteToken = "";

     // When several tokens hold an email or "http", the last one found wins slot 10 or 11.
     while (st.hasMoreTokens()) {
       tmp = st.nextToken();
       int pos = 0;
       if (tmp.indexOf('@') != -1) {
         emailToken = tmp;
         tmp = tmp.replace('<', ' ');
         tmp = tmp.replace('>', ' ');
         tmp = tmp.replace(';', ' ');
         tmp = tmp.replace('(', ' ');
         tmp = tmp.replace(')', ' ');
         tStr[10] = tmp.toLowerCase().trim();
       }
       else if ((pos = tmp.toLowerCase().indexOf("http")) != -1) {
         websiteToken = tmp;

         tmp = tmp.replace('(', ' ');
         tmp = tmp.replace(')', ' ');

         tStr[11] = tmp.substring(pos, tmp.length()).toLowerCase().trim();

       }
       else
         tmp = tmp.replace('/', '-');
     }

     //if field contains an email drop it
     //Get position of the email in the string and delete that section
     if (deleteWeb && !emailToken.equals("")) {
       str = new StringBuffer(s);
       // The token was cut from s itself, so pos is never -1. Only its first occurrence is
       // removed.
       int pos = s.indexOf(emailToken);
       str.replace(pos, (pos + emailToken.length()), "");
       s = str.toString();
     }

     //if field contains website behind it drop it
     //Get position of the website in the string and delete that section
     if (deleteWeb && !websiteToken.equals("")) {
       str = new StringBuffer(s);
       int pos = s.indexOf(websiteToken);
       str.replace(pos, (pos + websiteToken.length()), "");
       s = str.toString();
     }

     return Common.proper(s.trim()); //make proper case & return it
   }

   public String checkForBy(String fld) {
     // Colons become spaces, then everything up to the first word "by " (any case) is dropped.
     // Example: "Words by: Jones" gives "Jones"; "Shelby Jones" is kept.
     String tmp = fld.replace(':', ' ');
     int pos = (" " + tmp.toUpperCase()).indexOf(" BY ");
     if (pos == -1)
       return tmp.trim();

     if (pos+2 < tmp.length()) {
       tmp = tmp.substring(pos+2, tmp.length());
     }

     return tmp.trim();
   }

}// end of Tab class
