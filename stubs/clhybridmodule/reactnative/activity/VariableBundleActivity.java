// Stand-in for the vendor's React Native host activity (clhybridmodule): picks the bundle by MODULE_CODE, builds the module and packages, and with no JS engine makes the page's opening call itself.
package clhybridmodule.reactnative.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import clhybridmodule.HybridModule;
import clhybridmodule.JsCallback;
import clhybridmodule.reactnative.bridge.ReactNativeBridge;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

/**
 * Builds the bridge module from the subclass and logs every answer it sends to the page. Lifecycle
 * and back presses go to the React instance manager. A posted task then makes one getPageParams
 * call unless the activity is finishing.
 */
public abstract class VariableBundleActivity extends Activity implements DefaultHardwareBackBtnHandler {

    private static final String TAG = "VariableBundleActivity";

    protected ReactInstanceManager reactInstanceManager;
    private HybridModule hybridModule;

    protected abstract List<ReactPackage> getReactPackages();

    protected abstract HybridModule createReactDelegate();

    public HybridModule getHybridModule() {
        return hybridModule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String moduleCode = getIntent().getStringExtra("MODULE_CODE");
        Log.d(TAG, "bundle " + moduleCode + " version " + ReactNativeBridge.getBundleVersion(moduleCode));
        hybridModule = createReactDelegate();
        hybridModule.methods = new JsCallback(new JsCallback.Sink() {
            @Override
            public void send(String method, String json) {
                Log.d(TAG, method + " -> " + json);
            }
        });
        reactInstanceManager = new ReactInstanceManager(moduleCode, getReactPackages());
        setContentView(new FrameLayout(this));
        // A loaded bundle first asks for its page parameters.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    hybridModule.call("getPageParams", null, null);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactInstanceManager.onHostDestroy(this);
    }

    @Override
    public void onBackPressed() {
        reactInstanceManager.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
