/*
 * Drives PluginClass the way a host game would, on real archive files named in the comma-separated
 * "apk" system property. Optional properties choose the entry to inspect (default classes.dex), an
 * icon image and the permissions to mark as granted. Each archive is parsed, installed into the
 * shadow package manager and read back, and then every plugin query is printed for it. Finally it
 * saves a screenshot of the activity to target/screen.png.
 */
package com.example.unityplugin;

// The Unity game's part, with Robolectric as the device; not a test (see the README).

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.*;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageManager pm = activity.getPackageManager();
		System.out.println(PluginClass.GetTextFromPlugin(PluginClass.getinttttt(42)));
		String entry = System.getProperty("entry", "classes.dex"), icon = System.getProperty("icon");
		List<String> granted = Arrays.asList(System.getProperty("granted", "").split(","));
		for (String file : System.getProperty("apk").split(",")) {
			PackageInfo info = pm.getPackageArchiveInfo(file, PackageManager.GET_PERMISSIONS);
			info.applicationInfo.sourceDir = file;
			// An archive with no permissions gives a null array; an empty one keeps the flag array
			// and loops below working.
			if (info.requestedPermissions == null)
				info.requestedPermissions = new String[0];
			// A new int array is all zero, so every permission starts ungranted until the loop
			// marks those listed.
			info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
			for (int i = 0; i < info.requestedPermissionsFlags.length; i++)
				if (granted.contains(info.requestedPermissions[i]))
					info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
			shadowOf(pm).installPackage(info);
			if (icon != null)
				shadowOf(pm).setApplicationIcon(info.packageName, new BitmapDrawable(null, BitmapFactory.decodeFile(icon)));
			// Reading the app back from the package manager gives the info the plugin would see on
			// a device.
			ApplicationInfo app = pm.getApplicationInfo(info.packageName, 0);
			System.out.println(PluginClass.getpath(app) + ", system: " + PluginClass.isSystem(app) + ", "
					+ PluginClass.getsizecode(pm, app) + " MiB, " + PluginClass.gsizesize(app) + " entries, "
					+ entry + " CRC-32: " + Long.toHexString(PluginClass.getcrc(app, entry)));
			ZipInputStream inner = PluginClass.get(app, entry);
			// The loop stops at once when the entry is not a nested archive (null) or after its
			// last entry.
			for (ZipEntry e; inner != null && (e = inner.getNextEntry()) != null; )
				System.out.println("  " + e.getName());
			for (String permission : PluginClass.getPer(pm, app))
				System.out.println(permission + ": " + PluginClass.getPer(pm, app, permission));
			byte[] png = PluginClass.getIcon(pm, app);
			System.out.println(png == null ? "no icon" : "icon: " + png.length + " bytes");
		}
		byte[] screen = PluginClass.getScr(activity.getWindow().getDecorView());
		// The target directory must already exist, since Files.write does not create it.
		Files.write(Paths.get("target/screen.png"), screen);
		System.out.println("target/screen.png: " + screen.length + " bytes");
	}
}
