/*
 * Print adapter that passes an existing file's bytes to the print framework unchanged. onLayout
 * reports a document named after the sanitized file name, with its page count left unknown.
 * onWrite copies the file into the destination descriptor on an IO thread. Success, failure or
 * cancellation is then reported to the write callback on the main thread.
 */
package com.aldabex.take.notes.ui;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.google.common.io.Files;

import com.aldabex.take.notes.utils.FileUtils;

import rx.Completable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilePrintAdapter extends PrintDocumentAdapter {

	final File file;

	public FilePrintAdapter(File file) {
		this.file = file;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes,
	                     PrintAttributes newAttributes,
	                     CancellationSignal cancellationSignal,
	                     LayoutResultCallback callback,
	                     Bundle metadata) {
		// Honours a cancel that arrives before layout starts; the callback then receives only
		// onLayoutCancelled.
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		PrintDocumentInfo info = new PrintDocumentInfo
				.Builder(FileUtils.sanitizeFileName(file.getName()))
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
				.build();
		// false reports that the layout did not change.
		callback.onLayoutFinished(info, false);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
	                    CancellationSignal cancellationSignal, WriteResultCallback callback) {
		// fromCallable needs a return value, so writeDocument returns null; only completion or
		// error matters.
		Subscription loadJob = Completable.fromCallable(() -> writeDocument(destination))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> onWriteSucceeded(callback),
						(throwable) -> onWriteError(callback, throwable));
		// Registered after subscribing; cancelling unsubscribes, so neither the success handler
		// nor the error handler runs, and only onWriteCancelled is reported.
		cancellationSignal.setOnCancelListener(() -> cancelWrite(loadJob, callback));
	}

	private Object writeDocument(ParcelFileDescriptor destination) throws IOException {
		// try-with-resources closes the stream whether the copy ends or throws; an IOException
		// reaches onWriteError through the error path.
		try (FileOutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
			Files.copy(file, output);
		}
		return null;
	}

	private static void onWriteSucceeded(WriteResultCallback callback) {
		// Reports ALL_PAGES because the whole file is written whatever page ranges were requested.
		callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
	}

	private static void onWriteError(WriteResultCallback callback, Throwable err) {
		// The failure message is the throwable's toString, which holds the class name and message.
		callback.onWriteFailed(err.toString());
	}

	private static void cancelWrite(Subscription job, WriteResultCallback callback) {
		job.unsubscribe();
		callback.onWriteCancelled();
	}
}
