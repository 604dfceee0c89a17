package fr.zenberel.modules.common.download;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Download manager to manage a download on background with caching
 */
public class DownloadManager {

	/**
	 * Interface to get callback from download task
	 */
	public interface DownloadListener {
		/**
		 * The file download is finished
		 */
		void downloadEnded();

		/**
		 * progress of download task
		 *
		 * @param percent between 0 and 100
		 */
		void downloadProgressPercent(int percent);

		/**
		 * the download failed
		 */
		void downloadFailed();
	}

	private final File cacheDir;

	private DownloadTask downloadTask;

	private DownloadListener listener;

	public DownloadManager(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * Execute a download
	 *
	 * @param downloadUrl url to get the file
	 * @param key         unique identifier of data
	 */
	public void startDownloading(String downloadUrl, String key) {
		// The listener is captured when the task is built, so setListener must be called before
		// this to be notified. Starting again replaces the field without cancelling the previous
		// task.
		downloadTask = new DownloadTask(downloadUrl, getDownloadedFile(key), listener);
		downloadTask.execute();
	}

	/**
	 * Get if the file is downloaded
	 */
	public boolean fileIsDownloaded(String key) {
		return getDownloadedFile(key).exists();
	}

	/**
	 * Get the absolute path of the file
	 *
	 * @param key the unique key of the file
	 */
	public String getFile(String key) {
		return getDownloadedFile(key).getAbsolutePath();
	}

	/**
	 * Get the dir where all file of the download manager are saved
	 */
	public File getDownloadDir() {
		return cacheDir;
	}

	/**
	 * Delete the file associated with the key if present
	 *
	 * @return true only if the file existed and was deleted
	 */
	public boolean delete(String key) {
		// Cancels the running task first so that it does not write the file again after the
		// delete.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		File file = getDownloadedFile(key);
		return file.exists() && file.delete();
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	// Private

	/**
	 * File associated with the key in the cache dir
	 */
	private File getDownloadedFile(String key) {
		// Spaces in the key become underscores, so "a b" and "a_b" map to the same file.
		return new File(cacheDir, key.replace(" ", "_"));
	}

	private static class DownloadTask extends AsyncTask<String, Void, Boolean> {

		// To update progress
		private long totalBytesRead;

		private long fileLength;

		private final String downloadUrl;

		private final File outputFile;

		private final DownloadListener listener;

		DownloadTask(String downloadUrl, File outputFile, DownloadListener listener) {
			this.downloadUrl = downloadUrl;
			this.outputFile = outputFile;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Bytes are written to a sibling file with a trailing underscore and only moved over
			// the final name once complete, so fileIsDownloaded never sees a half-written file.
			File tempOutputFile = new File(outputFile.getAbsolutePath() + "_");
			InputStream is = null;
			FileOutputStream os = null;
			try {
				String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

				// We need the cookies from webView
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(downloadUrl);

				Request.Builder builder = new Request.Builder().url(downloadUrl)
						.header("Accept", type == null ? "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8" : type)
						.header("User-Agent", "Mozilla/5.0 ( compatible ) ");

				if (StringUtils.hasLength(cookie)) {
					builder = builder.header("cookie", cookie);
				}
				List<ConnectionSpec> specList = new ArrayList<>();
				specList.add(ConnectionSpec.COMPATIBLE_TLS);
				Response response = new OkHttpClient.Builder().connectionSpecs(specList).build().newCall(builder.build()).execute();

				// A non-2xx status goes to the catch block, so the temp file is removed and the
				// task reports failure.
				if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

				ResponseBody body = response.body();
				totalBytesRead = 0;
				if (body == null) {
					return false;
				}

				// contentLength is -1 when the server sends no length; onProgressUpdate then
				// reports no progress at all.
				fileLength = body.contentLength();

				if (tempOutputFile.exists()) {
					FileUtils.forceDelete(tempOutputFile);
				}

				tempOutputFile.getParentFile().mkdirs();
				is = body.byteStream();
				os = new FileOutputStream(tempOutputFile);
				byte buff[] = new byte[16 * 1024];
				int lengthRead;
				while ((lengthRead = is.read(buff)) != -1) {
					os.write(buff, 0, lengthRead);
					totalBytesRead += lengthRead;
					publishProgress();
				}

				// The old copy is removed first because moveFile fails when the destination
				// already exists.
				outputFile.delete();
				FileUtils.moveFile(tempOutputFile, outputFile);
			} catch (Throwable e) {
				Logger.warn("Couldn't download file %s", e, downloadUrl);
				tempOutputFile.delete();
				return false;
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(os);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (!success) {
				// A failed download also deletes any earlier copy under the same key, so the key
				// reads as not downloaded afterwards.
				outputFile.delete();
				if (listener != null) {
					listener.downloadFailed();
				}
			} else {
				if (listener != null) {
					listener.downloadEnded();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (listener != null && fileLength > 0) {
				// Example: 4096 of 16384 bytes read gives 4096*100/16384 = 25. The multiply comes
				// first so integer division does not round to 0.
				listener.downloadProgressPercent((int) (totalBytesRead * 100 / fileLength));
			}
		}
	}
}
