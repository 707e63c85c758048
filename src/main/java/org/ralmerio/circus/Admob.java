/*
 * Shows a smart banner and an interstitial ad over an Android activity, with a close image under
 * the banner that starts the no-ads purchase. The constructor builds the banner unattached and
 * starts loading an interstitial. The public show and hide calls post work to the UI thread, where
 * the banner and close button are put into a RelativeLayout overlay or the banner is torn down and
 * rebuilt. Each interstitial is used once, then replaced by a freshly loading one. The lifecycle
 * methods forward pause, resume and destroy to the banner.
 */
package org.ralmerio.circus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

import org.kde.necessitas.origo.QtActivity;

public class Admob {

    private static final String AD_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String AD_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Static, so every instance shares the activity most recently passed to a constructor.
     */
    private static Activity m_activity = null;

    private AdView m_adView = null;
    private InterstitialAd m_interstitialAd = null;
    private RelativeLayout m_layout = null;
    private ImageView m_closeButton = null;
    /**
     * Pixel height of the smart banner, computed when the banner is built and kept while it is
     * hidden.
     */
    private int m_height = 0;

    /**
     * Both ads start loading here, but nothing appears until showBannerAds or showInterstitialAds
     * is called.
     */
    public Admob(Activity act)
    {
        m_activity = act;
        createAdView();
        createInterstitialAd();
    }

    public Activity getActivity()
    {
        return m_activity;
    }

    /**
     * Builds only while m_adView is null, so it runs again after destroy; each build adds a new
     * RelativeLayout overlay to the activity content.
     */
    private void createAdView() {
        if(null == m_adView)
        {
            m_adView = new AdView(m_activity);
            m_adView.setAdSize(AdSize.SMART_BANNER);

            m_adView.setAdUnitId(AD_BANNER_UNIT_ID);
            // The id is needed before the close button's BELOW rule, which anchors to it.
            m_adView.setId(69);
            AdSize adSize = m_adView.getAdSize();
            m_height = adSize.getHeightInPixels(m_activity);

            AdRequest adRequest = new AdRequest.Builder().build();
            m_adView.loadAd(adRequest);
            m_adView.setBackgroundColor(Color.parseColor("#a5c4f7"));

            m_layout = new RelativeLayout(m_activity);
            m_activity.addContentView(m_layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // The cast works because addContentView places the overlay in the activity's content
            // FrameLayout; TOP gravity pins the overlay to the top of the screen.
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)(m_layout.getLayoutParams());
            l.gravity = Gravity.TOP;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            m_adView.setLayoutParams(lp);

            InputStream is = null;
            try
            {
                is = m_activity.getResources().getAssets().open("images/common/bt_closeads.png");
            }
            catch (IOException e2) {}
            // Square side is ceil(scaleFactor) * 21 pixels; for example a scale of 1.5 becomes 2,
            // giving a 42x42 image.
            Bitmap closeButtonImage = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), (int)(Math.ceil(IncredibleCircusJNI.scaleFactor()) * 21), (int)(Math.ceil(IncredibleCircusJNI.scaleFactor()) * 21), true);
            try
            {
                is.close();
            }
            catch (IOException e) {}

            m_closeButton = new ImageView(m_activity);
            m_closeButton.setImageBitmap(closeButtonImage);
            RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParam.addRule(RelativeLayout.BELOW, m_adView.getId());
            // A negative top margin of a third of the image height pulls the button up over the
            // banner's lower edge, for example -14 for a 42-pixel image.
            closeButtonParam.setMargins(10, - closeButtonImage.getHeight() / 3, 0, 0);
            m_closeButton.setLayoutParams(closeButtonParam);
            m_closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Tapping the close image starts the no-ads purchase instead of only hiding
                    // the banner.
                    QtActivity.buyItem("circus.noads");
                }
            });
        }
    }

    private void showAdView()
    {
        if(null != m_adView)
        {
            // A negative index means the banner is not attached yet, so a repeated show does not
            // add the same views twice.
            if(0 > m_layout.indexOfChild(m_adView))
            {
                m_layout.addView(m_adView);
                m_layout.addView(m_closeButton);
                m_layout.bringToFront();
            }
        }
    }

    private void hideAdView()
    {
        // Hiding releases the banner and builds a new one that loads in the background, unattached
        // until the next show.
        destroy();
        createAdView();
    }

    private void createInterstitialAd() {
        if(null == m_interstitialAd)
        {
            m_interstitialAd = new InterstitialAd(m_activity);

            m_interstitialAd.setAdUnitId(AD_INTERSTITIAL_UNIT_ID);
            AdRequest adRequest = new AdRequest.Builder().build();
            m_interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial()
    {
        // If the ad has not finished loading, the call does nothing and the same ad keeps loading.
        if( (null != m_interstitialAd) && m_interstitialAd.isLoaded() )
        {
            m_interstitialAd.show();
            // Clearing the field lets createInterstitialAd pass its null check and request the
            // next ad.
            m_interstitialAd = null;
            createInterstitialAd();
        }
    }

//public methods
    public void showBannerAds()
    {
        if(null != m_activity)
        {
                  // Callers may be on any thread, so view changes are posted to the activity's UI
                  // thread.
                  m_activity.runOnUiThread( new Runnable() {
                      public void run() {
                          showAdView();
                      }
                  } );
        }
    }

    public void hideBannerAds()
    {
        if(null != m_activity)
        {
                  m_activity.runOnUiThread( new Runnable() {
                      public void run() {
                          hideAdView();
                      }
                  } );

        }
    }

    public void showInterstitialAds()
    {
        if(null != m_activity)
        {
                  m_activity.runOnUiThread( new Runnable() {
                      public void run() {
                          showInterstitial();
                      }
                  } );

        }
    }

    public int bannerHeight()
    {
        return m_height;
    }

    public void resume() {
        if(null != m_adView)
        {
            m_adView.resume();
        }
    }

    public void pause() {
        if(null != m_adView)
        {
            m_adView.pause();
        }
    }

    /**
     * removeAllViews also takes out the close button, but the overlay layout stays in the content
     * view.
     */
    public void destroy() {
        if (null != m_adView)
        {
            m_layout.removeAllViews();
            m_adView.destroy();
            m_adView = null;
        }
    }
}
