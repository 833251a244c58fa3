/*
 * Shows one device's pan-tilt camera panorama in a horizontally scrolling image. The device sends
 * the panorama back over the relay as numbered image pages. show() first tries a cached JPEG whose
 * tail holds a text block and that block's length. If no such text can be read, it resets the view
 * and asks for a new panorama. sendRequest disables the refresh button and sends a PTZ command:
 * index 1 from refresh, 0 from hide. Relay data of type 22 for this device fills pageBitmaps by
 * seq. The page whose seq equals sum starts finishStitch, which stitches, writes the cache and
 * re-enables the button through the handler.
 */
package com.arcsoft.closeli.dhlive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.closeli.FileStorage;
import com.arcsoft.closeli.ptz.PtzRequest;
import com.arcsoft.closeli.ui.ScrollingImageView;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.PtzCommandTask;
import com.pelderex.imageStitch.CMMFImageHorizontalStitch;
import com.pixplus.aws.R;
import com.relay.proxy.RelayProxyManager;
import com.relay.proxy.command.RelayCommand;
import com.relay.proxy.result.RelayResult;
import com.v2.clsdk.common.util.PasswordEncoder;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class PtzOverallViewPresenter {
    /**
     * One slot per page, sized from the sum of the first page that carries data. sendRequest and
     * every finished stitch set it back to null, so each round starts empty.
     */
    private Bitmap[] pageBitmaps;

    private ImageView refreshButton;
    /**
     * Pressing btnLeft scrolls left, and pressing any other view using this listener scrolls
     * right; lifting the finger stops. Returning true for the down event is what makes Android
     * deliver the matching up event here.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollView.startScroll(v.getId() == R.id.btnLeft ? ScrollingImageView.ScrollDirection.Left : ScrollingImageView.ScrollDirection.Right);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollView.stopScroll();
            }
            return true;
        }
    };

    private Handler handler = new Handler();
    private ScrollingImageView scrollView;
    private int sizeLimit = 2000000;

    /**
     * Holds the text block read from the cache file's tail; show() only checks whether it is
     * empty.
     */
    private String tailText;

    private String deviceId;
    private View rootView;
    private RelayProxyManager.FullRelayProxyCallback relayCallback = new RelayProxyManager.FullRelayProxyCallback() {
        // Relay data of any other type is ignored by onData.
        int expectedType = 22;

        @Override
        public void onMessage(String result) {
        }

        @Override
        public void onData(int type, int code, String json, byte[] data) {
            // Messages of another type or with no JSON are dropped before parsing.
            if (expectedType != type || TextUtils.isEmpty(json)) {
                return;
            }
            Log.i("PtzOverallViewPresenter", String.format("FullRelayProxyCallback, type=[%s], code=[%s], data=[%s]", type, code, json));
            try {
                JSONObject jo = new JSONObject(json);
                final String regSerialNum = jo.optString("deviceid");
                int total = jo.optInt("sum", 0);
                // seq is the 1-based page number. optInt gives 0 when sum or seq is missing.
                int page = jo.optInt("seq");
                if (!deviceId.equals(regSerialNum)) {
                    return;
                }
                if (null != data) {
                    // With data present, pages outside 1..sum are dropped; for example, sum=3 with
                    // seq=4 or seq=0 is ignored.
                    if (total <= 0 || page < 1 || page > total) {
                        return;
                    }
                    // The array length is fixed by the sum of the first data page. A later message
                    // with a larger sum cannot grow it, so the length check below guards the
                    // index.
                    if (null == pageBitmaps) {
                        pageBitmaps = new Bitmap[total];
                    }
                    if (page > pageBitmaps.length) {
                        return;
                    }
                    // decodeByteArray returns null for bytes it cannot decode, which leaves that
                    // slot null.
                    Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // seq 1 goes to index 0.
                    pageBitmaps[page - 1] = b;
                }
                // The last page ends the round even when it carries no data. A message missing
                // both sum and seq also matches, because 0 == 0. Any page that never arrived stays
                // null in the array passed on.
                if (page == total) {
                    Log.i("PtzOverallViewPresenter", "-----------end ");
                    // The raw JSON of the last message becomes the text block stored in the cache
                    // tail.
                    finishStitch(json);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStatus(String result, int errorCode) {
        }
    };
    private CMMFImageHorizontalStitch stitcher;
    private int tailOffset = 8;
    private CloseCallback closeCallback;

    /**
     * Registers relayCallback with the relay singleton; release() removes it again.
     */
    public PtzOverallViewPresenter(View root, String regSerialNum) {
        rootView = root;
        deviceId = regSerialNum;

        stitcher = new CMMFImageHorizontalStitch();
        scrollView = root.findViewById(R.id.simg_ptz_overall_view);
        refreshButton = root.findViewById(R.id.iv_ptz_quick_overall_view_refresh);
        RelayProxyManager.getInstance().addCallback(relayCallback);
        root.findViewById(R.id.btnLeft).setOnTouchListener(touchListener);
        root.findViewById(R.id.btnRight).setOnTouchListener(touchListener);

        root.findViewById(R.id.iv_ptz_quick_overall_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the root, sends the index-0 request through hide(), and only then
                // tells closeCallback.
                root.setVisibility(View.GONE);
                hide();
                if (null != closeCallback) {
                    closeCallback.onClose();
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();

            }
        });

        scrollView.setOnImageClick(new ScrollingImageView.OnImageClickListener() {
            @Override
            public void onImageClick(int x, int y) {
                // A tap on the panorama only logs its x coordinate.
                Log.i("PtzOverallViewPresenter", "-----------get angle x:" + x);
            }
        });
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setCloseCallback(CloseCallback callback) {
        this.closeCallback = callback;
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);

        boolean visible = false;
        // Same path that finishStitch writes: the image dir, plus the encoded device id, plus
        // ".jpg".
        String path = FileStorage.getImageDir() + PasswordEncoder.encode(deviceId) + ".jpg";
        try {
            // Any read failure, such as a file shorter than the 8-byte tail or tail bytes that are
            // not digits, lands in the catch and counts as no cache.
            visible = readTailContent(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-empty tail text means a stitched panorama was saved earlier. Otherwise the stale
        // image is cleared and a new panorama is requested.
        if (visible) {
            scrollView.setBitmap(path);
        } else {
            scrollView.reset();
            refresh();
        }
    }

    public void refresh() {
        // Same command as hide(), but with request index 1.
        sendRequest(deviceId, 1);
    }

    public void hide() {
        sendRequest(deviceId, 0);
    }

    private void sendRequest(final String regSerialNum, int requestIndex) {
        // The button is re-enabled in finishStitch. An unknown device sends nothing and leaves it
        // enabled.
        Device device = DeviceManager.getInstance().findDevice(null, regSerialNum);
        if (null == device) {
            return;
        }
        refreshButton.setEnabled(false);
        // Dropping earlier pages lets the next round allocate the array from its own sum.
        pageBitmaps = null;
        PtzRequest req = new PtzRequest(
                153,
                requestIndex,
                30);
        Log.i("PtzOverallViewPresenter", "request:" + req.getContent());
        // The command result is only logged; it neither re-enables the button nor touches the
        // pages.
        new PtzCommandTask(device, req, new PtzCommandTask.Callback() {
            @Override
            public void onResult(String did, RelayCommand command, RelayResult record) {
                Log.i("PtzOverallViewPresenter", "result:" + (null == record ? null : record.getCode()));
            }
        }).start(new Void[0]);
    }

    /**
     * Runs on a new thread: the pages are stitched into one panorama, kept in the cache file that
     * show() reads (JPEG, then the info text, then its length in 8 digits) and shown. The view
     * and button changes are posted to the handler, which is bound to the thread that created
     * this presenter.
     */
    private void finishStitch(final String info) {
        // Captures the array on the calling thread, because the field is set to null after
        // stitching and again by the next sendRequest.
        final Bitmap[] pages = pageBitmaps;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("PtzOverallViewPresenter", "-----------getStitchBitmapWithBitmaps start");
                final String path = FileStorage.getImageDir() + PasswordEncoder.encode(deviceId) + ".jpg";
                // With no pages there is no panorama, so nothing is written and the old cache
                // stays.
                Bitmap panorama = pages == null ? null : stitcher.getStitchBitmapWithBitmaps(pages);
                final boolean saved = panorama != null && writeCache(path, panorama, info);
                pageBitmaps = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The button comes back even when stitching or saving failed. The view
                        // only switches to the file when the write succeeded.
                        refreshButton.setEnabled(true);
                        if (saved) {
                            scrollView.setBitmap(path);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the JPEG bytes, then the text bytes, then the text's byte count as eight zero-padded
     * digits. For example, a 120-byte info ends the file with "00000120". An empty info falls back
     * to the device id, so show() never reads an empty tail from a file written here. Returns
     * false on an I/O error.
     */
    private boolean writeCache(String path, Bitmap panorama, String info) {
        byte[] text = (TextUtils.isEmpty(info) ? deviceId : info).getBytes();
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(path);
            try {
                panorama.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.write(text);
                out.write(String.format("%08d", text.length).getBytes());
            } finally {
                out.close();
            }
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Undoes the callback registration made in the constructor.
     */
    public void release() {
        RelayProxyManager.getInstance().removeCallback(relayCallback);
    }

    // The file ends with the length of a text block written as digits in its last bytes;
    // the text block itself lies right before those bytes.
    private boolean readTailContent(String path) throws Exception {
        File f = new File(path);
        if (!f.exists()) return false;
        StringBuilder sb = new StringBuilder();
        RandomAccessFile rf = new RandomAccessFile(new java.io.File(path), "r");
        try {
            byte[] bytes = new byte[1024];
            long len = rf.length();
            // tailOffset is 8, matching the eight digits writeCache appends, so this read returns
            // just the length digits.
            rf.seek(len - tailOffset);
            int count = rf.read(bytes);
            String tailSize = new String(bytes, 0, count);
            // Jumps to the start of the text block, at file length minus text size minus 8. For
            // example, a 50128-byte file ending in "00000120" seeks to 50000.
            rf.seek(len - Integer.valueOf(tailSize) - tailOffset);
            int recordCount = 0;
            // Reads 1024-byte chunks and keeps only the first size bytes, cutting off the digits.
            // With size 120, the single read returns 128 bytes and 120 are kept. With size 1500,
            // the first chunk of 1024 is kept whole, and of the next 484 bytes only 476 are kept.
            while ((count = rf.read(bytes)) > 0) {
                recordCount += count;
                if (recordCount >= Integer.valueOf(tailSize)) {
                    int more = recordCount - count;
                    sb.append(new String(bytes, 0, Integer.valueOf(tailSize) - more));
                    break;
                }
                sb.append(new String(bytes, 0, count));
            }
        } finally {
            rf.close();
        }
        tailText = sb.toString();

        // An empty text block means no usable cache.
        return !TextUtils.isEmpty(tailText);
    }

    /**
     * Told after the close button has hidden the view and sent the index-0 request.
     */
    public interface CloseCallback {
        void onClose();
    }
}
