/*
 * Checks each static PluginClass method against a Robolectric activity's package manager, with
 * temporary files standing in for an app's installed archive. The helpers build small zip archives
 * in memory and point the shared ApplicationInfo's sourceDir at them, so the archive-reading
 * methods read those bytes. Permissions and icons are set through the shadow package manager
 * before each call that needs them.
 */
package com.example.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.*;
import android.view.View;
import java.io.*;
import java.nio.file.Files;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginClassTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final PackageManager pm = activity.getPackageManager();
	private final ApplicationInfo app = new ApplicationInfo();

	/**
	 * Each entry holds its own name's bytes, except "inner.zip", which holds a nested archive with
	 * one entry "x" so the test can open a zip inside the zip.
	 */
	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.equals("inner.zip") ? zip("x") : name.getBytes());
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Must run before any archive-reading call, since those calls find the file only through the
	 * sourceDir set here.
	 */
	private void apk(byte[] data) throws IOException {
		File file = File.createTempFile("app", ".apk");
		file.deleteOnExit();
		Files.write(file.toPath(), data);
		app.sourceDir = file.getPath();
	}

	@Test
	public void testCalls() {
		assertEquals("Number issssssss:7", PluginClass.GetTextFromPlugin(7));
		assertEquals(3, PluginClass.getinttttt(3));
	}

	@Test
	public void pathAndWholeMebibytes() throws IOException {
		// 5,500,000 bytes is about 5.25 MiB, so the expected 5 shows the size is reported in whole
		// mebibytes, rounded down.
		apk(new byte[5500000]);
		assertEquals(app.sourceDir, PluginClass.getpath(app));
		assertEquals(5, PluginClass.getsizecode(pm, app));
	}

	@Test
	public void entries() throws Exception {
		apk(zip("a.txt", "inner.zip"));
		assertEquals(0xc1ebf7baL, PluginClass.crccheck(app, "a.txt"));
		assertEquals(0xc1ebf7baL, PluginClass.getcrc(app, "a.txt"));
		// A missing entry is expected to give 1, while an unreadable archive gives 0, so the two
		// cases stay apart from a real CRC.
		assertEquals(1, PluginClass.crccheck(app, "absent"));
		assertEquals(2, PluginClass.gsizesize(app));
		assertEquals("x", PluginClass.get(app, "inner.zip").getNextEntry().getName());
		assertNull(PluginClass.get(app, "absent"));
		apk("not a zip".getBytes());
		assertEquals(0, PluginClass.crccheck(app, "a.txt"));
		assertEquals(1, PluginClass.gsizesize(app));
	}

	@Test
	public void permissions() throws Exception {
		PackageInfo info = new PackageInfo();
		// The chained assignment gives the installed package and the queried app the same name, so
		// the lookup finds the permissions set below.
		info.packageName = app.packageName = "other.app";
		info.applicationInfo = app;
		info.requestedPermissions = new String[] {"p.GRANTED", "p.DENIED"};
		// Flags run parallel to the permission names, so the second permission gets no grant bit.
		info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, 0};
		shadowOf(pm).installPackage(info);
		assertArrayEquals(info.requestedPermissions, PluginClass.getPer(pm, app));
		// The expected results match PackageManager's granted (0) and denied (-1) values.
		assertEquals(0, PluginClass.getPer(pm, app, "p.GRANTED"));
		assertEquals(-1, PluginClass.getPer(pm, app, "p.DENIED"));
	}

	@Test
	public void systemFlagAndIcon() {
		app.packageName = activity.getPackageName();
		assertFalse(PluginClass.isSystem(app));
		app.flags = ApplicationInfo.FLAG_SYSTEM;
		assertTrue(PluginClass.isSystem(app));
		Bitmap icon = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		shadowOf(pm).setApplicationIcon(app.packageName, new BitmapDrawable(null, icon));
		byte[] png = PluginClass.getIcon(pm, app);
		assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// A plain colour drawable has no bitmap behind it, so no PNG is expected.
		shadowOf(pm).setApplicationIcon(app.packageName, new ColorDrawable(0));
		assertNull(PluginClass.getIcon(pm, app));
	}

	@Test
	public void screenshot() {
		View view = activity.getWindow().getDecorView();
		byte[] png = PluginClass.getScr(view);
		assertEquals(view.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// A fresh view has never been laid out and has zero size, so no screenshot is expected.
		assertNull(PluginClass.getScr(new View(activity)));
	}
}
