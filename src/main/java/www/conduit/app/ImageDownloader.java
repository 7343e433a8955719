package www.conduit.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads images off the UI thread and shows them in their ImageView
 */
public class ImageDownloader {
	private static ImageDownloader s_instance;
	
	private final Handler m_uiHandler = new Handler(Looper.getMainLooper());
	
	public static ImageDownloader getInstance() {
		if (s_instance == null) {
			s_instance = new ImageDownloader();
		}
		return s_instance;
	}
	
	/**
	 * @param url - the image's url; null or empty leaves the view as it is
	 * @param imageView - the view that shows the image
	 * @param useCache - keep the image in the cache folder and take it from there next time
	 */
	public void download(final String url, final ImageView imageView, final boolean useCache) {
		if (url == null || url.length() == 0) {
			return;
		}
		
		// Every call starts its own thread, so when two calls target one view, the one that
		// finishes last sets the image.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url, useCache);
				if (bitmap != null) {
					// The view may only be touched on the main thread, so the bitmap is posted to
					// the main looper.
					m_uiHandler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}
	
	private Bitmap load(String url, boolean useCache) {
		// The file name comes only from the url's hash, so two urls with equal hashCode share one
		// cache file; a hash of -1 gives "img_ffffffff".
		File cacheFile = new File(ConduitApp.getCacheDirStat(), "img_" + Integer.toHexString(url.hashCode()));
		try {
			byte[] data;
			if (useCache && cacheFile.exists()) {
				data = read(new FileInputStream(cacheFile));
			} else {
				data = read(new URL(url).openStream());
				if (useCache) {
					FileOutputStream out = new FileOutputStream(cacheFile);
					try {
						out.write(data);
					} catch (IOException e) {
						// no cut-off image stays in the cache
						cacheFile.delete();
						// Rethrown so the outer catch turns the failed write into a null result.
						throw e;
					} finally {
						out.close();
					}
				}
			}
			// Undecodable bytes give a null bitmap, and then nothing is posted.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			// Any I/O failure, such as an unreachable host or an unreadable cache file, leaves the
			// view showing what it had.
			return null;
		}
	}
	
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
