package org.belvera.TabMgr.classes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/** <b>(TextTab)</b> This class gets the Song data from a text (.txt, .tab)<br>
  * or chord (.crd) file. Slot 9 holds the file's text. The header written<br>
  * by the Clean Text utility fills the other fields:<br>
  * | Title: (0), | Artist: (2), | Transcriber: (1), | Composer: (3),<br>
  * | Album: (6) and | Copyright: (8). A file without a title line leaves<br>
  * slot 0 empty. If the file cannot be found or an error occurs during i/o,<br>
  * a warning is shown and the fields read so far are kept.<br>
  * This class extends the Tab class.<br>
  * @see Tab
  */
  public class TextTab extends Tab {

  String prefix = "TXT";
  String fileType = "Text";

  /**
   * The header labels and the slot each one fills, in the same order.
   */
  static final String[] labels = {"| Title:", "| Artist:", "| Transcriber:", "| Composer:",
                                  "| Album:", "| Copyright:"};
  static final int[] slots = {0, 2, 1, 3, 6, 8};

/** Constructor: A File object is passed so that the Song fields can be filled.
  * @param file File containing the Song fields.
  */
   public TextTab(File file) {
     StringBuffer text = new StringBuffer();
     try {
       BufferedReader r = new BufferedReader(new FileReader(file));
       String line;

       while ((line = r.readLine()) != null) {
         text.append(line + "\n");
         String tmp = line.trim();
         for (int i = 0; i < labels.length; i++) {
           // checkField puts an email into slot 10 and a web address into slot 11. Only slot 0
           // gets '/' turned into '-'.
           if (tmp.startsWith(labels[i]))
             tStr[slots[i]] = checkField(tmp.substring(labels[i].length()), (slots[i] == 0), true);
         }
       }
       r.close();
     }
     catch (FileNotFoundException e) {
       showWarning('F', prefix, fileType, file, e.getMessage());
     }
     catch (IOException e) {
       showWarning('I', prefix, fileType, file, e.getMessage());
     }
     tStr[9] = text.toString();

   }// end of TextTab constructor

}// end of TextTab class
