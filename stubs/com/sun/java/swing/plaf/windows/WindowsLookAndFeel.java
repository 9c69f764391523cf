package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * STAND-IN: the real class is the Windows platform's own look and feel, which ships only with
 * JDKs on Windows and is not in a Linux JDK. This plain stand-in lets the program compile and
 * run elsewhere: it is the Metal look and feel.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
}
