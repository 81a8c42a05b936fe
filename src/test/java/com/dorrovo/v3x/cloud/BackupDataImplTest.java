/*
 * Checks BackupDataImpl's save round trip. Reading before any write gives null, a written save
 * lands in APP.SAV in the app's files directory, and writing null keeps the bytes already stored.
 */
package com.dorrovo.v3x.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupDataImplTest {

    @Test
    public void writesAndReadsAppSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackupDataImpl backup = new BackupDataImpl(context);
        byte[] save = "best=42".getBytes(StandardCharsets.UTF_8);
        assertNull(backup.read());

        backup.write(save);
        // Writing null after a save leaves the earlier bytes in place, as the next two checks
        // show.
        backup.write(null);

        assertArrayEquals(save, Files.readAllBytes(new File(context.getFilesDir(), "APP.SAV").toPath()));
        assertArrayEquals(save, backup.read());
    }
}
