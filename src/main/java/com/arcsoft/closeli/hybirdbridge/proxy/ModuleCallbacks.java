/*
 * Declares the callbacks a hybrid host can send to a module, grouped into nested interfaces for
 * lifecycle, initialisation, progress, result, pause and stop state, errors and connection.
 * Interfaces nested in an interface are implicitly public and static, and their methods are public
 * and abstract.
 */
package com.arcsoft.closeli.hybirdbridge.proxy;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;

import clhybridmodule.HybridRequest;

public interface ModuleCallbacks {

    /**
     * onBind is the only method in this file with no module argument.
     */
    interface LifecycleCallbacks {

        void onBind();

        void onAttach(HybridRequest targetModule);

        void onDetach(HybridRequest targetModule);

        void onSuspend(HybridRequest targetModule);

        void onRefresh(HybridRequest targetModule);

        void onReset(HybridRequest targetModule);

        void onUpdate(HybridRequest targetModule);

        void onLoad(HybridRequest targetModule);

        void onUnload(HybridRequest targetModule);

        void onShow(HybridRequest targetModule);

        void onHide(HybridRequest targetModule);

        void onValidate(HybridRequest targetModule);
    }

    /**
     * The only callback that also receives the Android Context and the HybridHost.
     */
    interface InitCallback {

        void init(Context context, HybridHost host, HybridRequest targetModule);

    }


    interface ProgressCallbacks {

        void onProgress(HybridRequest targetModule);

        void onStart(HybridRequest targetModule);

        void onFinish(HybridRequest targetModule);

    }


    interface ResultCallback {

        void onResult(HybridRequest module);

    }


    interface StateCallbacks {

        void onPause(HybridRequest targetModule);

        void onResume(HybridRequest targetModule);

        void onStopped(HybridRequest targetModule);

    }


    interface ErrorCallbacks {

        void onError(HybridRequest targetModule);

        void onRetry(HybridRequest targetModule);

    }


    interface ConnectCallbacks {

        void onConnecting(HybridRequest targetModule);

        void onConnected(HybridRequest targetModule);

        void onDisconnected(HybridRequest targetModule);

    }
}
