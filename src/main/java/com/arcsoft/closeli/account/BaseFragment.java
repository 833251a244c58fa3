package com.arcsoft.closeli.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Base of the app's pages. The host activity and context are kept in fields once attached.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    protected Activity hostActivity;
    protected Context hostContext;
    protected Context context;

    /**
     * An activity that hosts pages and can take the user back from one.
     */
    public interface Host {
        void onFragmentBack(BaseFragment fragment, boolean finish);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        hostContext = ctx;
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
            hostActivity = activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** Pages that register receivers drop them here. */
    protected void unregisterReceiver() {
    }

    /** Key presses the host activity offers to this page first; false leaves the key to the host. */
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }

    /** A new intent delivered to the host activity, handed on to this page. */
    public void onNewIntent(Intent intent) {
    }

    /** Key events forwarded by the host; false lets the host handle the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Goes back from this page: through the host when there is one, otherwise the activity's own
     * back handling (finishing it when asked and nothing is left to pop).
     */
    public void goBack(Host host, boolean finish) {
        if (host != null) {
            host.onFragmentBack(this, finish);
            return;
        }
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        if (isAdded() && getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (finish) {
            a.finish();
        }
    }
}
