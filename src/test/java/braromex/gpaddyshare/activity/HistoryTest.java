package braromex.gpaddyshare.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.TabsTest;
import braromex.gpaddyshare.main.ShareApplication;
import braromex.gpaddyshare.settings.WifiHotspot;
import braromex.gpaddyshare.standin.HotspotWifiManager;
import braromex.gpaddyshare.util.ByteUtils;
import braromex.gpaddyshare.util.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The other phone pushes a file to port 8558; it stops after {@code sent} bytes of the payload. */
    private void push(String name, int sent) throws Exception {
        // The source file is 3000 zero bytes and the payload is zero bytes too, so a full send of
        // 3000 matches the digest taken from this file.
        File source = new File(app.getCacheDir(), name);
        Files.write(source.toPath(), new byte[3000]);
        Socket connected = null;
        // Retries while nothing listens yet: up to 102 attempts 50 ms apart, about five seconds,
        // then the last ConnectException is thrown.
        for (int i = 0; connected == null; i++) try {
            connected = new Socket("127.0.0.1", 8558);
        } catch (ConnectException e) {
            if (i > 100) throw e;
            Thread.sleep(50);
        }
        try (Socket socket = connected) {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{16, 85});
            out.write(ByteUtils.sessionToBytes(1));
            // The header always announces 3000 bytes, so with sent = 1000 the receiver gets 2000
            // fewer than announced.
            out.write(ByteUtils.intToBytes(3000));
            out.write(ByteUtils.toFixedBytes(name, 64));
            out.write(ByteUtils.digestPath(source.getPath()));
            out.write(new byte[sent]);
            // Closing the output side lets the receiver reach end-of-stream after a short send;
            // readFully then blocks for the 8-byte reply, or throws EOFException if the socket
            // closes first.
            socket.shutdownOutput();
            new DataInputStream(socket.getInputStream()).readFully(new byte[8]);
        }
    }

    private List<FileItem> saved() {
        return StorageHelper.loadList(app, "list progress");
    }

    private void until(int records) throws Exception {
        // Polls for up to 300 × 20 ms, six seconds, then idles the main looper so posted UI work
        // runs before the exact count is checked; too many records fail as well.
        for (int i = 0; i < 300 && saved().size() < records; i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(records, saved().size());
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedAndFailedTransfersListNewestFirstOpenAndDelete() throws Exception {
        HotspotWifiManager wifi = HotspotWifiManager.create(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        // Both statics are cleared so the screen builds its hotspot and receiver afresh and does
        // not pick up objects left by another test.
        WifiHotspot.instance = null;
        ShareApplication.fileReceiver = null;
        TabsTest.phone(app);
        ActivityController<ActivitySend> send = Robolectric.buildActivity(ActivitySend.class,
                new Intent(app, ActivitySend.class).putExtra("status", 2)).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Waits up to five seconds of real time for the receiver to be set, then 300 ms more
        // before the first push.
        for (int i = 0; i < 100 && ShareApplication.fileReceiver == null; i++) Thread.sleep(50);
        Thread.sleep(300);
        try {
            push("song.mp3", 3000);
            until(1);
            // The pause gives the second transfer a later start time than the first, which the
            // newest-first order in history relies on.
            Thread.sleep(20);
            push("broken.pdf", 1000);
            until(2);
        } finally {
            // Tearing the screen down in finally stops it even when a push or a count fails.
            send.pause().stop().destroy();
        }
        // Records are saved in arrival order: status 1 for the whole file, 2 for the one cut off
        // at 1000 of 3000 bytes.
        assertEquals(1, saved().get(0).getStatus());
        assertEquals(2, saved().get(1).getStatus());

        shadowOf(send.get()).clickMenuItem(R.id.action_history);
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class,
                shadowOf(send.get()).getNextStartedActivity()).setup().get();
        ListView rows = history.findViewById(R.id.listview_receiver_file);
        assertEquals(2, rows.getCount());
        // History reverses the saved order, so the later broken.pdf is row 0.
        assertEquals("broken.pdf", ((FileItem) rows.getItemAtPosition(0)).getTitle());
        View failed = rows.getAdapter().getView(0, null, rows);
        assertEquals(history.getString(R.string.failure_status), ((TextView) failed.findViewById(R.id.file_status)).getText().toString());
        // A failed record cannot be opened and only shows a toast; the complete one at row 1
        // starts ACTION_VIEW on its stored 3000-byte file.
        rows.performItemClick(failed, 0, 0);
        assertEquals(history.getString(R.string.cannot_open_file), ShadowToast.getTextOfLatestToast());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/song.mp3"));
        assertTrue(new File(open.getData().getPath()).length() == 3000);

        // Long-pressing row 1, song.mp3, then choosing delete in the sheet and confirming removes
        // only that record, from the list and from storage.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        TabsTest.sheet(R.id.ic_delete);
        confirm();
        assertEquals(1, rows.getCount());
        assertEquals("broken.pdf", saved().get(0).getTitle());

        history.findViewById(R.id.button_delete_all).performClick();
        confirm();
        assertEquals(0, rows.getCount());
        assertEquals(0, saved().size());
    }

    @Test
    public void deletingOneOfTwoTransfersStartedInTheSameMillisecondKeepsTheOther() {
        // Both records get start time 1000, so time cannot tell them apart; whichever is shown at
        // row 0 must be the one left after row 1 is deleted.
        List<FileItem> records = new ArrayList<>();
        for (String name : new String[]{"a.pdf", "b.pdf"}) {
            FileItem record = new FileItem();
            record.setTitle(name);
            record.setPath(new File(app.getCacheDir(), name).getPath());
            record.setStartTime(1000);
            records.add(record);
        }
        StorageHelper.saveList(app, "list progress", records);
        ListView rows = Robolectric.buildActivity(ActivityHistory.class).setup().get().findViewById(R.id.listview_receiver_file);
        String kept = ((FileItem) rows.getItemAtPosition(0)).getTitle();
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        TabsTest.sheet(R.id.ic_delete);
        confirm();
        assertEquals(1, saved().size());
        assertEquals(kept, saved().get(0).getTitle());
    }
}
