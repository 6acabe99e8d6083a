// Stand-in for the camera QR-code scanner screen: there is no camera, so it scans nothing by itself.
// A scan is returned as the real screen does: setResult(RESULT_OK, an Intent with the text in extra
// "result"); leaving it otherwise returns RESULT_CANCELED.
package com.zxing.ui;

import android.app.Activity;

public class ScanCaptureActivity extends Activity {
}
