/*
 * Drives the Facebook SDK session for the game and reports its results to native code through
 * IncredibleCircusJNI. The constructor restores or creates the SDK's static active session, and
 * the lifecycle methods forward start, stop, activity results and state saving to it. When the
 * shared status callback sees OPENED, it sends the token and logged flag, then asynchronously
 * fetches the user and friends and passes each one to native code. It finishes with the list of
 * IDs and a data-loaded flag. Being offline, any other session state, a request error or malformed
 * JSON instead sets social loading to false.
 */
package org.ralmerio.circus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircusFacebook {
    
    private Activity m_activity;
    private Context m_context;
    private String name, facebookId;
    /**
     * One callback instance is shared, so stop removes the same object that start and the open
     * requests registered.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    private boolean isConnected() { 
        ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting(); 
    } 

    public CircusFacebook(Activity activity, Bundle savedInstanceState){
        m_activity = activity;
        m_context = m_activity;

        if (!isConnected()) 
            IncredibleCircusJNI.facebookSetSocialLoading(false);    // Network connectivity failed
        else
        {
            Session session = Session.getActiveSession();

            // An already active session is left as it is; setup only runs when the process has
            // none.
            if (session == null) {
                if (savedInstanceState != null)
                {
                    // Tries the saved bundle first so the session survives activity recreation,
                    // and falls back to a new Session if this gives null.
                    session = Session.restoreSession(m_activity, null, statusCallback, savedInstanceState);
                }

                if (session == null)
                {
                    session = new Session(m_activity);
                }

                // CREATED_TOKEN_LOADED means a cached token exists, so the session is opened
                // without a login screen.
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
                {
                    session.openForRead(new Session.OpenRequest(m_activity).setCallback(statusCallback));
                }

                Session.setActiveSession(session);
            }
        }
    }
    
    public void start()
    {
        if (!isConnected()) 
            IncredibleCircusJNI.facebookSetSocialLoading(false);    // Network connectivity failed
        else
        {
            // The callback is only attached when the session is already open; otherwise login
            // registers it.
            if(logged())
            {
                Session.getActiveSession().addCallback(statusCallback);
            }
        }
    }

    public void stop()
    {
        if (!isConnected()) 
            IncredibleCircusJNI.facebookSetSocialLoading(false);
        else if (null != Session.getActiveSession())
        {
            Session.getActiveSession().removeCallback(statusCallback);
        }
    }

    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs even when offline, so the result of the login screen reaches the session.
        if (null != Session.getActiveSession())
            Session.getActiveSession().onActivityResult(m_activity, requestCode, resultCode, data);
    }

    public void saveInstanceState (Bundle outState)
    {
        if (!isConnected()) 
            IncredibleCircusJNI.facebookSetSocialLoading(false);
        else
        {
            Session session = Session.getActiveSession();
            // When offline, nothing is written into outState.
            Session.saveSession(session, outState);
        }
    }

    public void login()
    {
        if (!isConnected()) 
            IncredibleCircusJNI.facebookSetSocialLoading(false);
        else
        {
            Session session = Session.getActiveSession();

            // An existing session that is neither open nor closed is reused; otherwise
            // openActiveSession builds a new active session and may show the login screen.
            if (null != session && !session.isOpened() && !session.isClosed()) {

                session.openForRead(new Session.OpenRequest(m_activity).setCallback(statusCallback));
            } else {

                Session.openActiveSession(m_activity, true, statusCallback);
            }
        }
    }

    public void logout()
    {
        Session session = Session.getActiveSession();
        if (null != session && !session.isClosed()) 
        {
            // Clearing the token also means the constructor will not reopen the session from cache
            // on the next launch.
            session.closeAndClearTokenInformation();
        }
    }

    public boolean logged()
    {
        Session session = Session.getActiveSession();
        if(null == session)
            return false;
        return session.isOpened();
    }

    /**
     * Blocks the calling thread until the request completes. It returns an empty array when the
     * session is not open or the response has no graph object, and only friend names otherwise.
     */
    public String[] friends( ) { 
        Session session = Session.getActiveSession();
        String[] friendsList = new String[0];

        if (null != session && session.isOpened())
        {
            Response response = Request.newMyFriendsRequest(session, null).executeAndWait();
            if (null == response.getGraphObject())
                return friendsList;

            List<GraphUser> users = response.getGraphObject().getPropertyAsList("data", GraphUser.class);
            friendsList = new String[users.size()];
            for(int i=0; i < users.size(); i++)
            {
                friendsList[i] = users.get(i).getName();
            }
            }
        
        return friendsList;
    }

    public void resume(){
        // Reports an app activation event to Facebook app events on each resume.
        AppEventsLogger.activateApp( m_activity, "000000000000000" );
    }

    private class SessionStatusCallback implements Session.StatusCallback{
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.w("Qt", "session status callback " + state);
            if (state == SessionState.OPENED)
            {
                IncredibleCircusJNI.facebookSetAccessToken(Session.getActiveSession().getAccessToken());
                IncredibleCircusJNI.facebookSetLogged(true);

                Bundle requestedParameters = new Bundle(1);
                // Asks for the user and nested friends, with pictures, in a single request.
                requestedParameters.putString("fields", "id, name, picture, friends{id, name, picture}");

                // The user's own ID goes in first, so one user with two friends yields three IDs,
                // the user's first.
                final ArrayList<String> friendsIDs = new ArrayList<String> ();

                Request meRequest = new Request(Session.getActiveSession(),
                        "/me", requestedParameters, HttpMethod.GET, new Request.Callback() {
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();
                        if(null == error)
                        {
                            try {
                                GraphObject graphObject = response.getGraphObject();

                                JSONObject innerJson = graphObject.getInnerJSONObject();

                                String facebookId = innerJson.getString("id");
                                String name = innerJson.getString("name");
                                String pictureURL = innerJson.getJSONObject("picture").getJSONObject("data").getString("url");

                                IncredibleCircusJNI.facebookSetName(name);
                                IncredibleCircusJNI.facebookSetFacebookId(facebookId);
                                IncredibleCircusJNI.facebookSetPictureURL(pictureURL);

                                friendsIDs.add(facebookId);
                                // The player is also passed to native code as a friend entry.
                                IncredibleCircusJNI.facebookAddFriend(facebookId, name, pictureURL);

                                // A missing friends object throws JSONException, so the catch sets
                                // loading to false and the data-loaded flag is never set.
                                JSONArray friendsArray = innerJson.getJSONObject("friends").getJSONArray("data");

                                for (int i=0; i < friendsArray.length(); i++)
                                {
                                    JSONObject jFriend = friendsArray.getJSONObject(i);
                                    String friendId = jFriend.getString("id");
                                    String friendName = jFriend.getString("name");
                                    String friendPictureURL = jFriend.getJSONObject("picture").getJSONObject("data").getString("url");

                                    IncredibleCircusJNI.facebookAddFriend(friendId, friendName, friendPictureURL);

                                    friendsIDs.add(friendId);
                                }

                                String[] strFriendsIDs = new String[friendsIDs.size()];

                                strFriendsIDs = friendsIDs.toArray(strFriendsIDs);

                                IncredibleCircusJNI.facebookSetFriendsIDs(strFriendsIDs);

                                IncredibleCircusJNI.facebookSetDataLoaded(true);
                            } catch(JSONException e) {
                                Log.e("Qt", e.getMessage());
                                IncredibleCircusJNI.facebookSetSocialLoading(false);
                            }
                        }
                        else
                            IncredibleCircusJNI.facebookSetSocialLoading(false);
                    }
                } );
                // Returns at once; onCompleted runs when the response arrives.
                meRequest.executeAsync();
            }
            else
            {
                // Every state except OPENED reaches here, including OPENED_TOKEN_UPDATED and
                // intermediate opening states.
                IncredibleCircusJNI.facebookSetLogged(false);
                IncredibleCircusJNI.facebookSetSocialLoading(false);
            }
            // The exception is only logged; the state handling above has already run.
            if (exception != null) {
                Log.w("Qt", exception.getMessage());
                }
            }
        }
}
