// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): a PDF file held in memory.
// Opening fails on a missing file or one that does not start with "%PDF-". Pages are read from
// the file's page tree (PageTreeReader). Locking is done for real: saving with a security handler
// writes "%PDF-1.4", a "%Locked " line with a random 12-byte IV, then the whole file sealed with
// AES-GCM under SHA-256 of the user password. Such a file opens again only after
// initStdSecurityHandler with the same password; initSecurityHandler tries the empty password.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.SecurityHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PDFDoc {

    private static final String HEADER = "%PDF-";
    private static final String LOCKED_HEADER = "%PDF-1.4\n";
    private static final String LOCK_MARK = "%Locked ";
    private static final int IV_LENGTH = 12;

    private byte[] mBytes;
    private boolean mLocked;
    private List<Page> mPages;
    private SecurityHandler mSecurityHandler;

    public PDFDoc(String path) throws PDFNetException {
        try (InputStream in = new FileInputStream(path)) {
            open(readAll(in));
        } catch (IOException e) {
            throw new PDFNetException("Cannot open " + path + ": " + e.getMessage());
        }
    }

    public PDFDoc(InputStream in) throws PDFNetException, IOException {
        open(readAll(in));
    }

    private void open(byte[] bytes) throws PDFNetException {
        if (!startsWith(bytes, 0, HEADER)) {
            throw new PDFNetException("Not a PDF file");
        }
        mBytes = bytes;
        mLocked = startsWith(bytes, lineEnd(bytes, 0), LOCK_MARK);
    }

    /** True when the document opens without a password. */
    public boolean initSecurityHandler() throws PDFNetException {
        return initStdSecurityHandler("");
    }

    /** True when the document is not locked, or the password unlocks it. */
    public synchronized boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (!mLocked) {
            return true;
        }
        int start = lineEnd(mBytes, 0) + LOCK_MARK.length();
        int sealed = start + IV_LENGTH + 1;
        byte[] iv = new byte[IV_LENGTH];
        try {
            System.arraycopy(mBytes, start, iv, 0, IV_LENGTH);
            mBytes = cipher(Cipher.DECRYPT_MODE, password, iv).doFinal(mBytes, sealed, mBytes.length - sealed);
        } catch (AEADBadTagException e) {
            return false;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new PDFNetException("Damaged locked file: " + e);
        }
        mLocked = false;
        // Saving again keeps the lock, as with any encrypted PDF.
        mSecurityHandler = new SecurityHandler();
        mSecurityHandler.changeUserPassword(password);
        return true;
    }

    public synchronized void setSecurityHandler(SecurityHandler securityHandler) {
        mSecurityHandler = securityHandler;
    }

    /** Writes the file, locked with the security handler's user password when one is set. */
    public synchronized void save(String path, long flags, Object progress) throws PDFNetException {
        byte[] bytes = mBytes;
        if (mSecurityHandler != null) {
            if (mLocked) {
                throw new PDFNetException("The document is locked");
            }
            bytes = lock(mBytes, mSecurityHandler.getUserPassword());
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new PDFNetException("Cannot write " + path + ": " + e.getMessage());
        }
    }

    /** Nothing to release: memory is left to the garbage collector. */
    public void close() throws PDFNetException {
    }

    /** Page number counts from 1. Each call returns the same page object. */
    public synchronized Page getPage(int number) throws PDFNetException {
        if (mLocked) {
            throw new PDFNetException("The document is locked");
        }
        if (mPages == null) {
            mPages = PageTreeReader.read(mBytes);
        }
        if (number < 1 || number > mPages.size()) {
            throw new PDFNetException("No page " + number);
        }
        return mPages.get(number - 1);
    }

    private static byte[] lock(byte[] plain, String password) throws PDFNetException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write((LOCKED_HEADER + LOCK_MARK).getBytes(StandardCharsets.ISO_8859_1));
            out.write(iv);
            out.write('\n');
            out.write(cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(plain));
        } catch (GeneralSecurityException | IOException e) {
            throw new PDFNetException("Cannot lock: " + e);
        }
        return out.toByteArray();
    }

    private static Cipher cipher(int mode, String password, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** Reads with read(byte[]), which stream subclasses that decode their bytes override. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static boolean startsWith(byte[] bytes, int offset, String prefix) {
        if (offset + prefix.length() > bytes.length) {
            return false;
        }
        for (int i = 0; i < prefix.length(); i++) {
            if (bytes[offset + i] != prefix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** The index just after the first '\n' at or after offset, or the length. */
    private static int lineEnd(byte[] bytes, int offset) {
        int end = offset;
        while (end < bytes.length && bytes[end] != '\n') {
            end++;
        }
        return Math.min(end + 1, bytes.length);
    }
}
