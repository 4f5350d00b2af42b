/*
 * Picks a video camera capturer for a requested facing. When Camera2 is supported, the constructor
 * scans every camera id. It keeps only cameras that output the PRIVATE format and whose sensor is
 * neither monochrome nor NIR, and it stores the last qualifying front and back ids in pairs. The
 * requested facing gets a Camera2Capturer when its pair exists; otherwise the older CameraCapturer
 * is used. After construction exactly one of camera1Capturer and camera2Capturer is set, which
 * usingCamera1 tests. getCameraSource maps the active camera id back to a facing through the same
 * pairs.
 */
package co.lorlevan.skiplino.Activities.VirtualCall.util;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.twilio.video.Camera2Capturer;
import com.twilio.video.CameraCapturer;
import com.twilio.video.CameraCapturer.CameraSource;

import tvi.webrtc.Camera2Enumerator;

public class CameraCapturerCompat {
    private static final String TAG = "CameraCapturerCompat";
    public CameraCapturer camera1Capturer;
    public Camera2Capturer camera2Capturer;

    // Camera 2 api related objects
    public CameraManager cameraManager;
    /**
     * Facing and id of the last qualifying front camera from the constructor's scan. It stays null
     * when none qualified or Camera2 is unsupported; backCameraPair behaves the same for the back
     * facing.
     */
    public Pair<CameraSource, String> frontCameraPair;
    public Pair<CameraSource, String> backCameraPair;

    public CameraCapturerCompat(@NonNull Context context, @NonNull CameraSource cameraSource) {
        super();

        if (Camera2Capturer.isSupported(context)) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Camera2Enumerator camera2Enumerator = new Camera2Enumerator(context);

            for (String name : camera2Enumerator.getDeviceNames()) {
                // Filter out cameras which do not support the PRIVATE output format
                // and filter out monochrome and NIR sensors
                CameraCharacteristics cameraCharacteristics;
                // A camera whose characteristics cannot be read is skipped, and the scan goes on
                // with the next id.
                try {
                    cameraCharacteristics =
                            cameraManager.getCameraCharacteristics(name);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    continue;
                }
                StreamConfigurationMap map =
                        cameraCharacteristics.get(
                                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                boolean supportedOutputFormat = false;
                // isOutputSupportedFor(int) needs API 23. On older versions supportedOutputFormat
                // stays false, every camera is skipped, both pairs stay null, and the older
                // capturer is chosen.
                if (map != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    supportedOutputFormat = map.isOutputSupportedFor(ImageFormat.PRIVATE);
                }

                Integer cameraCharacteristicsInfo =
                        cameraCharacteristics.get(
                                CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
                // A missing color-filter value becomes -1, which equals neither the mono nor the
                // NIR constant, so that camera counts as a color sensor.
                if (cameraCharacteristicsInfo == null) {
                    cameraCharacteristicsInfo = -1;
                }
                // The mono and NIR constants exist only from API 29, so below that this test never
                // excludes a camera.
                boolean isMonoOrNirSensor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        (cameraCharacteristicsInfo == CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO ||
                                cameraCharacteristicsInfo == CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR);

                boolean useCamera2 = supportedOutputFormat && !isMonoOrNirSensor;
                if (!useCamera2) {
                    continue;
                }
                // A later match overwrites an earlier one. With two qualifying front cameras, the
                // id the enumerator lists last is used.
                if (camera2Enumerator.isFrontFacing(name)) {
                    frontCameraPair = new Pair<>(CameraSource.FRONT_CAMERA, name);
                }
                if (camera2Enumerator.isBackFacing(name)) {
                    backCameraPair = new Pair<>(CameraSource.BACK_CAMERA, name);
                }
            }
            // The camera id comes from the pair that matches the requested source. If no camera
            // of that facing qualifies, the older capturer is used instead.
            Pair<CameraSource, String> cameraPair =
                    cameraSource == CameraSource.FRONT_CAMERA ? frontCameraPair : backCameraPair;
            if (cameraPair == null) {
                camera1Capturer = new CameraCapturer(context, cameraSource);
                return;
            }
            // The listener only logs first-frame, switch and error events; callers are not
            // notified of errors.
            camera2Capturer =
                    new Camera2Capturer(
                            context,
                            cameraPair.second,
                            new Camera2Capturer.Listener() {
                                @Override
                                public void onFirstFrameAvailable() {
                                    Log.i(TAG, "onFirstFrameAvailable");
                                }

                                @Override
                                public void onCameraSwitched(@NonNull String newCameraId) {
                                    Log.i(TAG,
                                            "onCameraSwitched: newCameraId = " + newCameraId);
                                }

                                @Override
                                public void onError(@NonNull Camera2Capturer.Exception camera2CapturerException) {
                                    Log.e(TAG, camera2CapturerException.toString());
                                }
                            });
        } else {
            camera1Capturer = new CameraCapturer(context, cameraSource);
        }
    }
    /**
     * The Camera2 path does not store a facing, so the facing is derived from the capturer's
     * current camera id.
     */
    public CameraSource getCameraSource() {
        if (usingCamera1()) {
            return camera1Capturer.getCameraSource();
        } else {
            String cameraId = camera2Capturer.getCameraId();
            return getCameraSource(cameraId);
        }
    }
    public final boolean usingCamera1() {
        return camera1Capturer != null;
    }
    /**
     * Any id other than the front pair's id is reported as the back camera. For example, with
     * front "1" and back "0", "1" gives FRONT_CAMERA, while "0" or any other id gives BACK_CAMERA.
     */
    public final CameraSource getCameraSource(String cameraId) {
        if (frontCameraPair != null && frontCameraPair.second.equals(cameraId)) {
            return frontCameraPair.first;
        } else {
            return backCameraPair.first;
        }
    }
}
