/*
 * Static helpers that push a fragment into a container view inside one committed transaction,
 * adding a back-stack entry named by the tag. Both methods add rather than replace, so an earlier
 * fragment stays in the container underneath; they differ only in the enter animation.
 */
package com.arcsoft.closeli.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pixplus.aws.R;

public class FragmentUtils {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String tag) {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        // Enter, exit, pop-enter and pop-exit animations, in that order.
        transaction.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_in,
                R.anim.fragment_slide_right_out);
        transaction.add(containerViewId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String tag) {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // no enter animation for the incoming fragment
        transaction.setCustomAnimations(0, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
        // Added, not replaced: the previous fragment remains, and popping the tag's entry removes
        // the new one again.
        transaction.add(containerViewId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

}
