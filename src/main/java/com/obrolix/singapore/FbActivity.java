/*
 * Activity base that posts a fixed app promotion to the user's Facebook feed through the SDK
 * session API. A share posts at once if possible. Otherwise it sets pendingPublishReauthorization
 * and starts a login or a permission request, with this activity as the callback. The SDK then
 * calls call, which routes to onSessionStateChange and retries the share once the session is open.
 * onActivityResult must forward results to the active session for that callback to fire, and the
 * pending flag survives recreation through the saved bundle.
 */
package com.obrolix.singapore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belronix.app.RainbowDialog;
import com.belronix.generic.ChakLog;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FbActivity extends BaseActivity implements Session.StatusCallback {
	public static final String TAG = FbActivity.class.getSimpleName();

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * The permissions a post needs; requestPermission checks them against the session's granted
     * list before any post.
     */
    private static final List<String> PERMISSIONS =
        Arrays.asList("publish_actions");
    /**
     * Set whenever a share waits on login or permission, and cleared just before a post is built.
     * onSessionStateChange reads it to decide whether an opened session should go on sharing.
     */
    private boolean pendingPublishReauthorization = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChakLog.d(TAG,"onCreate");
		// savedInstanceState is null on a first launch, so the lookup throws and the flag keeps
		// its false default.
		try{
			 pendingPublishReauthorization =
				 savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Returns true when every subset entry is in superset, and true for an empty subset. For
	 * example, [publish_actions] against a granted list that lacks it gives false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
            Collection<String> superset) {
        for (String string : subset) {
           if (!superset.contains(string)) {
               return false;
           }
        }
        return true;
    }

	/**
	 * Previews the title and body strings in a dialog, with an empty caption. Share passes the
	 * same three values to share, and Cancel just closes the dialog.
	 */
	public void showShareDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.share_preview, null);
		TextView tName = (TextView) v.findViewById(R.id.title);
		TextView tCap = (TextView) v.findViewById(R.id.caption);
		TextView tDesc = (TextView) v.findViewById(R.id.desc);
		final String name = this.getResources().getString(R.string.share_title);
		final String desc = this.getResources().getString(R.string.share_content);
		final String cap = "";
		
		tName.setText(name);
		tCap.setText(cap);
		tDesc.setText(desc);
		
		RainbowDialog.Builder builder = new RainbowDialog.Builder(this);
		builder.setTitle("Share to Facebook");
		
		builder.setView(v);
		builder.setPositiveButton("Share",new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        share(name,cap,desc);
		    }
		});
	
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    }
		});
		
		builder.show();
	}
	
	/**
	 * Used after the session reopens. The original arguments are not kept across the login round
	 * trip, so the same title, empty caption and body are rebuilt from resources.
	 */
	public void share(Session session){
		final String name = this.getResources().getString(R.string.share_title);
		final String desc = this.getResources().getString(R.string.share_content);
		final String cap = "";
		
		share(session,name,cap,desc);
	}
	
	public void share(String name, String cap, String desc){
		Session session = Session.getActiveSession();
		share(session,name,cap,desc);
	}
	
	/**
	 * If neither the given session nor the active one is open, the share is marked pending and
	 * login starts. It resumes from onSessionStateChange. Otherwise shareInternal is reached,
	 * but posts only with a non-null session that holds publish_actions.
	 */
	public void share(Session session, String name, String cap, String desc){
		boolean sessionProvided = true;
		
		if (session == null || !session.isOpened()) {
	        Session activeSession = Session.getActiveSession();
	        if (activeSession == null || !activeSession.isOpened()) {
		        pendingPublishReauthorization = true;
		        // true allows the login UI to appear; with this activity as the status callback,
		        // the result arrives in call.
		        Session.openActiveSession(this, true, this);
		        sessionProvided = false;
	        }
	    }
		
		if (sessionProvided) {
	    	shareInternal(session,name,cap,desc);
	    }
	}
	
	/**
	 * Returns true when it had to ask for publish permission, meaning the caller must not post
	 * yet; the answer comes back through call with the pending flag set. Returns false when every
	 * entry of PERMISSIONS is already granted.
	 */
	private boolean requestPermission(Session session){
		boolean requestedPermission = false;
        
        List<String> permissions = session.getPermissions();
        if (!isSubsetOf(PERMISSIONS,permissions)){
            pendingPublishReauthorization = true;
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
            newPermissionsRequest.setCallback(this);
            session.requestNewPublishPermissions(newPermissionsRequest);
            ChakLog.d(TAG, "shareInternal(): lack of permission. Requesting permission now");
            requestedPermission = true;
        }  
        return requestedPermission;
	}

	private void shareInternal(Session session, String name, String cap, String desc){
		ChakLog.d(TAG, "shareInternal()");
		
		if( session != null && !requestPermission(session) ){

	        pendingPublishReauthorization = false;
	        Bundle postParams = new Bundle();
	        postParams.putString("name", name);
	        postParams.putString("caption", cap);
	        postParams.putString("description", desc);	        
	       
	        String httpLink = "https://play.google.com/store/apps/details?id=com.obrolix.singapore";
	        postParams.putString("link", httpLink);
	        
	        String strUri = "http://www.appmaker.example/images/products/tvguide/singapore/singapore_tv_guide.png";
	        postParams.putString("picture", strUri);
	
	        // Runs when the post request finishes. A response error is shown as a short toast,
	        // otherwise a success toast appears; a failure to read the post id is only logged.
	        Request.Callback callback= new Request.Callback() {
	            public void onCompleted(Response response) {
	                String postId = null;
	                try {
	                    JSONObject graphResponse = response
	                                               .getGraphObject()
	                                               .getInnerJSONObject();
	                    postId = graphResponse.getString("id");
	                } catch (Exception e) {
	                	Log.i(TAG, "JSON error " + e.getMessage());
	                }
	                FacebookRequestError error = response.getError();
	                if (error != null) {
		                Toast.makeText(getApplicationContext()
		                     ,error.getErrorMessage(),Toast.LENGTH_SHORT).show();
	                } else {
	                    Toast.makeText(getApplicationContext(), 
	                         "Successfully shared to your Facebook", Toast.LENGTH_LONG).show();
	                }
	          }
	        };
	        
	        // A POST to the user's feed with the bundled params, run in the background by
	        // RequestAsyncTask.
	        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
	
	        RequestAsyncTask task = new RequestAsyncTask(request);
	        task.execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ChakLog.d(TAG,"onPause");
	}
	
	@Override
	public void onStop() {
        ChakLog.d(TAG,"onStop");
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChakLog.d(TAG,"onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChakLog.d(TAG,"onResume");
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        ChakLog.d(TAG, "onSessionStateChange() state: "+state.toString());
        
        // An opened session with nothing pending means login happened without a share request, so
        // the user only gets a toast.
        if (state.isOpened()) {
        	if(pendingPublishReauthorization){
            	share(session);
            }else{
            	alert("Not sharing at this time");
            }
        } else if (state.isClosed()) {
        	
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ChakLog.d(TAG,"onSaveInstanceState -- pending publish key: "+Boolean.toString(pendingPublishReauthorization));
		// Saved so that a share waiting on login or permission still resumes if the activity is
		// recreated while the SDK screen is up.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ChakLog.d(TAG,"onActivityResult() "+requestCode);
		Session session = Session.getActiveSession();
        if (session != null) {
            // Hands login and permission results to the SDK session; without this the status
            // callback would not get the outcome.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		onSessionStateChange(session, state, exception);
	}
}
