/*
 * Two independent static operations that share one 4 KB copy loop. zipFiles walks a directory
 * depth-first and writes each regular file as an entry named by its path below srcDir. upZipFile
 * reads entries back and writes them under a target path. Both close their outer stream in
 * finally, so a failing file still leaves the archive stream closed.
 */
package com.lz.magazine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 杂志网页文件夹打包成zip，资源zip包解压。
 */
public class ZipUtil {

	/**
	 * 将srcDir下的文件打成zipFile（zip包本身和其它zip包不打进去）；withFolders为true时子文件夹也打进去。
	 */
	public static void zipFiles(File srcDir, File zipFile, boolean withFolders) throws IOException {
		// The zip file may sit inside srcDir itself; the .zip filter in addFiles keeps it out of
		// its own archive.
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			addFiles(zos, srcDir, "", withFolders);
		} finally {
			zos.close();
		}
	}

	private static void addFiles(ZipOutputStream zos, File dir, String prefix, boolean withFolders) throws IOException {
		// listFiles gives null for a path that is not a readable directory; then nothing is added
		// and no error is raised.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				// The prefix grows by one folder name and '/' per level, so srcDir/css/a.css
				// becomes the entry css/a.css.
				if (withFolders)
					addFiles(zos, file, prefix + file.getName() + "/", withFolders);
			} else if (!file.getName().endsWith(".zip")) {
				zos.putNextEntry(new ZipEntry(prefix + file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, zos);
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		}
	}

	/**
	 * 解压zip到targetDir（以"/"结尾），跳过指向目录外的条目。
	 */
	public static void upZipFile(File zip, String targetDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// A name holding ".." anywhere is skipped whole, so an entry like ../x never
				// writes outside targetDir; a plain name like a..b is dropped too.
				if (entry.getName().contains(".."))
					continue;
				// Plain string joining: without a trailing slash, targetDir "out" and entry
				// "a.txt" give outa.txt.
				File entryFile = new File(targetDir + entry.getName());
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				entryFile.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(entryFile));
				try {
					// copy stops at the end of the current entry, where ZipInputStream returns -1;
					// the zip stream stays open for the next entry.
					copy(zis, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
