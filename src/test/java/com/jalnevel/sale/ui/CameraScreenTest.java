/*
 * Tests the camera scan path into the goods search. The test opens the capture screen from
 * GoodsSearchActivity and runs its surface callbacks. It then feeds the camera one synthetic
 * preview frame that frameOf draws with a CODE_128 barcode. Once the capture screen finishes with
 * RESULT_OK, control returns to the search screen, and the test waits for the found goods. The
 * scan flag in AppConfig is switched on before each test and off after, because the screens only
 * offer the camera while it is on.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jalnevel.sale.StartApp;
import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.tianmei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The camera screen scans a barcode and hands it to the goods search, which finds the goods. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Terminal.class) // a host whose media player plays the scan beep
public class CameraScreenTest {
    /**
     * The session carries no user number, as in BillsScreenTest.
     */
    @Rule
    public final TestRule session = TestSession.erpSession();

    @Before
    public void login() throws Exception {
        AppConfig.scanEnabled = true; // a phone without a scan engine: the screens offer the camera
    }

    @After
    public void close() {
        // scanEnabled is static and outlives the test, so it is switched back off for the tests
        // that run after this one.
        AppConfig.scanEnabled = false;
    }

    /** One preview frame (NV21) of the camera looking at the barcode. */
    static byte[] frameOf(String code, Camera.Size size) throws Exception {
        // An NV21 frame is a full-size luma plane followed by half as many chroma bytes. A 640×480
        // preview, for example, needs 640×480×3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no colour. The loop below writes only the luma plane, so
        // those bytes keep this value.
        Arrays.fill(frame, (byte) 128);
        // The barcode is drawn across the full width at half the frame's height.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width, size.height / 2);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Bars occupy the band from a quarter of the height down to that quarter plus the
                // bitmap's height; pixels outside the band are light.
                boolean dark = y >= size.height / 4 && y < size.height / 4 + bars.getHeight() && bars.get(x, y - size.height / 4);
                // Dark bars get a low luma value and the rest a high one, giving the decoder
                // strong contrast.
                frame[y * size.width + x] = dark ? (byte) 16 : (byte) 235;
            }
        }
        return frame;
    }

    @Test
    public void cameraScanFindsTheGoodsInGoodsSearch() throws Exception {
        final GoodsSearchActivity search = TestSession.open(GoodsSearchActivity.class, null);
        // The code button opens MipcaActivityCapture, returned by TestSession.picker.
        search.findViewById(R.id.btn_code).performClick();
        MipcaActivityCapture capture = TestSession.picker(search);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric creates no real surface, so every registered surfaceCreated callback is
        // invoked by hand before the camera is read.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The capture screen keeps its Camera in a private field named camera, read here by
        // reflection.
        Camera camera = ReflectionHelpers.getField(capture, "camera");

        // The frame is drawn at the camera's own preview size, so its byte length fits what the
        // preview callback expects.
        shadowOf(camera).invokePreviewCallback(frameOf("6901234567003", camera.getParameters().getPreviewSize()));

        // RESULT_OK shows the capture screen decoded the frame and finished.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Hands the capture result back to the search screen, which then searches for the code.
        TestSession.back(search, capture);
        final ListView list = (ListView) search.findViewById(R.id.lv_goods);
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1
                && "6901234567003".equals(((Goods) list.getAdapter().getItem(0)).getBarcode()));
        assertEquals("农夫山泉550ml", ((Goods) list.getAdapter().getItem(0)).getGoodsname());
    }
}
