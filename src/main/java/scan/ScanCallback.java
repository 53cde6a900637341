package scan;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import callback.ResultCallback;

/**
 * The callback a scanner view's BarcodeView decodes to (its field callback): hands the code on to
 * the wrapped callback. The view and the number the caller passes (28) select nothing here.
 */
public class ScanCallback implements ResultCallback {
    private final ResultCallback callback;

    public ScanCallback(DecoratedBarcodeView view, int kind, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Result result) {
        callback.onResult(result);
    }
}
