package com.arcsoft.closeli.hybirdbridge.proxy;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;

import clhybridmodule.HybridModule;

/**
 * Callback groups, split by concern. Dispatch keys use only return type, name and simple parameter
 * types, so whether a parameter is named module or targetModule makes no difference to routing.
 */
public interface ModuleCallbacks {

    interface LifecycleCallbacks {

        /**
         * The only callback that carries no module.
         */
        void onBind();

        void onAttach(HybridModule targetModule);

        void onDetach(HybridModule targetModule);

        void onSuspend(HybridModule targetModule);

        void onRefresh(HybridModule targetModule);

        void onReset(HybridModule targetModule);

        void onUpdate(HybridModule targetModule);

        void onLoad(HybridModule targetModule);

        void onUnload(HybridModule targetModule);

        void onShow(HybridModule targetModule);

        void onHide(HybridModule targetModule);

        void onValidate(HybridModule targetModule);
    }

    interface InitCallback {

        void init(Context context, HybridHost host, HybridModule targetModule);

    }


    interface ProgressCallbacks {

        void onProgress(HybridModule targetModule);

        void onStart(HybridModule targetModule);

        void onFinish(HybridModule targetModule);

    }


    interface ResultCallback {

        void onResult(HybridModule module);

    }


    interface StateCallbacks {

        void onPause(HybridModule targetModule);

        void onResume(HybridModule targetModule);

        void onStopped(HybridModule targetModule);

    }


    interface ErrorCallbacks {

        void onError(HybridModule targetModule);

        void onRetry(HybridModule targetModule);

    }


    interface ConnectCallbacks {

        void onConnecting(HybridModule targetModule);

        void onConnected(HybridModule targetModule);

        void onDisconnected(HybridModule targetModule);

    }
}
