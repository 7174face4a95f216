package com.braroza.component;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadedZipUnpacksWithItsFoldersOverOldFiles() throws Exception {
		File dir = tmp.newFolder("guide");
		Files.write(new File(dir, "index.html").toPath(), "old".getBytes("UTF-8"));
		File zip = new File(dir, "page.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("index.html"));
		out.write("new".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("img/a.png"));
		out.write(new byte[2048]);
		out.close();

		FileHandler.upZipFile(zip.getPath(), dir.getPath() + "/");

		assertEquals("new", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8"));
		assertEquals(2048, new File(dir, "img/a.png").length());
		assertEquals("2.0K", FileHandler.FormetFileSize(FileHandler.getFileSize(new File(dir, "img"))));
	}
}
