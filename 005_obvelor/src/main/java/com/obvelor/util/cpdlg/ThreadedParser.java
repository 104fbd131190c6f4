package com.obvelor.util.cpdlg;

/**
 * Runs a parse or refresh of a PackageBrowser on a low-priority
 * daemon thread.
 */
public class ThreadedParser implements Runnable {

	private boolean force;
	private PackageBrowser packageBrowser;

	/**
	 * Constructor for ThreadedParser
	 */
	public ThreadedParser(boolean force, PackageBrowser packageBrowser) {
		if (packageBrowser == null)
			throw new NullPointerException("packageBrowser");

		this.packageBrowser = packageBrowser;
		this.force = force;

		// The constructor starts the work itself; as a daemon thread it does not keep the JVM
		// running.
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// force selects refresh over parse.
		if (force)
			packageBrowser.refresh();
		else
			packageBrowser.parse();
	}

}
