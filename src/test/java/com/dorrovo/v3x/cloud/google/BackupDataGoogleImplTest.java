/*
 * Tests the game save path through AppActivity's static calls. A save goes to GAME.SAV in the
 * files directory and to a game-service snapshot of the same name. A load returns local bytes, or
 * else fetches the snapshot and raises an update flag that is read once. Other tests cover the
 * saved-games screen (request 9009), which can pick an existing snapshot or start a new,
 * separately named one, and the manifest's backup agent, which backs up GAME.SAV. Sign-in reuses
 * GooglePlayGamesImplTest.signIn, and each test starts signed out.
 */
package com.dorrovo.v3x.cloud.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.game.GameAPI;
import com.dorrovo.v3x.game.google.GooglePlayGamesImplTest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import client.GameService;
import games.Games;
import games.SnapshotsClient;
import snapshot.SnapshotMetadataChange;

@RunWith(RobolectricTestRunner.class)
public class BackupDataGoogleImplTest {

    /**
     * The two saves differ, so a load shows whether the bytes came from the local file or from the
     * snapshot.
     */
    private static final byte[] SAVE = "level=7;coins=120".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CLOUD = "level=9;coins=300".getBytes(StandardCharsets.UTF_8);

    @Before
    public void signedOut() {
        // The service and the sign-in flag are static, so each test clears both before it starts.
        GameService.get().signOut();
        GameAPI.mWasSigned = false;
    }

    private static SnapshotsClient snapshots(Activity activity) {
        // Every call builds a snapshots client for whichever account signed in last.
        return Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
    }

    /** Another device of the same player saves CLOUD to the snapshot GAME.SAV. */
    private static void savedOnAnotherDevice(Activity activity) {
        // Only the snapshot is written here. The local GAME.SAV is untouched, which is what the
        // later loads depend on.
        Snapshot snapshot = snapshots(activity).open("GAME.SAV", true, 3).getResult().getData();
        snapshot.getSnapshotContents().writeBytes(CLOUD);
        snapshots(activity).commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setDescription("tablet").build());
    }

    /** The engine opens the saved-games screen (9009); returns the screen's request. */
    private static IntentForResult savedGamesScreen(Activity activity) {
        // The returned 1 shows the request was taken. The screen itself is started from work
        // posted to the main looper.
        assertEquals(1, AppActivity.nativeShowSavedContent("Saved games", 1, 0, 5));
        ShadowLooper.idleMainLooper();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9009, screen.requestCode);
        return screen;
    }

    @Test
    public void saveWritesLocalFileAndSnapshotAndLoadGivesItBack() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        GooglePlayGamesImplTest.signIn(activity, "hal@example.com");

        // The second argument comes back as 90000 played time, so 90 is multiplied by 1000 on the
        // way into the snapshot metadata.
        AppActivity.nativeSetContentMetaData("Chapter 2", 90);
        AppActivity.nativeSaveContent(SAVE);
        // Runs the posted snapshot commit before the checks.
        ShadowLooper.idleMainLooper();

        assertArrayEquals(SAVE, Files.readAllBytes(new File(activity.getFilesDir(), "GAME.SAV").toPath()));
        assertArrayEquals(SAVE, AppActivity.nativeLoadContent());
        Snapshot snapshot = snapshots(activity).open("GAME.SAV", false, 3).getResult().getData();
        assertArrayEquals(SAVE, snapshot.getSnapshotContents().readFully());
        assertEquals("Chapter 2", snapshot.getMetadata().getDescription());
        assertEquals(90000, snapshot.getMetadata().getPlayedTime());
    }

    @Test
    public void snapshotPickedInTheSavedGamesScreenIsReadBack() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        GooglePlayGamesImplTest.signIn(activity, "ivy@example.com");
        savedOnAnotherDevice(activity);

        IntentForResult screen = savedGamesScreen(activity);
        // Hands back the first listed snapshot under the metadata key, the way the picker screen
        // answers.
        SnapshotMetadata chosen = screen.intent.<SnapshotMetadata>getParcelableArrayListExtra("snapshots").get(0);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", chosen));
        ShadowLooper.idleMainLooper();

        // No local save here: the bytes loaded from the picked snapshot come back.
        assertArrayEquals(CLOUD, AppActivity.nativeLoadContent());
    }

    @Test
    public void newSaveFromTheSavedGamesScreenGetsItsOwnName() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        GooglePlayGamesImplTest.signIn(activity, "kim@example.com");

        IntentForResult screen = savedGamesScreen(activity);
        // The SNAPSHOT_NEW answer makes the next save use a fresh "SAVE-…" name instead of
        // GAME.SAV.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true));
        AppActivity.nativeSaveContent(SAVE);
        ShadowLooper.idleMainLooper();

        String[] files = activity.getFilesDir().list((dir, name) -> name.startsWith("SAVE-") && name.endsWith(".SAV"));
        assertEquals(1, files.length);
        assertFalse(new File(activity.getFilesDir(), "GAME.SAV").exists());
        // The snapshot carries the same name as the new local file.
        assertArrayEquals(SAVE, snapshots(activity).open(files[0], false, 3).getResult().getData().getSnapshotContents().readFully());
    }

    @Test
    public void didContentUpdatedIsReadAndCleared() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        GooglePlayGamesImplTest.signIn(activity, "jo@example.com");
        savedOnAnotherDevice(activity);

        // No local save: the snapshot load only starts here.
        assertNull(AppActivity.nativeLoadContent());
        // The flag stays 0 until the looper runs the fetch's completion.
        assertEquals(0, AppActivity.nativeDidContentUpdated());
        ShadowLooper.idleMainLooper();

        assertEquals(1, AppActivity.nativeDidContentUpdated());
        // Reading the flag clears it, so a second read gives 0.
        assertEquals(0, AppActivity.nativeDidContentUpdated());
        // The fetched bytes are then what a load returns.
        assertArrayEquals(CLOUD, AppActivity.nativeLoadContent());
    }

    @Test
    public void backupAgentBacksUpGameSave() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // No sign-in is needed: a save alone marks backup data as changed on the BackupManager
        // held by mBackupAPI.
        AppActivity.nativeSaveContent(SAVE);
        assertTrue(shadowOf(((BackupDataGoogleImpl) activity.mBackupAPI).mBackupManager).isDataChanged());

        // The manifest's backup agent, as the backup service creates and runs it.
        Class<?> agentClass = Class.forName(activity.getApplicationInfo().backupAgentName);
        // The agent class named in the manifest is built the way the backup service builds it.
        BackupAgentHelper agent = Robolectric.buildBackupAgent(agentClass.asSubclass(BackupAgentHelper.class)).create().get();
        File state = new File(activity.getCacheDir(), "backup.state");
        agent.onBackup(null, BackupDataOutputFactory.newInstance(),
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));

        // The helper map is private to the framework's dispatcher, so it is read by reflection
        // under the key the agent registered.
        Map<?, ?> helpers = (Map<?, ?>) field(agent.getDispatcher(), "mHelpers");
        FileBackupHelper helper = (FileBackupHelper) helpers.get("GAMESAVE");
        // The helper backs up exactly one file, GAME.SAV.
        assertArrayEquals(new String[]{"GAME.SAV"}, (String[]) field(helper, "mFiles"));
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
