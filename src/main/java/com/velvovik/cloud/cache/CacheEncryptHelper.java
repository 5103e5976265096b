/*
 * Encrypts and decrypts cached file copies with AES in CTR mode, using a key kept per account.
 * getKey loads a random key stored as Base64 text in private preferences, or creates it on first
 * use. getSecretKey hashes that key with SHA-256 and keeps 16 bytes for AES-128. encrypt writes a
 * copy with a fresh random IV saved under the target's absolute path, decrypt reads that IV back,
 * and isEncryptedFile treats a stored IV as the marker. resetKey has to be called when the account
 * changes, or the previous account's key stays cached.
 */
package com.velvovik.cloud.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts cached copies of files with AES (CTR) under a random key kept per account. An
 * encrypted copy is as long as the file, as YKUtil's cache checks expect; its IV is kept in the
 * preferences under the copy's path, which also marks the copy as encrypted. The key's text form
 * also seeds the chat database password.
 */
public class CacheEncryptHelper {

    private static final String LOG_TAG = CacheEncryptHelper.class.getSimpleName();
    private static final String PREFERENCE_NAME = "yk_cache_encrypt";
    private static final String KEY_PREFIX = "key_";
    private static final String IV_PREFIX = "iv_";
    private static final int IV_LENGTH = 16;
    private static final int BUFFER_SIZE = 8192;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CacheEncryptHelper instance;
    /**
     * Holds the current account's key in ASCII form. It is null until the first getKey call after
     * start or after resetKey.
     */
    private byte[] mKey;

    private CacheEncryptHelper() {
    }

    public static CacheEncryptHelper getInstance() {
        if (instance == null) {
            synchronized (CacheEncryptHelper.class) {
                if (instance == null) {
                    instance = new CacheEncryptHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The signed-in account's key as ASCII bytes, created and stored on first use.
     */
    public synchronized byte[] getKey() {
        if (mKey == null) {
            Context context = CustomApplication.getInstance();
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Each account id gets its own preference entry, so every account keeps its own key
            // across resets.
            String name = KEY_PREFIX + YKConfig.getAccountId(context);
            String key = preferences.getString(name, null);
            if (key == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                // 32 random bytes encode to 44 Base64 characters with NO_WRAP. Those characters,
                // not the raw bytes, become the key material.
                key = Base64.encodeToString(random, Base64.NO_WRAP);
                preferences.edit().putString(name, key).apply();
            }
            mKey = key.getBytes(Charset.forName("US-ASCII"));
        }
        return mKey;
    }

    /**
     * Forgets the key in memory, so the next account loads its own.
     */
    public synchronized void resetKey() {
        mKey = null;
    }

    private SecretKeySpec getSecretKey() throws GeneralSecurityException {
        // The 44-byte ASCII key hashes to 32 bytes, and the first 16 of them form a 128-bit AES
        // key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(getKey());
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static SharedPreferences getPreferences() {
        return CustomApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEncryptedFile(String path) {
        File file = new File(path);
        // A path counts as encrypted only if the file exists and an IV is stored under its
        // absolute path, so a deleted file or a plain copy reads false.
        return file.isFile() && getPreferences().contains(IV_PREFIX + file.getAbsolutePath());
    }

    /**
     * Writes an encrypted copy of source to target. If encryption is not possible the plain
     * bytes are copied instead, which readers tell apart by isEncryptedFile.
     */
    public void encrypt(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // Every copy gets a new IV, because reusing an IV with the same key in CTR mode would
            // repeat the keystream.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new IvParameterSpec(iv));

            in = new BufferedInputStream(new FileInputStream(source));
            OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(target));
            // The IV is stored before any byte is written, so the target is marked encrypted while
            // it is still being filled. The IOException path below removes the mark again.
            getPreferences().edit().putString(IV_PREFIX + target.getAbsolutePath(), Base64.encodeToString(iv, Base64.NO_WRAP)).apply();
            out = new CipherOutputStream(fileOut, cipher);
            copy(in, out);
        } catch (GeneralSecurityException e) {
            DebugFlag.logException(LOG_TAG, "encrypt:" + e.getMessage());
            closeQuietly(in);
            in = null;
            getPreferences().edit().remove(IV_PREFIX + target.getAbsolutePath()).apply();
            copyPlain(source, target);
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "encrypt:" + e.getMessage());
            closeQuietly(out);
            out = null;
            getPreferences().edit().remove(IV_PREFIX + target.getAbsolutePath()).apply();
            target.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes the plain content of an encrypted source to target.
     */
    public void decrypt(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            String iv = getPreferences().getString(IV_PREFIX + source.getAbsolutePath(), null);
            // Without a stored IV the source is not an encrypted copy and decrypting it would
            // yield garbage, so callers get an IOException instead.
            if (iv == null) {
                throw new IOException("not an encrypted cache file");
            }
            InputStream fileIn = new BufferedInputStream(new FileInputStream(source));
            in = fileIn;
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            in = new CipherInputStream(fileIn, cipher);
            out = new BufferedOutputStream(new FileOutputStream(target));
            copy(in, out);
        } catch (GeneralSecurityException e) {
            // Key and cipher errors reach callers as IOException, the only checked type decrypt
            // declares.
            throw new IOException(e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copyPlain(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(target));
            copy(in, out);
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "copy:" + e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Copies in 8 KiB chunks until the end of the stream and leaves closing to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
