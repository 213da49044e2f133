/*
 * Checks the Log utility's encrypted log files and its upload of them, with TestBackend keeping
 * each upload as a numbered zip and a text file of the fields sent. setUp writes one line and
 * waits until the current log file has content, so every test starts with that file in the log
 * folder of the external cache. decryptedLines reads the file format back with AESUtils' key and
 * IV: one Base64 line per entry, each encrypted with AES/CBC/PKCS5 on its own. Tests plant older
 * files with olderLog and then check which names reach the zip, the lastUploadFileName marker in
 * the emotion_plus preferences, and the order of the listener's events.
 */
package ink.ei.emotionplus.util;

import static ink.ei.emotionplus.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import ink.ei.emotionplus.MainApp;
import ink.ei.emotionplus.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Rule
    public final TestBackend backend = new TestBackend();
    private File logDir;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        logDir = new File(MainApp.getContext().getExternalCacheDir(), "log");
        prefs = MainApp.getContext().getSharedPreferences("emotion_plus", Context.MODE_PRIVATE);
        Log.d("LogTest", "first line");
        // Writing is not immediate, so the test waits until the file has content before any test
        // reads it.
        await(() -> new File(logDir, Log.getCurrentLogFileName()).length() > 0);
    }


    private static List<String> decryptedLines(File file) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Uses the key and IV constants that AESUtils exposes, taken as UTF-8 bytes.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AESUtils.IV.getBytes(StandardCharsets.UTF_8)));
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath())) {
                // Each line is decrypted on its own because it holds one whole encrypted entry; a
                // line that is not valid Base64 or ciphertext fails the test through the
                // AssertionError below.
                lines.add(new String(cipher.doFinal(Base64.getDecoder().decode(line)), StandardCharsets.UTF_8));
            }
            return lines;
        } catch (Exception e) {
            // Turns any read or decryption failure into a test failure.
            throw new AssertionError(e);
        }
    }

    private List<String> uploadedEntries(int upload) throws Exception {
        List<String> names = new ArrayList<>();
        // The backend keeps upload number n as n.zip; the names of its entries are the names of
        // the log files that were zipped.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(backend.uploads.resolve(upload + ".zip")))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private void olderLog(String name) throws Exception {
        // Plants a log file holding one encrypted line, its own name, in the one-line-per-entry
        // format that decryptedLines reads.
        Files.writeString(new File(logDir, name).toPath(), AESUtils.encrypt(name) + "\n");
    }

    @Test
    public void linesLandEncryptedInTheLogFolder() throws Exception {
        File file = new File(logDir, Log.getCurrentLogFileName());
        Log.i("LogTest", "second line");
        await(() -> decryptedLines(file).stream().anyMatch(line -> line.endsWith(" | LogTest: second line")));
        assertFalse(Files.readString(file.toPath()).contains("second line"));
    }

    @Test
    public void uploadWithoutAListenerSendsOlderFilesOnceAndMovesTheMarker() throws Exception {
        olderLog("00-01-01-00-00-01.log");
        olderLog("00-01-01-00-00-02.log");
        Log.uploadLog();
        // The marker moves to the file that was sent, so waiting on it shows the upload has
        // finished.
        await(() -> "00-01-01-00-00-02.log".equals(prefs.getString("lastUploadFileName", null)));
        // Of the two planted files only the newer one is sent, and the current log file is not
        // included.
        assertEquals(List.of("00-01-01-00-00-02.log"), uploadedEntries(1));
        // The fields arrive as name=value lines: encrypt=1, an empty audio part and the device
        // model.
        String fields = Files.readString(backend.uploads.resolve("1.txt"));
        assertTrue(fields.contains("encrypt=1\n"));
        assertTrue(fields.contains("audio=0 bytes\n"));
        assertTrue(fields.contains("设备型号"));
        // The empty audio part comes from an empty.wav that the upload leaves in the external
        // cache.
        assertTrue(new File(MainApp.getContext().getExternalCacheDir(), "empty.wav").exists());

        Log.uploadLog();
        // With nothing newer than the marker, the second call sends nothing, so no second zip
        // appears.
        assertFalse(Files.exists(backend.uploads.resolve("2.zip")));
    }

    @Test
    public void uploadWithAListenerAddsTheCurrentFileAndReportsInOrder() throws Exception {
        olderLog("00-01-01-00-00-01.log");
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        Log.uploadLog(new Log.UploadListener() {
            public void onStartZip() { events.add("startZip"); }
            public void onZipProgress(int progress) { events.add("zip " + progress); }
            public void onZipCompleted() { events.add("zipCompleted"); }
            public void onStartUpload() { events.add("startUpload"); }
            public void onUploadProgress(int progress) {
                if (progress == 100) events.add("uploaded 100");
            }
            public void onUploadCompleted() { events.add("completed"); }
            public void onUploadError() { events.add("error"); }
        });
        await(() -> events.contains("completed") || events.contains("error"));
        // With one older file plus the current log, zip progress goes to 50 and then 100, one step
        // per file; only the final upload progress is recorded, so the expected list does not
        // depend on how many steps the upload reports.
        assertEquals(List.of("startZip", "zip 50", "zip 100", "zipCompleted", "startUpload", "uploaded 100", "completed"), events);
        // With a listener the current log file is zipped too, after the older file.
        assertEquals(List.of("00-01-01-00-00-01.log", Log.getCurrentLogFileName()), uploadedEntries(1));
        // This path leaves the marker unset.
        assertNull(prefs.getString("lastUploadFileName", null));
    }

    @Test
    public void aFailedUploadIsReportedToTheListener() throws Exception {
        olderLog("00-01-01-00-00-01.log");
        // Stopping the server makes the upload fail, so the listener should get error and never
        // completed.
        backend.server.stop();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        Log.uploadLog(new Log.UploadListener() {
            public void onStartZip() { }
            public void onZipProgress(int progress) { }
            public void onZipCompleted() { }
            public void onStartUpload() { }
            public void onUploadProgress(int progress) { }
            public void onUploadCompleted() { events.add("completed"); }
            public void onUploadError() { events.add("error"); }
        });
        await(() -> !events.isEmpty());
        assertEquals(List.of("error"), events);
    }
}
