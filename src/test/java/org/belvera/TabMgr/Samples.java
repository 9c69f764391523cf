package org.belvera.TabMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: small tab files of each kind, laid out the way the readers in
 * org.belvera.TabMgr.classes read them.
 */
public final class Samples {
    private Samples() {
    }

    /**
     * Guitar Pro: a 31-byte version block, then title, subtitle, artist, album, composer,
     * copyright and creator, each an int (length + 1), a length byte and the text; the reader
     * starts at offset 34.
     */
    public static File guitarPro(File dir, String name, String title, String artist, String creator)
        throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] version = "FICHIER GUITAR PRO v4.00".getBytes(StandardCharsets.ISO_8859_1);
        b.write(version.length);
        b.write(version);
        while (b.size() < 31) {
            b.write(0);
        }
        for (String s : new String[] {title, "Live", artist, "First Album", "Words by Joe Writer",
            "2004 Tunes Inc", creator, ""}) {
            byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
            b.write(new byte[] {(byte) (t.length + 1), 0, 0, 0, (byte) t.length});
            b.write(t);
        }
        return write(dir, name, b.toByteArray());
    }

    /** Power Tab: one-byte-length strings from offset 8 (title, artist, selector 1 + source, ...). */
    public static File powerTab(File dir, String name, String title, String artist) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write("ptab".getBytes(StandardCharsets.ISO_8859_1));
        b.write(new byte[] {4, 0, 0, 0});
        str(b, title);
        str(b, artist);
        b.write(1);                 // selector 1: a source string and one byte
        str(b, "Some Album");
        b.write(0);
        b.write(0);                 // selector 0: two composers
        str(b, "Jim Composer");
        str(b, "");
        str(b, "Arr Anger");
        str(b, "Tom Tabber tom@tabs.org");
        str(b, "");
        str(b, "(c) 2003 http://www.tabs.org");
        return write(dir, name, b.toByteArray());
    }

    /** TablEdit: title, notes and comments as zero-ended strings from offset 0. */
    public static File tablEdit(File dir, String name, String title) throws Exception {
        byte[] t = (title + "\0Music by John Smith\0Transcribed by Ann Lee\r\n\0")
            .getBytes(StandardCharsets.ISO_8859_1);
        return write(dir, name, t);
    }

    /** Text or chord file with the header the Clean Text utility writes (no header if title null). */
    public static File text(File dir, String name, String title, String artist) throws Exception {
        String s = (title == null ? "" : "| Title: " + title + "\n| Artist: " + artist + "\n")
            + "\ne|---0---3---|\nB|---1---0---|\n";
        return write(dir, name, s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void str(ByteArrayOutputStream b, String s) throws Exception {
        byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
        b.write(t.length);
        b.write(t);
    }

    private static File write(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }
}
