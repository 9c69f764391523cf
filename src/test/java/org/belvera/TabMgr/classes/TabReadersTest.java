/*
 * Writes small tab files into a temp folder and reads them with the `TextTab`, `GuitarPro`,
 * `TablEdit` and `PowerTab` readers, checking slots of each reader's `tStr` array. The text file
 * is written by hand with a labelled header. The binary files come from `Samples`, which fills
 * some fields itself, such as the composer, so part of the expected text comes from there.
 */
package org.belvera.TabMgr.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.belvera.TabMgr.Samples;
import org.junit.Test;

/**
 * The header rules of the text reader, the "by" rule and the buffer end of the binary readers, and
 * the Power Tab reader keeping the e-mail and web it found.
 */
public class TabReadersTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own folder.
     */
    private final File dir = tempDir();

    /**
     * Wraps the checked exception so the field initializer can call this; a failure stops the test
     * instance from being built.
     */
    private static File tempDir() {
        try {
            return Files.createTempDirectory("readers").toFile();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void textHeaderFillsItsSlotsAndNoTitleLeavesSlotZeroEmpty() throws Exception {
        File f = new File(dir, "head.txt");
        // Names come back title-cased with "/" turned into "-", so "ac/dc song" becomes "Ac-Dc
        // Song". The e-mail and the link are taken out of the transcriber and album lines into
        // slots 10 and 11, and are cut from those names.
        String body = "| Title: ac/dc song\n| Artist: the band\n| Transcriber: bob tabs bob@mail.com\n"
            + "| Composer: joe writer\n| Album: greatest http://www.site.com\n| Copyright: 2001 tunes\n"
            + "e|---0---|\n";
        Files.write(f.toPath(), body.getBytes(StandardCharsets.ISO_8859_1));
        Tab t = new TextTab(f);
        assertEquals("Ac-Dc Song", t.tStr[0]);
        assertEquals("The Band", t.tStr[2]);
        assertEquals("Bob Tabs", t.tStr[1]);
        assertEquals("Joe Writer", t.tStr[3]);
        assertEquals("Greatest", t.tStr[6]);
        assertEquals("2001 Tunes", t.tStr[8]);
        assertEquals("bob@mail.com", t.tStr[10]);
        assertEquals("http://www.site.com", t.tStr[11]);
        // Slot 9 holds the whole file text unchanged, header lines included.
        assertEquals(body, t.tStr[9]);

        // With null header values the sample has no header, so the title and artist slots must be
        // empty strings, not null.
        Tab plain = new TextTab(Samples.text(dir, "plain.crd", null, null));
        assertEquals("", plain.tStr[0]);
        assertEquals("", plain.tStr[2]);
        assertTrue(plain.tStr[9], plain.tStr[9].contains("e|---0---3---|"));
    }

    @Test
    public void byInsideANameIsKeptAndTheBufferEndStopsTheReaders() throws Exception {
        // The artist and the transcriber hold "by" inside a word ("Shelby", "Abby"); the reader
        // must not split the name there.
        File gp = Samples.guitarPro(dir, "by.gp4", "song", "Shelby Lynne", "Abby Tabs");
        Tab t = new GuitarPro(gp);
        assertEquals("Shelby Lynne", t.tStr[2]);
        assertEquals("Abby Tabs", t.tStr[1]);
        assertEquals("Joe Writer", t.tStr[3]);

        File cut = new File(dir, "cut.gp4");
        // Keeping only the first 40 bytes cuts the file short; the reader must stop at the end of
        // its buffer and still return the title it read before that point.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(gp.toPath()), 40));
        assertEquals("Song", new GuitarPro(cut).tStr[0]);

        // Twenty copies of the ten-character "long title" make 200 characters, and the `TablEdit`
        // reader must keep all of them.
        String title = String.join("", Collections.nCopies(20, "long title"));
        Tab tef = new TablEdit(Samples.tablEdit(dir, "long.tef", title));
        assertEquals(200, tef.tStr[0].length());
    }

    @Test
    public void powerTabKeepsTheEmailAndWebItFound() throws Exception {
        // Only the title and artist are passed; the other names, the e-mail and the web address
        // are written by `Samples`, and slots 10 and 11 must hold the ones the reader found.
        Tab t = new PowerTab(Samples.powerTab(dir, "x.ptb", "my song", "the artist"));
        assertEquals("My Song", t.tStr[0]);
        assertEquals("The Artist", t.tStr[2]);
        assertEquals("Some Album", t.tStr[6]);
        assertEquals("Jim Composer", t.tStr[3]);
        assertEquals("Arr Anger", t.tStr[4]);
        assertEquals("Tom Tabber", t.tStr[5]);
        assertEquals("tom@tabs.org", t.tStr[10]);
        assertEquals("http://www.tabs.org", t.tStr[11]);
    }
}
