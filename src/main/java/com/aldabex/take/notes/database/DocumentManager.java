/*
 * Opens, imports and password-checks PDF and papyr documents. An import starts in
 * importDocumentAsync, which runs importFromUri on a DialogTask background thread. importFromUri
 * checks the URI's MIME type, checks the stream content in parseDocumentStream, stores the content
 * in the repository and reports failures as an error value in DocImportResult. openDocument shares
 * a static map of weak references keyed by request source, so repeated opens of a live document
 * reuse it; being synchronized, its lookup, load and insert never interleave across threads.
 * Password checks are RxJava Observables that load the document and, on a wrong password, hand
 * over to SingleTaskFlow to get another password and retry, while bundled papyr assets are found
 * through a manifest read on first use.
 */
package com.aldabex.take.notes.database;

import app.tasks.DialogTask;

import android.Manifest;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import annotation.Document2;
import annotation.PaperSource;
import annotation.PdfDocument;

import com.aldabex.notes.DocOpenException;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.SingleTaskFlow;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.CryptoUtils;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.IoUtils;
import com.aldabex.takenotes.data.DocRequest;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.PapyrRequest;
import com.aldabex.takenotes.data.PasswordableDocRequest;
import com.aldabex.takenotes.data.PdfRequest;
import com.aldabex.takenotes.model.papyr.PapyrManifest;
import com.aldabex.takenotes.model.papyr.PapyrManifestEntry;

import rx.Observable;
import rx.exceptions.Exceptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * Handle document loading and saving asynchronously
 */
public class DocumentManager
{
	private static final String TAG = "DocumentManager";

	/**
	 * Opened documents keyed by request source. Weak references let a document be garbage
	 * collected once no caller holds it, after which openDocument loads it again. Only
	 * openDocument touches this map, and it is synchronized.
	 */
	private static final Map<String, WeakReference<? extends Document2>> documentCache = new HashMap<>();

	/**
	 * Receives the DocImportResult built by importFromUri once DocumentImportTask finishes.
	 */
	public interface ImportCallback extends DialogTask.ResultCallback<DocImportResult> {
		void onResult(DocImportResult result);
	}

	/**
	 * Thrown by parseDocumentStream; importFromUri maps its DocImportError onto
	 * DocImportResult.Error.
	 */
	public static class DocImportException extends Exception
	{
		private DocImportError mError;
		
		public DocImportException(DocImportError error) {
			mError = error;
		}
		
		public DocImportError getError() {
			return mError;
		}
		
		public enum DocImportError {
			NULL_URI,
			UNSUPPORTED_FILE_TYPE,
			OTHER
		}
	}

	/**
	 * Emits the request's password once a load with it succeeds. If the first load fails with
	 * INVALID_PASSWORD, retryWithPassword takes over; any other error passes through unchanged.
	 * Nothing runs until the result is subscribed, since verifyDocumentPasswordAsync uses
	 * fromCallable.
	 */
	public static Observable<String> requestDocumentPassword(final PasswordableDocRequest request, SingleTaskFlow.ProgressHost progressHost) {
		return verifyDocumentPasswordAsync(request)
			.onErrorResumeNext(e -> retryWithPassword(progressHost, request, e));
	}

	/**
	 * Returns the cached document if its weak reference still holds one, otherwise loads it. On
	 * INVALID_PASSWORD for a passwordable request it tries once more with the password stored for
	 * this source and note, decrypted with the note title. If that retry fails too, the error is
	 * logged and null is returned and not cached. Any other open error is rethrown unchecked
	 * through Exceptions.propagate. The cast to T is unchecked.
	 */
	public static synchronized <T extends Document2> T openDocument(DocRequest<T> request, NoteDocument note) {
		String key = request.getSource();
		Document2 doc = null;
		WeakReference<? extends Document2> ref = documentCache.get(key);
		if (ref != null) {
			doc = ref.get();
		}
		// doc is null both on a cache miss and when the cached referent was already collected.
		if (doc == null) {
			try {
				doc = openDoc(request);
			}
			catch (DocOpenException e) {
				// If the password is wrong, try the stored one
				if (e.getError() == DocOpenException.DocOpenError.INVALID_PASSWORD && (request instanceof PasswordableDocRequest)) {
					// Looked up by source key and note id, so note must be non-null on this path.
					String docPasswordString = AbstractApp.getRepo().getDocumentPassword(key, note.getNoteEntry().getId());
					String docPassword = CryptoUtils.decrypt(docPasswordString, note.getTitle());
					try {
						((PasswordableDocRequest) request).setPassword(docPassword);
						doc = openDoc(request);
					} catch (DocOpenException e1) {
						if (e1.getError() == DocOpenException.DocOpenError.INVALID_PASSWORD) {
							AnalyticsEvents.logError("Invalid document password in db");
						} else {
							AnalyticsEvents.logException(e1);
						}
					}
				} else {
					throw Exceptions.propagate(e);
				}
			}

			// Only successful opens are cached, so a failed source is opened again on the next
			// call.
			if (doc != null) {
				documentCache.put(key, new WeakReference<>(doc));
			}
		}
		return (T)doc;
	}
	
	/**
	 * Runs on the import task's background thread and returns rather than throws for the caught
	 * failures, setting a request or an error on each path. Example: a file URI to an unreadable
	 * file gives NO_STORAGE_PERMISSION without storage permission; with permission it gives
	 * FILE_NOT_FOUND if the file is missing and CANNOT_READ if it exists.
	 */
	private static DocImportResult importFromUri(Context context, Uri uri) {
		if (DebugFlags.verbose)
			Log.d(TAG, "Saving document from URI: " + uri);
		DocImportResult result = new DocImportResult();
		if (uri != null) {
			if (DocumentManager.isSupportedDocumentUri(context, uri)) {
				try {
					// openInputStream failures land in the first catch; content and storage
					// failures arrive as DocImportException.
					result.setRequest(parseDocumentStream(context.getContentResolver().openInputStream(uri)));
				}
				catch (FileNotFoundException | SecurityException e) {
					// For file URIs the File itself is checked so a more precise error can be
					// chosen.
					if ("file".equals(uri.getScheme())) {
						File file = new File(uri.getPath());
						if (!file.canRead()) {
							if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								result.setError(DocImportResult.Error.NO_STORAGE_PERMISSION);
							} else {
								if (!file.exists()) {
									result.setError(DocImportResult.Error.FILE_NOT_FOUND);
								} else {
									result.setError(DocImportResult.Error.CANNOT_READ);
									AnalyticsEvents.logException(e);
								}
							}
						}
						else {
							// The file is readable yet opening failed, so it is reported as not
							// found and logged.
							result.setError(DocImportResult.Error.FILE_NOT_FOUND);
							AnalyticsEvents.logException(e);
						}
					}
					else {
						// For other schemes a missing storage permission is reported first,
						// whatever the exception type.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							result.setError(DocImportResult.Error.NO_STORAGE_PERMISSION);
						} else {
							if (e instanceof FileNotFoundException) {
								result.setError(DocImportResult.Error.FILE_NOT_FOUND);
							} else {
								result.setError(DocImportResult.Error.CANNOT_READ);
							}
							AnalyticsEvents.logException(e);
						}
					}
				}
				catch (DocImportException e) {
					// Maps the import error one to one, with OTHER becoming EXCEPTION.
					switch (e.getError()) {
					case NULL_URI:
						result.setError(DocImportResult.Error.NULL_URI);
						break;
					case UNSUPPORTED_FILE_TYPE:
						result.setError(DocImportResult.Error.UNSUPPORTED_FILE_TYPE);
						break;
					default:
						result.setError(DocImportResult.Error.EXCEPTION);
					}
				}
			}
			else {
				AnalyticsEvents.logError("Import document: Unsupported file type");
				result.setError(DocImportResult.Error.UNSUPPORTED_FILE_TYPE);
			}
		}
		else {
			AnalyticsEvents.logError("Import document: null URI");
			result.setError(DocImportResult.Error.NULL_URI);
		}
		return result;
	}

	/**
	 * Checks for papyr first and then PDF on the same buffered source, then stores the source in
	 * the repository and wraps the returned id in the matching request type. Any unexpected
	 * exception is logged and turned into DocImportException with OTHER.
	 */
	private static DocRequest parseDocumentStream(InputStream in) throws DocImportException {
		try {
			final BufferedSource raw = Okio.buffer(Okio.source(in));
			if (PaperSource.isPapyr(raw)) {
				return new PapyrRequest(AbstractApp.getRepo().storeDocument(raw));
			}
			else if (IoUtils.isPdf(raw)) {
				return new PdfRequest(AbstractApp.getRepo().storeDocument(raw));
			}
			else {
				AnalyticsEvents.logError("Import document: Unsupported file type");
				throw new DocImportException(DocImportException.DocImportError.UNSUPPORTED_FILE_TYPE);
			}
		} catch (Exception e) {
			// The catch also receives the UNSUPPORTED_FILE_TYPE exception thrown above, so it is
			// rethrown unchanged instead of becoming OTHER.
			if (e instanceof DocImportException) {
				throw e;
			}
			AnalyticsEvents.logException(e);
			throw new DocImportException(DocImportException.DocImportError.OTHER);
		}
	}
	
	/**
	 * The result is handed to callback by DialogTask; the URI is read off the calling thread.
	 */
	public static void importDocumentAsync(Context context, Uri uri, ImportCallback callback) {
		new DocumentImportTask(context, uri, callback)
			.execute();
	}
	
	/**
	 * The manifest is read from assets on first call and kept in papyrManifest. A known entry
	 * whose SHA-1 the repository already holds is reused without reading the asset; otherwise the
	 * asset is parsed and stored. An unknown filename throws UnsupportedOperationException unless
	 * developer mode and its preference allow importing the asset directly.
	 */
	public static PapyrRequest loadPapyr(String filename) throws DocImportException, IOException {
		if (papyrManifest == null) {
			papyrManifest = PapyrManifest.inflate(
				Okio.buffer(Okio.source(
					AbstractApp.getAppContext().getAssets().open("papyr/manifest.json"))));
		}
		PapyrManifestEntry entry = papyrManifest.find(filename);
		if (entry == null) {
			if (DebugFlags.devEnabled) {
				Context context = AbstractApp.getAppContext();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				if (sharedPreferences.getBoolean(context.getString(R.string.pref_key_dev_enable_import_papyr), false)) {
					final InputStream in = context.getAssets().open("papyr/"+filename+".papyr");
					return (PapyrRequest) parseDocumentStream(in);
				}
			}
			throw new UnsupportedOperationException("Papyr not in manifest: " + filename);
		}
		// The manifest's SHA-1 is used as the repository document id for this lookup.
		if (AbstractApp.getRepo().hasDocument(entry.getSha1())) {
			return new PapyrRequest(entry.getSha1());
		}
		else {
			final InputStream in = AbstractApp.getAppContext().getAssets().open("papyr/"+filename+".papyr");
			return (PapyrRequest) parseDocumentStream(in);
		}
	}
	private static PapyrManifest papyrManifest;

	/**
	 * Runs loadPapyr only on subscription; its checked exceptions reach subscribers through
	 * onError.
	 */
	public static Observable<PapyrRequest> loadPapyrAsync(String filename) {
		return Observable.fromCallable(() -> loadPapyrDirect(filename));
	}

	private static PapyrRequest loadPapyrDirect(String filename) throws DocImportException, IOException
	{
		return loadPapyr(filename);
	}

	/**
	 * True only for a DocOpenException whose error is INVALID_PASSWORD.
	 */
	private static boolean isInvalidPasswordError(Throwable e) {
		return	(e instanceof DocOpenException) &&
				(((DocOpenException) e).getError() == DocOpenException.DocOpenError.INVALID_PASSWORD);
	}

	/**
	 * Loads the document only to test the password and keeps no reference to it. A failed load
	 * throws, which fromCallable delivers as onError.
	 */
	private static String verifyDocumentPassword(PasswordableDocRequest request) {
		createDocument(request).load();
		// If no exception, password was right
		return request.getPassword();
	}

	private static Observable<String> verifyDocumentPasswordAsync(PasswordableDocRequest request) {
		return Observable.fromCallable(() -> verifyDocumentPassword(request));
	}

	/**
	 * Holds the stored request or the error from one import; the private constructor leaves
	 * creation to DocumentManager.
	 */
	public static class DocImportResult {
		private DocRequest request;
		private Error error;

		public enum Error {
			NULL_URI,
			UNSUPPORTED_FILE_TYPE,
			NO_STORAGE_PERMISSION,
			FILE_NOT_FOUND,
			CANNOT_READ,
			EXCEPTION
		}

		public DocRequest getRequest() {
			return request;
		}

		public Error getError() {
			return error;
		}

		public boolean hasError() {
			return error != null;
		}

		public boolean hasRequest() {
			return request != null;
		}

		public void setRequest(DocRequest request) {
			this.request = request;
		}

		public void setError(Error error) {
			this.error = error;
		}

		private DocImportResult() {
		}
	}

	/**
	 * Opens and loads the document a request names. Throws DocOpenException when it cannot be
	 * opened (a wrong password included); the caller closes the document.
	 */
	public static <T extends Document2> T openDoc(DocRequest<T> request) throws DocOpenException {
		T doc = createDocument(request);
		doc.load();
		return doc;
	}

	/**
	 * Chooses the implementation from the request's runtime type without loading it; any type
	 * other than PdfRequest or PapyrRequest throws IllegalArgumentException.
	 */
	public static <T extends Document2> T createDocument(DocRequest<T> request) {
		if (request instanceof PdfRequest) {
			return (T) new PdfDocument((PdfRequest) request);
		} else if (request instanceof PapyrRequest) {
			return (T) new PaperSource((PapyrRequest) request);
		} else {
			throw new IllegalArgumentException("Unknown document type");
		}
	}


	/**
	 * Runs importFromUri in the background; context is the field inherited from DialogTask.
	 */
	private static class DocumentImportTask extends DialogTask<Void, Void, DocImportResult> {
		private final Uri uri;

		public DocumentImportTask(Context context, Uri uri, ImportCallback callback) {
			super(context, true, callback);
			this.uri = uri;
		}

		@Override
		protected String getProgressMessage(Context context) {
			return context.getString(R.string.task_msg_save_document);
		}

		@Override
		protected DocImportResult doInBackground(Void... params) {
			return DocumentManager.importFromUri(context, uri);
		}
	}
	
	/**
	 * Example: a content URI typed application/pdf is accepted; one typed image/png is rejected
	 * without guessing. A content URI with no type, or any other scheme, gets a type guessed by
	 * ShareUtils; if that guess is also null the URI is accepted and parseDocumentStream's content
	 * check decides.
	 */
	private static boolean isSupportedDocumentUri(Context context, Uri uri)
	{
		String scheme = uri.getScheme();
		if (DebugFlags.verbose) {
			Log.d(TAG, "scheme: " + scheme);
		}
		boolean ret = false;
		String type = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			type = context.getContentResolver().getType(uri);
			if (DebugFlags.verbose) {
				Log.d(TAG, "uri type: " + type);
			}
			if (type != null) {
				ret = isSupportedMimeType(type);
			}
		}
		if (!ret && type == null) {
			// No type from the content resolver, so guess it from the URI
			try {
				type = com.aldabex.take.notes.utils.ShareUtils.getMimeType(context, uri);
				if (DebugFlags.verbose) {
					Log.d(TAG, "uri type: " + type);
				}
			} catch (IllegalArgumentException e) {
				String message = "E/" + TAG + ": Error processing MIME type from uri: Authority: " + uri.getAuthority() + ", Scheme: " + uri.getScheme();
				AnalyticsEvents.logException(e);
			}
			// An unknown type is accepted here, leaving rejection to the content check during
			// parsing.
			ret = type == null || isSupportedMimeType(type);
		}
		if (!ret) {
			String message = "E/" + TAG + ": URI not a supported document type: " + type;
		}
	    return ret;
	}

	/**
	 * compareMimeTypes also matches wildcard types; the generic binary type is accepted so that
	 * content checking decides.
	 */
	private static boolean isSupportedMimeType(String type) {
		return ClipDescription.compareMimeTypes(type, "application/pdf") ||
				ClipDescription.compareMimeTypes(type, "application/octet-stream");
	}

	/**
	 * For a wrong password, returns a SingleTaskFlow built on progressHost whose retrySource sets
	 * the new password on the request and verifies it again, and whose shouldRetry accepts only
	 * further wrong-password errors. Any other error is re-emitted.
	 */
	private static Observable retryWithPassword(SingleTaskFlow.ProgressHost progressHost, final PasswordableDocRequest request, Throwable e) {
		if (isInvalidPasswordError(e)) {
			return SingleTaskFlow.create(progressHost, new SingleTaskFlow.Retrier<String>() {
				@Override
				public boolean shouldRetry(Throwable e) {
					return isInvalidPasswordError(e);
				}
				@Override
				public Observable<String> retrySource(String password) {
					request.setPassword(password);
					return verifyDocumentPasswordAsync(request);
				}
			});
		}
		else {
			return Observable.error(e);
		}
	}
}
