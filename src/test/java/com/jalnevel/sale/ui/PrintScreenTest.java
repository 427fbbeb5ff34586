/*
 * Robolectric tests that drive the printing screens end to end: the setting screen chooses a
 * printer connection, a simulated paired Bluetooth device is found and connected on the connect
 * screen, and bill receipts and goods labels are then printed while the bytes sent to the printer
 * are captured and inspected. Before each test the print settings are saved with Bluetooth chosen,
 * and a battery broadcast is made sticky. Bluetooth output is copied by a background thread into a
 * shared buffer, which test code polls until the receipt's closing cut command or the success
 * toast appears. The network case instead accepts one loopback connection on a local port.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bluetooth.BluetoothPrinter;
import com.jalnevel.sale.fragment.PurchaseBillsFragment;
import com.jalnevel.tianmei.R;
import com.syrovia.packet.Packet;
import com.syrovia.printer.IDzPrinter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;

/** Printing: finding a Bluetooth printer, bill receipts, goods labels on the label printer, and no printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintScreenTest {
    /**
     * Every test runs under the session rule from TestSession.erpSession(), so the screens opened
     * below work inside that session.
     */
    @Rule
    public final TestRule session = TestSession.erpSession();

    /**
     * Address given to the simulated printer; the connect test expects this same value to be saved
     * under BLUEADDRESS once it has connected.
     */
    private static final String MAC = "DC:0D:30:12:34:56";

    /** PrintSettingActivity: a 58 mm receipt printer (its default), labels on Bluetooth, on the connection chosen. */
    private static PrintSettingActivity printSetting() {
        PrintSettingActivity setting = TestSession.open(PrintSettingActivity.class, null);
        // The click happens before the caller reads or submits the screen, so whatever it changes
        // is part of what onSubmit saves.
        setting.findViewById(R.id.tb_blue_print).performClick();
        return setting;
    }

    @Before
    public void login() throws Exception {
        // Submitting with a null view is enough to persist the settings. The network test opens a
        // second setting screen and submits again, which replaces what is saved here.
        printSetting().onSubmit(null);
        // the terminal's battery, which the print screens check
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    /** A paired label/receipt printer on the Bluetooth adapter, named as the printer library expects. */
    static BluetoothDevice pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled so that any code asking the adapter whether Bluetooth is on gets true.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("DP-12300000");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set holds only this device, which is why the printer lists in the tests are
        // expected to have exactly one entry.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        return printer;
    }

    /** Reads what is written to the printer's socket while the job writes it (the pipe holds 1,024 bytes). */
    static ByteArrayOutputStream drain(final InputStream in) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread t = new Thread(() -> {
            byte[] b = new byte[1024];
            while (true) {
                try {
                    // read blocks until bytes arrive. A return of -1 means the stream was closed
                    // and ends the thread.
                    int n = in.read(b);
                    if (n < 0) return;
                    // Appends happen under the buffer's lock, so bytes() never copies a
                    // half-written chunk.
                    synchronized (out) {
                        out.write(b, 0, n);
                    }
                } catch (IOException e) { // no job writing at the moment
                    try {
                        // Waits 20 ms before retrying so a failing read does not spin. An
                        // interrupt ends the thread.
                        Thread.sleep(20);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        });
        // A daemon thread, so its endless loop never keeps the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
        return out;
    }

    /**
     * Snapshot of the captured bytes, taken under the same lock drain writes with. Polling code
     * calls it repeatedly, and each call returns a new copy.
     */
    static byte[] bytes(ByteArrayOutputStream out) {
        synchronized (out) {
            return out.toByteArray();
        }
    }

    /**
     * True when the last four bytes are a line feed (10) followed by the ESC/POS cut command GS
     * 'V' 0 (0x1d 0x56 0x00). Arrays shorter than four bytes give false. The tests use it to tell
     * that a receipt has been written in full.
     */
    static boolean endsWithCut(byte[] b) {
        int n = b.length;
        return n >= 4 && b[n - 4] == 10 && b[n - 3] == 0x1d && b[n - 2] == 0x56 && b[n - 1] == 0;
    }

    /** The bill PO20240501001 of the ERP, opened from the bills screen, with one copy to print. */
    static BillsDetailActivity billToPrint() throws Exception {
        BillsDetailActivity detail = BillsScreenTest.openBill("PO20240501001", 3);
        // The copy count is a field of the detail screen's purchase page fragment, so it is looked
        // up in that fragment's view.
        PurchaseBillsFragment page = TestSession.page(detail, PurchaseBillsFragment.class);
        ((EditText) page.getView().findViewById(R.id.et_count)).setText("1");
        return detail;
    }

    /** PrintConnectActivity (its location permission granted) searching: the adapter finds the paired printer. */
    static PrintConnectActivity searchPrinters() {
        BluetoothDevice printer = pairPrinter();
        // Granted before the screen opens so that any permission check it makes on start passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrintConnectActivity screen = TestSession.open(PrintConnectActivity.class, null);
        // Starts a search, then delivers the ACTION_FOUND broadcast a real adapter would send.
        // Idling the main looper lets the receiver run before the screen is returned.
        screen.findViewById(R.id.searchDevices).performClick();
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void printConnectListsAPairedPrinterAndConnectsToIt() throws Exception {
        PrintConnectActivity screen = searchPrinters();
        ListView found = (ListView) screen.findViewById(R.id.bondDevices);
        // Exactly one entry, since only one device is bonded.
        assertEquals(1, found.getAdapter().getCount());
        TextView name = (TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.device_name);
        assertEquals("DP-12300000", name.getText().toString());
        // Clicking the entry starts the connection. The screen finishes once connected, and the
        // wait below relies on that.
        found.performItemClick(null, 0, 0);

        TestSession.waitFor(screen::isFinishing);
        assertEquals("连接成功！", ShadowToast.getTextOfLatestToast());
        BluetoothPrinter session = BaseApplication.getInstance().getBluetoothPrinter();
        // connected is a private field of the application's printer session, so it is read by
        // reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(session, "connected"));
        assertEquals(MAC, BaseApplication.getInstance().getSettings().getString("BLUEADDRESS"));
    }

    @Test
    public void billReceiptReachesTheBluetoothPrinterWithItsLines() throws Exception {
        PrintConnectActivity connect = searchPrinters();
        ((ListView) connect.findViewById(R.id.bondDevices)).performItemClick(null, 0, 0);
        TestSession.waitFor(connect::isFinishing);
        BluetoothPrinter session = BaseApplication.getInstance().getBluetoothPrinter();
        // Draining starts before printing and reads the sink of the same socket that the
        // application's BluetoothPrinter keeps in its private socket field.
        ByteArrayOutputStream printed = drain(shadowOf((BluetoothSocket) ReflectionHelpers.getField(session, "socket")).getOutputStreamSink());
        BillsDetailActivity detail = billToPrint();

        // The submit button sits in the action bar's custom view, not in the content layout.
        detail.getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();

        // The cut command marks the end of the receipt, so the bytes are decoded only after it has
        // arrived.
        TestSession.waitFor(() -> endsWithCut(bytes(printed)));
        // Receipt text is decoded as GBK, which makes the Chinese goods names comparable as
        // strings.
        String receipt = new String(bytes(printed), "gbk");
        assertTrue(receipt, receipt.contains("PO20240501001"));
        assertTrue(receipt, receipt.contains("可口可乐330ml") && receipt.contains("雪碧330ml") && receipt.contains("农夫山泉550ml"));
    }

    @Test
    public void billReceiptGoesToTheNetworkPrinterWhenSetTo() throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback with a backlog of 1
        // accepts a single local connection. The chosen port is typed into the setting screen
        // below.
        try (ServerSocket printerPort = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            PrintSettingActivity setting = printSetting();
            ((RadioButton) setting.findViewById(R.id.rb_wifi)).setChecked(true);
            ((EditText) setting.findViewById(R.id.et_wifi_host)).setText("127.0.0.1"); // the network printer's stand-in on this machine
            ((EditText) setting.findViewById(R.id.et_wifi_port)).setText(String.valueOf(printerPort.getLocalPort()));
            // Submitting here replaces the Bluetooth settings saved in login() with the network
            // connection.
            setting.onSubmit(null);
            BillsDetailActivity detail = billToPrint();

            detail.getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();

            // With a 30 s timeout, accept() fails instead of hanging if the app never connects.
            printerPort.setSoTimeout(30000);
            try (Socket job = printerPort.accept()) {
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                // Reads until the app closes its side of the connection (read returns -1), so the
                // whole job is collected before the checks run.
                for (int n; (n = job.getInputStream().read(b)) > 0; ) printed.write(b, 0, n);
                String receipt = new String(printed.toByteArray(), "gbk");
                assertTrue(endsWithCut(printed.toByteArray()));
                assertTrue(receipt, receipt.contains("PO20240501001") && receipt.contains("农夫山泉550ml"));
            }
        }
    }

    @Test
    public void twoGoodsLabelsReachTheLabelPrinterAsBitmapPackets() throws Exception {
        pairPrinter();
        final LabelPrintActivity labels = TestSession.open(LabelPrintActivity.class,
                new Intent().putParcelableArrayListExtra("list", new java.util.ArrayList<Goods>())); // as the main menu opens it
        TestSession.connected(labels);
        ((EditText) labels.findViewById(R.id.et_code)).setText("6901234567001");
        labels.findViewById(R.id.btn_search).performClick();
        final TextView name = (TextView) labels.findViewById(R.id.tv_name);
        // The search result arrives asynchronously, so the test waits for the name field to fill
        // rather than reading it at once.
        TestSession.waitFor(() -> "可口可乐330ml".equals(name.getText().toString()));
        ((EditText) labels.findViewById(R.id.et_count)).setText("2");
        // onPrint starts PrintCodeActivity. Its intent is taken from the shadow and opened next,
        // with the count of 2.
        labels.onPrint(null);

        final PrintCodeActivity print = TestSession.open(PrintCodeActivity.class, shadowOf(labels).getNextStartedActivity());
        print.findViewById(R.id.btn_printer).performClick();
        AlertDialog printers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The printer chooser lists the one bonded device.
        assertEquals(1, printers.getListView().getAdapter().getCount());
        printers.getListView().performItemClick(null, 0, 0);
        // Waits until the printer library reports PrinterState.Connected before its socket is
        // drained.
        TestSession.waitFor(() -> IDzPrinter.a.a().j() == IDzPrinter.PrinterState.Connected);
        ByteArrayOutputStream printed = drain(shadowOf((BluetoothSocket) ReflectionHelpers.getField(IDzPrinter.a.a(), "socket")).getOutputStreamSink());
        print.printText1DBarcodeOnClick(null);

        String done = print.getString(R.string.printsuccess);
        // The success toast is awaited before parsing, so the capture holds the finished job.
        TestSession.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        int jobs = 0, rows = 0, ends = 0;
        byte[] b = bytes(printed);
        // Walks the capture packet by packet: each parse starts where the previous packet's
        // encoded size ended, so one mis-sized packet would misalign every later one.
        for (int at = 0; at < b.length; ) {
            Packet packet = Packet.parse(b, at, b.length);
            at += packet.getEncodedSize();
            // Packets are tallied by command code only. Two labels are expected to give two
            // packets each of codes 32 and 40, and more than twenty of code 33.
            jobs += packet.command == 32 ? 1 : 0;
            rows += packet.command == 33 ? 1 : 0;
            ends += packet.command == 40 ? 1 : 0;
        }
        assertEquals(2, jobs);
        assertEquals(2, ends);
        assertTrue("bitmap rows " + rows, rows > 20);
    }

    @Test
    public void printingWithNoPrinterConnectedAsksForOne() throws Exception {
        Goods goods = new Goods();
        goods.setGoodsname("可口可乐330ml");
        goods.setBarcode("6901234567001");
        Bundle bundle = new Bundle(); // what LabelPrintActivity hands on
        bundle.putInt("num", 1);
        bundle.putParcelable("goods", goods);
        PrintCodeActivity print = TestSession.open(PrintCodeActivity.class, new Intent().putExtras(bundle));

        // No printer was connected in this test, so the print action has to end with the
        // please-connect toast.
        print.printText1DBarcodeOnClick(null);

        assertEquals(print.getString(R.string.pleaseconnectprinter), ShadowToast.getTextOfLatestToast());
    }
}
