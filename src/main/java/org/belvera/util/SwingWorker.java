package org.belvera.util;

import javax.swing.SwingUtilities;

/**
 * Runs a long task off the event thread. Subclasses put the work in construct, which runs on a
 * thread of its own once start is called, and may put the wrap-up in finished, which runs on the
 * event thread after construct returns. interrupt interrupts the worker thread; construct sees it
 * through Thread.interrupted().
 */
public abstract class SwingWorker {
	private Thread thread;

	/**
	 * The work, run on the worker thread. The result is not used here.
	 */
	public abstract Object construct();

	/**
	 * Called on the event thread after construct has returned.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public void start() {
		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					construct();
				} finally {
					synchronized (SwingWorker.this) {
						thread = null;
					}
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		};
		synchronized (this) {
			thread = new Thread(doConstruct);
			thread.start();
		}
	}

	/**
	 * Interrupts the worker thread, if it still runs.
	 */
	public synchronized void interrupt() {
		if (thread != null)
			thread.interrupt();
	}
}
