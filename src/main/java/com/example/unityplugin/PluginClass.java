/*
 * Gathers facts about an installed Android app from its ApplicationInfo and PackageManager: APK
 * size, requested and granted permissions, a PNG of its icon or of a View, the system flag, and
 * details of entries inside the APK. Every method is static and shares no state, so calls can come
 * in any order. The APK methods each open sourceDir as a JarFile afresh and report failure through
 * return values rather than exceptions.
 */
package com.example.unityplugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginClass {

	public static String GetTextFromPlugin(int num){
		return "Number issssssss:" + num;
	}
	
	public static int getinttttt(int num){
		return num;
	}
	
	
	/**
	 * Integer division truncates to whole MiB, so 5,500,000 bytes gives 5371 KiB and then 5.
	 */
	public static long getsizecode(PackageManager p, ApplicationInfo information) {
		File file = new File(information.sourceDir);
		return file.length() / 1024 / 1024;
	}
	
	/**
	 * Returns null if any step throws, for example when the drawing cache is null because the view
	 * has not been laid out.
	 */
	public static byte[] getScr(View view){
		byte[] data = null;
		try {
			// The cache is turned off again right after copying, so the returned bitmap does not
			// depend on the view's cache.
			view.setDrawingCacheEnabled(true);  
	        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
	        view.setDrawingCacheEnabled(false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);  
	        data = stream.toByteArray();  
	        return data;
		} catch (Exception e) {
			return data;
		}
	}
	
	public static String[] getPer(PackageManager p, ApplicationInfo i)
			throws PackageManager.NameNotFoundException {
		// Without GET_PERMISSIONS requestedPermissions is null.
		return p.getPackageInfo(i.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
	}

	public static int getPer(PackageManager p, ApplicationInfo i, String s) {
		// Result is PERMISSION_GRANTED or PERMISSION_DENIED.
		return p.checkPermission(s, i.packageName);

	}
	
	
	/**
	 * Icons that are not BitmapDrawable throw ClassCastException, which is caught, so the result
	 * is null.
	 */
	public static byte[] getIcon(PackageManager p, ApplicationInfo i) {
		byte[] data = null;
		try {
			Drawable icon = p.getApplicationIcon(i);
	        Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);  
	        data = stream.toByteArray();  
	        return data;
		} catch (Exception e) {
			return data;
		}
	}

	public static String getpath(ApplicationInfo appinfo) {
		return appinfo.sourceDir;
	}

	public static long getcrc(ApplicationInfo app, String path)
			throws NoSuchAlgorithmException {
		return crccheck(app,path);
	}

	public static boolean isSystem(ApplicationInfo app) {
		return (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Returns the entry's CRC-32 from the jar, 1 when no entry has that name, and 0 when the APK
	 * cannot be opened or read.
	 */
	public static long crccheck(ApplicationInfo app, String path) {
		long crc = 1;
		JarFile jf = null;
		String jPath = app.sourceDir;
		try {
			jf = new JarFile(jPath);
			ZipEntry ze = jf.getEntry(path);
			if (ze != null) {
				crc = ze.getCrc();
			}
			jf.close();
		} catch (IOException e) {
			crc = 0;
		}
		return crc;
	}

	/**
	 * Returns the number of entries in the APK, or 1 if it cannot be opened.
	 */
	public static int gsizesize(ApplicationInfo app) {
		String jPath = app.sourceDir;
		JarFile r = null;

		try {
			r = new JarFile(jPath);
			int size = r.size();
			r.close();
			return size;
		} catch (IOException e) {
			return 1;
		}

	}

	/**
	 * Reads the named entry as a nested zip archive and returns null when the entry is missing or
	 * an IOException occurs.
	 */
	public static ZipInputStream get(ApplicationInfo app, String path) {
		JarFile jf = null;
		String jPath = app.sourceDir;
		ZipInputStream zstream = null;
		try {
			jf = new JarFile(jPath);
			ZipEntry ze = jf.getEntry(path);
			if (ze != null) {
				System.out.println("long " + ze.getCrc());
				InputStream stream;
				stream = jf.getInputStream(ze);
				// The jar stays open on success because the returned stream reads through it.
				zstream = new ZipInputStream(stream);

			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closing the jar would also close the returned entry stream
			if (jf != null && zstream == null)
				try {
					jf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return zstream;
	}
}
