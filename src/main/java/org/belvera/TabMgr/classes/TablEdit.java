/*
 * Reads the first 200 bytes of a TablEdit file and fills the shared tStr slots inherited from Tab
 * with three zero-terminated strings: the title into slot 0, a notes string into slot 3 and a
 * second notes string into slot 9. The constructor calls getTefString in sequence, each call
 * starting where the last one stopped, then runs parseNotes over slot 3 and then slot 9.
 * parseNotes splits the text into words, lets label words switch the active category through
 * setBool, and appends the words that follow to one string per category, which are cleaned and
 * written into slots 1 to 6. The category flags are instance state shared by parseNotes and
 * setBool and are reset at the start of each parseNotes call. A missing file or read error shows a
 * warning and keeps the slots filled so far.
 */
package org.belvera.TabMgr.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

import org.belvera.Common;

/** <b>(TablEdit)</b> This class gets the Song data from the TablEdit<br>
  * file. Technically, there is no identifiable Song label in this file, so we<br>
  * need to surmise as much information as possible. Notes are used as identifying<br>
  * labels for Composer, Arranger, etc. Instead of interpreting the notes for<br>
  * Composer names, then parsing them for other data, We place the Notes into the<br>
  * Composer data. Then we *read* the notes all over again and parse them for<br>
  * individual parts depending on what they are. If the file cannot be found<br>
  * or an error occurs during i/o, a warning is shown and the fields read so<br>
  * far are kept.<br>
  * This class extends the Tab class.<br>
  * @see Tab
  */

  public class TablEdit extends Tab {

  /**
   * Passed with fileType to showWarning so the message names this file kind.
   */
  String prefix = "TEF";
  String fileType = "TablEdit";

  /**
   * These values pick a category in setBool.
   */
  int ARNG = 0;
  /**
   * Category codes compared in setBool; parseNotes passes one of them when it meets a label word.
   */
  int ARTIST = 1;
  int COMP = 2;
  int NAME = 3;
  int SRCE = 4;
  int TRAN = 5;
  int WORD = 6;

  /**
   * Each category has a pair of flags: the plain flag means a label for it was seen, and the "in"
   * flag means at least one name word has since been appended to it.
   */
  boolean arranger = false;
  boolean inArranger = false;
  boolean artist = false;
  boolean inArtist = false;
  boolean composer = false;
  boolean inComposer = false;
  boolean creator = false;
  boolean inCreator = false;
  boolean source = false;
  boolean inSource = false;
  boolean transcriber = false;
  boolean inTranscriber = false;
  boolean words = false;
  boolean inWords = false;
  /**
   * Set once an artist or creator name has ended; parseNotes appends no more artist words until
   * its next call resets artistDone.
   */
  boolean artistDone = false;
  boolean creatorDone = false;

/** Constructor: A File object is passed so that the Song fields can be filled.
  * @param file File containing the Song fields.
  */
   public TablEdit(File file) {
     try {
       FileInputStream input = new FileInputStream(file);
       int cnt = 0;
       // Only these 200 bytes are searched, so text past them is never seen; a short read leaves
       // the rest zero, which ends the current string.
       byte[] buffer = new byte[200];

       try {
         cnt = input.read(buffer);
       }
       finally {
         input.close();
       }

       // The title must be read first, because the notes are found by starting at the index just
       // after its zero terminator.
       cnt = getTefString(0, buffer, 0);
       cnt = getTefString(3, buffer, cnt);
       // The composer pass treats the notes as composer text from the first word and replaces slot
       // 3 with what it collects.
       parseNotes(tStr[3], true);

       // A leading "by" left after parsing is dropped by checkForBy, so "By Smith" becomes
       // "Smith".
       if (tStr[3].toLowerCase().startsWith("by"))
            tStr[3] = checkForBy(tStr[3]);

       cnt = getTefString(9, buffer, cnt);
       // The second pass can only fill slots that its own collected text makes non-empty, so it
       // adds to what the first pass found.
       parseNotes(tStr[9], false);

       // With no arranger found, the artist name stands in as the arranger.
       if (tStr[4].equals("") && !tStr[2].equals(""))
         tStr[4] = tStr[2];
     }
     catch (FileNotFoundException e) {
       showWarning('F', prefix, fileType, file, e.getMessage());
     }
     catch (IOException e) {
       showWarning('I', prefix, fileType, file, e.getMessage());
     }

   }// end of TablEdit constructor

   /**
    * Copies bytes from pos up to the next zero as Latin-1 characters, with a carriage return
    * turned into a newline and a line feed dropped, and returns the index after the zero. For
    * "Song\0Notes\0" the first call returns 5 and the second starts there. Without a terminator it
    * returns buf.length + 1, which makes the next call return -1.
    */
   private int getTefString(int fld, byte[] buf, int pos) {
     StringBuffer str = new StringBuffer(200);
     int i, cnt = pos;

     // Starting at or past the end, or at the -1 an earlier call returned, returns -1 and changes
     // no slot.
     if (cnt < 0 || cnt >= buf.length)
       return -1;

     while (cnt < buf.length && buf[cnt] != 0) {
       i = buf[cnt];
       if (i < 0)              //Convert from signed to unsigned byte
         i = (256 + i);

       if (i == 13)
         str.append("\n");
       else if (i != 10)
         str.append((char) i);

       cnt++;
     }

     cnt++;

     // Only the title has slashes turned into dashes; slot 9 keeps email and web text because
     // deleteWeb is false. Any other fld value only advances the position.
     if (fld == 0)
       tStr[fld] = checkField(str.toString(), true,true);
     else if (fld == 3)
       tStr[fld] = checkField(str.toString(), false,true);
     else if (fld == 9)
       tStr[fld] = checkField(str.toString(), false,false);

     return cnt;

   }

   private boolean isFound(String srce, String find) {
     return (srce.indexOf(find) != -1);
   }

   private void parseNotes(String str, boolean composerFld) {
     // Each line end becomes a backslash on the word before it, so a word ending in "\" marks the
     // end of a note line and closes the category being collected.
     String s = Common.replace(str, "\n", "\\ ");

     // Padding punctuation with spaces splits labels from names, so "Music:Smith" gives the tokens
     // "Music:" and "Smith".
     s = Common.replace(s, "-", " - ");
     s = Common.replace(s, "/", " / ");
     s = Common.replace(s, ":", ": ");
     s = Common.replace(s, ",", ", ");
     s = Common.replace(s, "&", "& ");
     s = Common.replace(s, "  ", " ");
     String tmp = "";
     String tst = "";

     StringTokenizer st = new StringTokenizer(s, " ");
     String arngStr = "";
     String artistStr = "";
     String compStr = "";
     String nameStr = "";
     String srceStr = "";
     String tranStr = "";
     String wordStr = "";

     inArranger = false;
     arranger = false;
     inArtist = false;
     artist = false;
     // For the composer pass the composer category starts already collecting, so unlabelled notes
     // count as composer names.
     inComposer = composerFld;
     composer = composerFld;

     inCreator = false;
     creator = false;
     inSource = false;
     source = false;
     inTranscriber = false;
     transcriber = false;
     inWords = false;
     words = false;
     artistDone = false;
     creatorDone = false;

     boolean wordsMusic = false;

     while (st.hasMoreTokens()) {
       tmp = st.nextToken();
       tst = tmp.toLowerCase();
       boolean isEmail = false;

       //a composer label with no name yet, followed by "words",
       //means words & music
       if (composer && !inComposer && isFound(tst, "words")) {
         wordsMusic = true;
         continue;
       }
       else if (words && !inWords && isFound(tst, "music")) {
         wordsMusic = true;
         continue;
       }
       else if ((isFound(tst, "play") || isFound(tst, "perfo")) && !tst.startsWith("performance"))
         setBool(ARTIST);
       else if (isFound(tst, "comp") || isFound(tst, "writ") || isFound(tst, "music"))
         setBool(COMP);
       else if (isFound(tst, "words")) {
         setBool(WORD);
       }
       else if (isFound(tst, "table") || isFound(tst, "tef"))
         setBool(NAME);
       else if (isFound(tst, "arran") || tst.startsWith("arng")
                || tst.startsWith("argmt") || tst.startsWith("arr"))
         setBool(ARNG);
       else if (isFound(tst, "tran"))
         setBool(TRAN);
       else if (isFound(tst, "source"))
         setBool(SRCE);
       else if (tst.equals("\\"))
         continue;
       else if (tst.startsWith("by")
                && (tst.equals("by") || (tst.length() > 2 && !anAlphaChar(tst.charAt(2)))))
         continue;
       else if ((inComposer || inWords) && tst.equals("as"))
         continue;
       else if (!inArtist && !inComposer && !inWords && !inArranger &&
                !inCreator && !inTranscriber &&
                (tst.startsWith("and") || tst.equals("&")))
         continue;
       else {
         // A word is appended to every category that is on, so a label with no names after it
         // stays on and also takes the names of the next label.
         isEmail = (tmp.indexOf('@') != -1);
         //else if category is true append tmp to the end of category
         if (artist) {
           // A word not starting with an ASCII letter ends the artist category without being
           // collected.
           if (!anAlphaChar(tmp.charAt(0))) {
             inArtist = false;
             artist = false;
           }
           else if (!artistDone) {
             inArtist = true;
             if (!isEmail && !tmp.startsWith("&") && !tst.equals("and"))
               artistStr = artistStr.concat(tmp + " ");
             // Line end, colon, semicolon, comma, dash, email or a conjunction ends the artist
             // name, and artistDone then blocks further artist words.
             if (tmp.endsWith("\\") || tmp.endsWith(":") || tmp.endsWith(";")
                    || tmp.endsWith(",") || tmp.endsWith("-")
                    || isEmail || tmp.indexOf('&') != -1 || tst.equals("and")) {
               inArtist = false;
               artist = false;
               artistDone = true;
             }
           }
         }
         if (composer) {
           inComposer = true;
           if (!isEmail)
             compStr = compStr.concat(tmp + " ");

           // These categories run across words until a line end or an email address.
           if (tmp.endsWith("\\") || isEmail) {
             inComposer = false;
             composer = false;
           }
         }
         if (words) {
           inWords = true;
           if (!isEmail)
             wordStr = wordStr.concat(tmp + " ");

           if (tmp.endsWith("\\") || isEmail) {
             inWords = false;
             words = false;
           }
         }
         if (arranger) {
           inArranger = true;
           if (!isEmail)
             arngStr = arngStr.concat(tmp + " ");

           if (tmp.endsWith("\\") || isEmail) {
             inArranger = false;
             arranger = false;
           }
         }
         if (creator) {
           if (!anAlphaChar(tmp.charAt(0))) {
             inCreator = false;
             creator = false;
           }
           else if (!creatorDone) {
             inCreator = true;
             if (!isEmail && !tmp.startsWith("&") && !tst.equals("and"))
               nameStr = nameStr.concat(tmp + " ");

             if (tmp.endsWith("\\") || tmp.endsWith(":") || tmp.endsWith(";")
                    || tmp.endsWith(",") || tmp.endsWith("-")
                    || isEmail || tmp.indexOf('&') != -1 || tst.equals("and")) {
               inCreator = false;
               creator = false;
               creatorDone = true;
             }
           }
         }
         if (transcriber) {
           inTranscriber = true;
           if (!isEmail)
             tranStr = tranStr.concat(tmp + " ");

           if (tmp.endsWith("\\") || isEmail) {
             inTranscriber = false;
             transcriber = false;
           }
         }
         if (source) {
           inSource = true;
           if (!isEmail)
             srceStr= srceStr.concat(tmp + " ");

           if (tmp.endsWith("\\") || isEmail) {
             inSource = false;
             source = false;
           }
         }
       }
     }

     // Without "words and music" wording, separate words text is merged: composer "Smith" and
     // words "Jones" give "Music: Smith, Words: Jones".
     if (wordsMusic) {
       if (!compStr.equals(""))
         compStr = "Words & Music: " + compStr;
       else if (!wordStr.equals(""))
         compStr = "Words & Music: " + wordStr;
     }
     else if (!wordStr.equals("")) {
       compStr = "Music: " + compStr.trim();
       compStr += ", Words: " + wordStr.trim();
     }

     // Only the composer pass writes slot 3 here, replacing the raw notes even when nothing was
     // collected.
     if (composerFld)
       tStr[3] = compStr.trim();

     // The index is taken from the trimmed length but read from the untrimmed string, which only
     // has trailing spaces, so it points at the last real character; a trailing mark such as the
     // comma in "Smith," is dropped, while a one-character name is kept.
     int chPos = nameStr.trim().length() - 1;
     if (chPos > 0 && !anAlphaChar(nameStr.charAt(chPos)) && !aNumber(nameStr.charAt(chPos)))
        nameStr = nameStr.substring(0, chPos);

     chPos = artistStr.trim().length() - 1;
     if (chPos > 0 && !anAlphaChar(artistStr.charAt(chPos)) && !aNumber(artistStr.charAt(chPos)))
        artistStr = artistStr.substring(0, chPos);

     // An empty result leaves the slot as it was, so a later pass never erases an earlier find;
     // creator text from "table" or "tef" labels goes into slot 1.
     tStr[2] = (artistStr.trim().equals("")) ? tStr[2] : Common.proper(cleanString(artistStr));
     tStr[3] = (compStr.trim().equals("")) ? tStr[3] : Common.proper(cleanString(compStr));
     tStr[4] = (arngStr.trim().equals("")) ? tStr[4] : Common.proper(cleanString(arngStr));
     tStr[1] = (nameStr.trim().equals("")) ? tStr[1] : Common.proper(cleanString(nameStr));
     tStr[5] = (tranStr.trim().equals("")) ? tStr[5] : Common.proper(cleanString(tranStr));
     tStr[6] = (srceStr.trim().equals("")) ? tStr[6] : Common.proper(cleanString(srceStr));

   }

   /**
    * Turns the chosen category on and turns off each other category that is currently collecting;
    * a category that was only labelled stays on.
    */
   private void setBool(int fld) {
     if (fld == ARNG) {
       arranger = true;
       if (inArtist) { inArtist = false; artist = false;}
       if (inComposer) {inComposer = false; composer = false;}
       if (inCreator) {creatorDone = false; inCreator = false; creator = false;}
       if (inSource) {inSource = false; source = false;}
       if (inTranscriber) {inTranscriber = false; transcriber = false;}
       if (inWords) {inWords = false; words = false;}
     }
     else if (fld == ARTIST) {
       artist = true;
       if (inArranger) {inArranger = false; arranger = false;}
       if (inComposer) {inComposer = false; composer = false;}
       if (inCreator) {creatorDone = false; inCreator = false; creator = false;}
       if (inSource) {inSource = false; source = false;}
       if (inTranscriber) {inTranscriber = false; transcriber = false;}
       if (inWords) {inWords = false; words = false;}
     }
     else if (fld == COMP) {
       composer = true;
       if (inArranger) {inArranger = false; arranger = false;}
       if (inArtist) {inArtist = false; artist = false;}
       if (inCreator) {creatorDone = false; inCreator = false; creator = false;}
       if (inSource) {inSource = false; source = false;}
       if (inTranscriber) {inTranscriber = false; transcriber = false;}
       if (inWords) {inWords = false; words = false;}
     }
     else if (fld == NAME) {
       creator = true;
       if (inArranger) {inArranger = false; arranger = false;}
       if (inArtist) {inArtist = false; artist = false;}
       if (inComposer) {inComposer = false; composer = false;}
       if (inSource) {inSource = false; source = false;}
       if (inTranscriber) {inTranscriber = false; transcriber = false;}
       if (inWords) {inWords = false; words = false;}
     }
     else if (fld == SRCE) {
       source = true;
       if (inArranger) {inArranger = false; arranger = false;}
       if (inArtist) {inArtist = false; artist = false;}
       if (inComposer) {inComposer = false; composer = false;}
       if (inCreator) {creatorDone = false; inCreator = false; creator = false;}
       if (inTranscriber) {inTranscriber = false; transcriber = false;}
       if (inWords) {inWords = false; words = false;}
     }
     else if (fld == TRAN) {
       transcriber = true;
       if (inArranger) {inArranger = false; arranger = false;}
       if (inArtist) {inArtist = false; artist = false;}
       if (inComposer) {inComposer = false; composer = false;}
       if (inCreator) { creatorDone = false; inCreator = false; creator = false;}
       if (inSource) {inSource = false; source = false;}
       if (inWords) {inWords = false; words = false;}
     }
     else if (fld == WORD) {
       words = true;
       if (inArranger) {inArranger = false; arranger = false;}
       if (inArtist) {inArtist = false; artist = false;}
       if (inComposer) {inComposer = false; composer = false;}
       if (inCreator) { creatorDone = false; inCreator = false; creator = false;}
       if (inSource) {inSource = false; source = false;}
       if (inTranscriber) {inTranscriber = false; transcriber = false;}
     }
   }

   /**
    * Backslashes and underscores become spaces, outer parentheses or quotes are removed, and one
    * trailing non-alphanumeric character is cut, so "(J. Smith)" gives "J. Smith" and "Smith;"
    * gives "Smith".
    */
   private String cleanString(String str) {
     str = str.trim();
     if (str.equals(""))
       return str;

     str = str.replace('\\', ' ');
     str = str.replace('_', ' ');
     StringBuffer s = new StringBuffer(str.trim());

     if ((str.startsWith("(") && str.endsWith(")"))
          || (str.startsWith("\"") && str.endsWith("\""))) {
       s.setCharAt(0, ' ');
       s.deleteCharAt(str.length()-1);
     }

     String ret = s.toString().trim();
     int chPos = ret.length() - 1;
     if (chPos > 0 && !anAlphaChar(ret.charAt(chPos)) && !aNumber(ret.charAt(chPos)))
        ret = ret.substring(0, chPos);

     return ret.trim();
   }

   /**
    * Only ASCII letters count, so an accented first letter ends an artist or creator category.
    */
   private boolean anAlphaChar(char ch) {
     return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
   }

   private boolean aNumber(char ch) {
     return (ch >= '0' && ch <= '9');
   }

}// end of TablEdit class
