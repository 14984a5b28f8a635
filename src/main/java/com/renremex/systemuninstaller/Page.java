/*
 * Base for a screen section built from one root view: it keeps the owning activity and that view,
 * gives subclasses empty lifecycle hooks to override, and searches for views only inside the root.
 */
package com.renremex.systemuninstaller;

import android.app.Activity;
import android.view.View;

public class Page {
    protected Activity mActivity;
    protected View mBaseView;
    public Page(Activity activity,View baseView) {
        mActivity=activity;
        mBaseView=baseView;
    }

    public View getView() {
        return mBaseView;
    }

    protected void onResume() {

    }

    protected  void onPause() {

    }

    protected  void onDestroy() {

    }

    public final View findViewById(int id){
        return mBaseView.findViewById(id);
    }

    public final View findViewWithTag(Object tag){
        return mBaseView.findViewWithTag(tag);
    }
}
