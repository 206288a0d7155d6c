package com.galdaro.visor.utils;

import com.pdftron.common.PDFNetException;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.PDFSecurityFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class with utilities related to zip files.
 */
public class ZipUtils {
    /**
     * Buffer size constants
     */
    static final int BUFFER_SIZE = 4096;

    /**
     * Given a compressed file, this function will extract the content of that zip in the same
     * folder, or in a folder named after the zip file. Webapp resources are extracted to the
     * app's files folder.
     *
     * @param zipFile zip file to extract
     * @param extractToDirectory whether to extract into a folder named after the zip file
     * @throws IOException some exception with the unzipping of the file
     */
    public static void unzip(String zipFile, boolean extractToDirectory) throws IOException {

        File fZipFile = new File(zipFile);
        ZipFile zip = new ZipFile(zipFile);
        try {
        PDFSecurity mSecurity = PDFSecurityFactory.createDefaultSecurity();

        String destinationPath = fZipFile.getAbsolutePath();
        if (extractToDirectory) {
            // The path must contain ".zip". The folder is named after everything before its first
            // occurrence, e.g. /sdcard/a.zip becomes /sdcard/a.
            destinationPath = destinationPath.substring(0, destinationPath.indexOf(".zip"));
            new File(destinationPath).mkdir();
        } else {
            // Strip the zip string so as to leave 'parentPath' = e.g  ['download/lastis.zip'] as 'download/'
            destinationPath = IOUtils.getParentFolderOfPath(destinationPath);
        }

        Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = zipFileEntries.nextElement();
            String currentEntryPath = entry.getName();
            // Entries with MACOSX or DS_Store anywhere in their path are skipped.
            if (ignoreFile(currentEntryPath)) {
                continue;
            }

            File destinationFile;
            String baseDir;
            // Webapp resources go under the app's files folder whatever extractToDirectory says.
            if (isWebappResource(currentEntryPath)) {
                String workingDir = VisorApp.getInstance().getFilesDir().toString() + "/";
                baseDir = workingDir;
                destinationFile = new File(workingDir, currentEntryPath);
            } else {
                baseDir = destinationPath;
                destinationFile = new File(destinationPath, currentEntryPath);
            }
            // Skip entries that would be written outside their destination folder
            if (!destinationFile.getCanonicalPath().startsWith(new File(baseDir).getCanonicalPath() + File.separator)) {
                continue;
            }
            // Only parents are made here, so a directory entry's own folder is not created.
            destinationFile.getParentFile().mkdirs();
            if (!entry.isDirectory()) {
                BufferedInputStream input = new BufferedInputStream(zip.getInputStream(entry));
                try {
                int currentByte;
                // establish buffer for writing file
                byte data[] = new byte[2048];

                FileOutputStream fos = new FileOutputStream(destinationFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
                try {

                // write the current file to disk
                while ((currentByte = input.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, currentByte);
                }
                dest.flush();
                } finally {
                IOUtils.silentClose(dest);
                IOUtils.silentClose(fos);
                }
                } finally {
                IOUtils.silentClose(input);
                }

                // Only entries with the extension "pdf" are locked. Locking runs after the streams
                // are closed, so the whole file is on disk.
                if (IOUtils.getExtension(currentEntryPath).compareTo("pdf") == 0) {
                    try {
                        // A lock failure is only logged, and extraction goes on with the next
                        // entry.
                        mSecurity.lock(destinationFile.getAbsolutePath());
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        } finally {
        zip.close();
        }
    }

    private static boolean ignoreFile(String filePath) {
        // matches() must cover the whole path, so the groups on each side let the markers appear
        // anywhere, e.g. __MACOSX/a.pdf.
        Pattern pattern = Pattern.compile("(.)*(MACOSX|DS_Store)(.)*");
        Matcher matcher = pattern.matcher(filePath);
        return matcher.matches();
    }

    private static boolean isWebappResource(String filePath) {
        // The path must start with webapp/ and one of these folder names, and anything may follow,
        // e.g. webapp/js/app.js.
        Pattern pattern = Pattern.compile("webapp/(css|images|js|templates|fonts).*");
        Matcher matcher = pattern.matcher(filePath);
        return matcher.matches();
    }
}
