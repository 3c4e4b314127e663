/*
 * Sends form fields to the server in a background POST and hands the response body as text to a
 * callback on the UI thread. sendPostRequest puts the relative path into the field list under the
 * name "URL"; the task takes it back out, prefixes GENERAL_CONST.SERVER_URL and posts the other
 * pairs as a UTF-8 form. A network or encoding failure yields null, which onPostExecute turns into
 * an empty string before calling the callback once and clearing it.
 */
package com.valrorix.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.valrorix.MyCallbackStr;
import com.valrorix.constants.GENERAL_CONST;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/***************************************************************************
 * Class SendPostData
 * 
 * Purpose:
 * -------------------
 * Class to manage and send the data to the server
 * 
 ***************************************************************************/

public class SendPostData
{
	/**
	 * Receives the response text once per request; onPostExecute clears it, so it must be set
	 * before each sendPostRequest call.
	 */
	public MyCallbackStr callback;
	
    public void sendPostRequest( String URL, ArrayList<NameValuePair> nameValuePairList)
    {
	   	// Adds the path to the caller's own list, so that list is changed; the task separates it
	   	// from the form fields by its name.
	   	nameValuePairList.add( new BasicNameValuePair("URL", URL));
        SendPostReqAsyncTask sender = new SendPostReqAsyncTask();
        // execute runs doInBackground off the UI thread and returns at once; the result arrives
        // later through the callback.
        sender.execute (nameValuePairList);
    }
    
    
    
    class SendPostReqAsyncTask  extends  AsyncTask <ArrayList<NameValuePair>, Void, String>
    {
 	  String content;

		@Override
		protected String doInBackground(ArrayList<NameValuePair>... params) 
		{
				  
			// Builds the form body without the URL entry, so the path is not also posted as a
			// field.
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			String url=""; 	  
			for (NameValuePair obj: params[0])
			{
				   if (obj.getName() ==  "URL")
					   url = GENERAL_CONST.SERVER_URL + obj.getValue();
				   else
					   nameValuePairList.add(obj);
			} 
			
			// These settings apply only to the client made for this request.
			HttpParams httpParameters = new BasicHttpParams();
			
			// Change the timeout limit to 8 sec
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			// The default value is zero, that means the timeout is not used.
			int timeoutSocket = 8000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					
			// A new client per request, so its cookie store starts empty and cookies are not
			// carried to later requests.
			final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			final HttpPost httpPost = new HttpPost(url);
			
			try 
			{ 
				 // An unsupported charset would land in the outer catch and make the task return
				 // null.
				 final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
				 httpPost.setEntity(urlEncodedFormEntity);
				   
				 try {
				        	
				    	final HttpResponse httpResponse = httpClient.execute(httpPost);
				        final HttpEntity httpEntity = httpResponse.getEntity();
				       
		                // The reader uses the platform default charset, not one declared by the
		                // response.
		                InputStream is = httpEntity.getContent();     
		                final InputStreamReader isr = new InputStreamReader(is);
		                final BufferedReader br= new BufferedReader(isr);
		                
		                String bufferedStrChunk ;
		                
		                final StringBuilder sb = new StringBuilder();
		                

		                // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
		                while((bufferedStrChunk = br.readLine()) != null){
		                    sb.append(bufferedStrChunk);
		                } 
		                
		        		// Check if it works
		        		System.out.println("Post logon cookies:");
		        		// Only writes the names of cookies the server set, or None, to standard
		        		// output; the result is not affected.
		        		final List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		        		if (cookies.isEmpty()) {
		        			System.out.println("None");
		        		} else {
		        			for (int i = 0; i < cookies.size(); i++) {
		        				System.out.println("- " + cookies.get(i).getName());
		        			}
		        		}
		        		
		                return sb.toString();
				    } 
				    catch (ClientProtocolException cpe)
				    {
				      // Protocol and I/O failures, including the 8 second timeouts, are logged and
				      // fall through to return null.
				      Log.e("SendPostReqAsyncTask", "First Exception caz of HttpResponese :" + cpe);
				      cpe.printStackTrace();
				    } 
				    catch(final IOException ioe)
				    {
				      Log.e("SendPostReqAsyncTask", "Second Exception caz of HttpResponse :" + ioe);
				      ioe.printStackTrace();
				    }
				       
				    }
				    catch (final UnsupportedEncodingException uee) 
				    {
				      Log.e("SendPostReqAsyncTask", "An Exception given because of UrlEncodedFormEntity argument :" + uee);
				      uee.printStackTrace();
				    }
				    // null marks failure; onPostExecute turns it into an empty string.
				    return null;
				  }
				  

				 @Override
				  protected void onPostExecute(final String result) 
				  {
				    super.onPostExecute(result);
			        // Runs on the UI thread; a failure reaches the callback as "", so it never
			        // receives null.
			        if (result != null)
			        	content = result;
			        else
			        {
			        	content = "";
			        	Log.e("SendPostReqAsyncTask onPostExecute()", "content=null");
			        }
				   
			        callback.callbackCall(content);
			        // Clearing drops the reference to the caller; another request on this instance
			        // needs a new callback first.
			        callback=null;
				   
				     
				  }
	}
}
