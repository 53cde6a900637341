package callback;

import com.google.zxing.Result;

/** Gets the code a scanner view decoded. */
public interface ResultCallback {
    void onResult(Result result);
}
