/*
 * Opens the camera when the preview surface appears and feeds each preview frame to a ZXing
 * reader. On the first frame that decodes, it stops the camera, plays a sound and returns the text
 * as the result extra with RESULT_OK. closeCamera releases the camera when setup fails, when the
 * surface is destroyed, or when the screen pauses, and calling it a second time does nothing.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.tianmei.R;

/**
 * 扫描条码: camera preview frames are decoded with ZXing; the text goes back as extra "result".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTopBarTitle("扫描条码");
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // The camera starts only from surfaceCreated, once the surface watched by this callback
        // exists.
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open or setup releases whatever was opened and leaves camera null, so later
            // closes do nothing.
            closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Each frame is read whole, with no crop, at the preview size of the camera that delivered
        // it.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Closing before finishing stops more frames from reaching this callback.
            closeCamera();
            BaseApplication.getInstance().playRingtone();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result.getText());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (NotFoundException e) {
            // no barcode in this frame: wait for the next one
        } finally {
            // The reader is reset after every attempt, hit or miss, before the next frame arrives.
            reader.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
