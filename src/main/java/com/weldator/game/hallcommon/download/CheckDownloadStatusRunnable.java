/*
 * Runnable that just calls checkDownloadStatus on the given manager, so the check can be scheduled
 * wherever a Runnable is accepted.
 */
package com.weldator.game.hallcommon.download;

final class CheckDownloadStatusRunnable implements Runnable {
    final GetNewFuncDownloadManager manager;

    CheckDownloadStatusRunnable(GetNewFuncDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.checkDownloadStatus();
    }
}
