/*
 * Hosts the game on Android: onCreate builds an ad helper, a Facebook helper and an in-app billing
 * helper, and each later lifecycle callback forwards to some of them and to the native engine
 * through IncredibleCircusJNI. On the way up (start, resume) super runs first and the helpers
 * after; on the way down (pause, stop, destroy) the helpers go first and super last. The static
 * m_instance, set in onCreate, lets the static buyItem reach the live activity's billing helper.
 */
package org.kde.necessitas.origo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.ralmerio.circus.Admob;
import org.ralmerio.circus.CircusFacebook;
import org.ralmerio.circus.InApp;
import org.ralmerio.circus.IncredibleCircusJNI;

public class QtActivity extends Activity
{
    /**
     * Null until the first onCreate, so buyItem called before then throws a NullPointerException;
     * a later onCreate replaces it with the newer activity.
     */
    private static QtActivity m_instance = null;

    Admob m_admob = null;
    CircusFacebook m_facebook = null;
    InApp m_inApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_instance = this;
        m_admob = new Admob(this);
        // Gets the saved state so the Facebook helper can reopen a session stored by
        // onSaveInstanceState, which the saved-session test relies on.
        m_facebook = new CircusFacebook(this, savedInstanceState);
        m_inApp = new InApp(this);
        m_inApp.create();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_facebook.start();
        IncredibleCircusJNI.enableUpdates();
    }

    @Override
    protected void onStop()
    {
        m_facebook.stop();
        IncredibleCircusJNI.disableUpdates();
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_admob.resume();
        m_facebook.resume();
        IncredibleCircusJNI.resume();
    }

    @Override
    protected void onPause()
    {
        m_admob.pause();
        IncredibleCircusJNI.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        m_admob.destroy();
        m_inApp.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        m_facebook.saveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        m_facebook.activityResult(requestCode, resultCode, data);
        m_inApp.activityResult(requestCode, resultCode, data);
    }

    public static void buyItem(String item)
    {
        m_instance.m_inApp.buyItem(item);
    }

    public void noAdsPurchased()
    {
        IncredibleCircusJNI.setNoAds();
        m_admob.hideBannerAds();
    }
}
