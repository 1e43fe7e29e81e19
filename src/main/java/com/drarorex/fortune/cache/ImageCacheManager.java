package com.drarorex.fortune.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.drarorex.fortune.core.FortuneApi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Supplies the Volley ImageLoader the screens share. Loaded images are kept in memory and in a
 * size-limited folder of the app's cache directory.
 */
public class ImageCacheManager {

	private static final String TAG = ImageCacheManager.class.getSimpleName();

	/**
	 * Created lazily; getInstance is synchronized so all threads share one instance.
	 */
	private static ImageCacheManager instance;

	private ImageLoader imageLoader;

	private ImageCacheManager() {
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * Builds the image cache and the loader; FortuneApi must be initialised before.
	 *
	 * @param uniqueName     names the cache folder
	 * @param cacheSize      the most bytes the cache folder may hold
	 * @param compressFormat format images are stored in
	 * @param quality        compression quality (0-100)
	 */
	public void init(Context context, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		ImageLoader.ImageCache cache = new DiskBitmapCache(context, uniqueName, cacheSize,
				compressFormat, quality);
		// getImageLoader returns null until init has run.
		imageLoader = new ImageLoader(FortuneApi.getInstance(context).getRequestQueue(), cache);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Hex MD5 of the UTF-8 text, 32 lowercase characters, so any URL or path becomes a valid file
	 * name.
	 */
	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff gives 0 to 255, two hex digits each: byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Falls back to the hash code as a decimal name. It is still a valid file name, but
			// different texts may share it.
			return String.valueOf(text.hashCode());
		} catch (IOException e) {
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * Bitmaps in memory, backed by files in the cache directory; the oldest files are removed
	 * when the folder grows past its size.
	 */
	private static class DiskBitmapCache implements ImageLoader.ImageCache {

		private final LruCache<String, Bitmap> memory;
		private final File directory;
		private final long maxBytes;
		private final Bitmap.CompressFormat format;
		private final int quality;

		DiskBitmapCache(Context context, String uniqueName, int maxBytes,
				Bitmap.CompressFormat format, int quality) {
			// An eighth of the heap for decoded bitmaps.
			int memoryBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
			// The limit is in bytes, so sizeOf must return bytes too. For example, a 100x100
			// ARGB_8888 bitmap has 400 row bytes × 100 = 40,000.
			this.memory = new LruCache<String, Bitmap>(memoryBytes) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			// The name may be a path (the package code path): it is hashed into a folder name.
			this.directory = new File(context.getCacheDir(), "images_" + md5(uniqueName));
			this.maxBytes = maxBytes;
			this.format = format;
			this.quality = quality;
		}

		@Override
		public synchronized Bitmap getBitmap(String url) {
			String key = md5(url);
			Bitmap bitmap = memory.get(key);
			if (bitmap != null) {
				return bitmap;
			}
			File file = new File(directory, key);
			if (file.isFile()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					memory.put(key, bitmap);
					// Touching the file marks it recently used, so trim removes it after untouched
					// files.
					file.setLastModified(System.currentTimeMillis());
				} else {
					// A file that does not decode is removed. The caller gets null and loads the
					// image again.
					file.delete();
				}
			}
			return bitmap;
		}

		@Override
		public synchronized void putBitmap(String url, Bitmap bitmap) {
			String key = md5(url);
			// Memory keeps the bitmap even when the disk write below fails.
			memory.put(key, bitmap);
			if (!directory.isDirectory() && !directory.mkdirs()) {
				return;
			}
			File file = new File(directory, key);
			OutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(file));
				// A failed compress leaves a partial file, which is closed and deleted. out is
				// nulled so finally does not close it twice.
				if (!bitmap.compress(format, quality, out)) {
					out.close();
					out = null;
					file.delete();
					return;
				}
			} catch (IOException e) {
				Log.w(TAG, "Could not write image " + url, e);
				file.delete();
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						file.delete();
					}
				}
			}
			// The new file is already on disk, so it counts toward the limit. As the newest file,
			// it is removed last.
			trim();
		}

		/**
		 * Removes the least recently used files until the folder fits its size.
		 */
		private void trim() {
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			long total = 0;
			for (File f : files) {
				total += f.length();
			}
			if (total <= maxBytes) {
				return;
			}
			// Oldest modification time first. The sign of the long difference is compared because
			// casting it to int could overflow.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					long diff = a.lastModified() - b.lastModified();
					return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
				}
			});
			for (File f : files) {
				if (total <= maxBytes) {
					break;
				}
				long length = f.length();
				// Only files actually deleted are subtracted. If deletes fail, the loop ends with
				// the folder still over its size.
				if (f.delete()) {
					total -= length;
				}
			}
		}
	}
}
