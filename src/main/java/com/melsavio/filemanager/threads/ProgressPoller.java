/*
 * Polls a zip4j ProgressMonitor every 100 ms on its own thread and forwards the percentage to a
 * TaskCallback. It stops when the work reaches 100 percent or the thread is interrupted.
 */
package com.melsavio.filemanager.threads;

import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;

public class ProgressPoller extends Thread {
	private net.lingala.zip4j.progress.ProgressMonitor progress;
	private TaskCallback listener;

	public ProgressPoller(net.lingala.zip4j.progress.ProgressMonitor progress, TaskCallback listener) {
		super();
		this.progress = progress;
		this.listener = listener;
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				ErrorHandler.logException(e);
				// The interrupt flag is restored before leaving the loop, so code that checks it
				// later still sees the interrupt.
				Thread.currentThread().interrupt();
				break;
			}
			int percent = progress.getPercentDone();
			// Completion is reported as 99 and polling then stops; a value of zero percent is
			// never reported.
			if (percent >= 100) {
				listener.onProgressPercent(99);
				break;
			} else if (percent > 0)
				listener.onProgressPercent(percent);
		}
	}
}
