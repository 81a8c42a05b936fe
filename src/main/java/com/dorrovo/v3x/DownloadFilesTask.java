/*
 * Downloads one file from a URL to a local path while a progress dialog shows byte counts, network
 * type and errors, then reports a numeric result to an optional callback. Below API 9 it streams
 * the body itself through HttpURLConnection; from API 9 on it queues the file with the system
 * DownloadManager and polls its row every 150 ms. Each outcome travels through publishProgress:
 * non-negative values are bytes received, negative values are the ERR_ codes, and onProgressUpdate
 * turns each into dialog updates or an alert. Broadcast receivers registered in doInBackground
 * fill shared fields and are unregistered in onPostExecute before the callback runs.
 */
package com.dorrovo.v3x;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * The task is run with three String arguments and reports Integer progress and a Long result,
 * where 0 means success and a negative value is an ERR_ code or a negated DownloadManager failure
 * reason.
 */
public class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

	/**
	 * All codes are negative because they share the progress channel with byte counts; ERR_OK is
	 * -1 rather than 0 because 0 is itself published as a byte count.
	 */
	public static final int ERR_CANT_WRITE = -1001;
	public static final int ERR_CONNECTION_TERMINATED = -1002;
	public static final int ERR_NO_SERVER = -404;
	public static final int ERR_NO_SPACE = -1006;
	public static final int ERR_OFFLINE = -1000;
	public static final int ERR_OK = -1;
	public static final int ERR_PAUSED = -2;

	public final String LOG_TAG = "DownloadFilesTask";
	private ProgressDialog progressDialog;
	/**
	 * Written by networkReceiver on the main thread and appended to the dialog's KiB counter; it
	 * keeps its last value when a broadcast reports some other network type.
	 */
	public String strNetworkType;
	public Context m_Context;
	
	public String mDescription;
	/**
	 * Id returned by DownloadManager.enqueue; both the polling loop and the completion receiver
	 * filter their queries by it.
	 */
	public long mQueuedRequest;
    public DownloadManager.Request mRequest;
    /**
     * Stays 0 until the completion broadcast copies COLUMN_STATUS here, so the polling loop acts
     * on success or failure only after that broadcast.
     */
    public int status;
    /**
     * Total size reported by the server or DownloadManager; onProgressUpdate reads it to size the
     * dialog in KiB.
     */
    public long fileSize;
    /**
     * Both receivers are created and registered in doInBackground, and onPostExecute unregisters
     * whichever one is non-null.
     */
    public BroadcastReceiver mReceiver;
    public BroadcastReceiver networkReceiver;

    public interface Callbacks {
	    public void onPostExecute(Long result);
	}	
	/**
	 * Optional; when set, it receives doInBackground's result after the receivers are
	 * unregistered.
	 */
	public Callbacks mCallback;
	
	public DownloadFilesTask(Context context) {
        super();
		m_Context = context;
    }

	/**
	 * Deletes every file directly in folder whose name ends with ext; the match is case-sensitive.
	 * If folder is not a listable directory, list returns null and the resulting exception reaches
	 * the Throwable catch in doInBackground.
	 */
	public void CleanupPackages(File folder,final String ext){
		class ExtensionFilter implements FilenameFilter
		{
		      private String ext;

		      public ExtensionFilter(String ext)
		      {
		        this.ext = ext;
		      }

		      public boolean accept(File dir, String name)
		      {
		        return name.endsWith(ext);
		      }
		}
	    String[] files = folder.list(new ExtensionFilter(ext));
	    
	    if(files.length == 0) return;
	    for (int idx = 0; idx < files.length; idx++) {
	      new File(folder.getAbsolutePath() + "/" + files[idx]).delete();
	    }
	}	
    
	public Context GetActivity() {
		return(m_Context);
	}
	
	/**
	 * True only for an active network that is connected or connecting; any exception during the
	 * lookup gives false.
	 */
	public boolean isOnline() {
	    try{
		    ConnectivityManager connManager = (ConnectivityManager) GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	    }catch(Exception e){
	    	return false;
	    }
	    return false;
	}

	@Override
	public void onPreExecute() {
   		// The dialog starts indeterminate and cannot be cancelled, so only ERR_OK or ErrorMessage
   		// dismisses it.
   		progressDialog = new ProgressDialog(GetActivity());
   		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   		progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_title));
   		progressDialog.setMax(0);
   		progressDialog.setProgress(0);
   		progressDialog.setCancelable(false);
   		progressDialog.setIndeterminate(true);
   		progressDialog.show();
	}
	
	@Override
	public Long doInBackground(String... args) {
		
		// Checked before anything on disk is touched, so an offline run deletes no files.
		if( !isOnline() ){
			publishProgress(ERR_OFFLINE);
			return((long)ERR_OFFLINE);
		}

		// getExternalFilesDir returns null when external storage is unavailable, and cleanup is
		// then skipped.
		File vrfiles = GetActivity().getExternalFilesDir(null);
		if (vrfiles != null) {
			try {
				CleanupPackages(vrfiles, ".pak");
				CleanupPackages(vrfiles, ".zip");
			} catch (Throwable ex) {
				Logger.v(LOG_TAG, ex.getMessage());
			}
		}

		// args must hold at least three entries, in the order URL, destination path, description.
		String urlString = args[0];
		String filePath = args[1];
		mDescription = args[2];

		networkReceiver = new BroadcastReceiver(){
     	    @Override
     	    public void onReceive(Context context, Intent intent) {
    	    	String action = intent.getAction();
    	    	if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
    	    		return;
    	    	}
    	    	NetworkInfo network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
    	    	if (network != null) {
					if (network.getType() == ConnectivityManager.TYPE_MOBILE){
						strNetworkType = "| Mobile";
					} 
					if (network.getType() == ConnectivityManager.TYPE_WIFI){
						strNetworkType = "| Wi-Fi";
					}
					if (network.getType() == ConnectivityManager.TYPE_WIMAX){
						strNetworkType = "| WiMAX";
					}
    	    	}
    	    }
     	};
    	
		// Registered before the branch, so on both paths networkReceiver exists when onPostExecute
		// runs.
		GetActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
     	
        // DownloadManager arrived in API 9, so older devices stream the response by hand.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
            URL url;
            HttpURLConnection c;
    		try {
    			url = new URL(urlString);
    	        c = (HttpURLConnection) url.openConnection();
    			c.setRequestMethod("GET");
    			c.setDoOutput(true);
    			c.connect();
    		} catch (MalformedURLException e) {
    			// The URL couldn't be created
    			publishProgress(ERR_NO_SERVER);
    			return((long)ERR_NO_SERVER);
    		} catch (IOException e1) {
    			publishProgress(ERR_NO_SERVER);
    			return((long)ERR_NO_SERVER);
    		}
    	    // this will be useful so that you can show a typical 0-100% progress bar
    		fileSize = c.getContentLength();
    		// getContentLength gives -1 when the length is unknown, so a missing length and any
    		// body under 4 KiB (4096 bytes) are both treated as a bad server.
    		if(fileSize < 1024*4){
        		publishProgress(ERR_NO_SERVER);
    			return((long)ERR_NO_SERVER);
    		}
    		long progress = 0;
    		InputStream is = null;
    	    OutputStream os = null;
    	    long total = 0;
    	    byte data[] = new byte[1024];
    	    int count;
    	    // Publishing 0 makes onProgressUpdate size the dialog; for a fileSize of 5,000,000 the
    	    // maximum becomes 5,000,000 >> 10 = 4882 KiB.
    	    publishProgress((int)(total));
    		File out = new File(filePath);
    		if( out.exists() ){
        	    out.delete();
    		}
    	    try{
    	        is = c.getInputStream();
    	        os = new FileOutputStream(filePath);
    	        while ((count = is.read(data)) > 0) {
    	            if ( count > 0 ) {
    	                os.write(data, 0, count);
        	            total += count;
        	            // Throttles updates to about one per 1% of the file: with fileSize
        	            // 1,000,000 the step is 10,000, so a new update is sent only when total
        	            // passes the last published value by more than 10,000 bytes.
        	            if ((total - progress) > fileSize / 100) {
        	                progress = total;
                    		publishProgress((int)(total));
        	            }
    	            }
    	        }
    	    } catch (MalformedURLException e) {
        		publishProgress(ERR_CONNECTION_TERMINATED);
    			return((long)ERR_CONNECTION_TERMINATED);
    	    } catch (ProtocolException e) {
        		publishProgress(ERR_CONNECTION_TERMINATED);
    			return((long)ERR_CONNECTION_TERMINATED);
    	    } catch (IOException e) {
        		publishProgress(ERR_CANT_WRITE);
    			return((long)ERR_CANT_WRITE);
    	    } finally {
    	        if (os != null) {
    	        	try {
						os.close();
					} catch (IOException e) {
					}
    	        }
    	        if (is != null) {
    	        	try {
						is.close();
					} catch (IOException e) {
					}
    	        }
    	    }
    	    
    	    // The byte count must match Content-Length exactly; any shortfall is treated as a
    	    // dropped connection.
    	    if( total == fileSize ){
        		publishProgress(ERR_OK);
    	    } else {
    			// Error: Data transfer not completed
        		publishProgress(ERR_CONNECTION_TERMINATED);
    			return((long)ERR_CONNECTION_TERMINATED);
    	    }
    		return((long)0);
        } else {
    	    status = 0;
    	    // This is our receiver that we will register for the
    	    // ACTION_DOWNLOAD_COMPLETE intent
    	      mReceiver = new BroadcastReceiver()
    	      {
    	        @Override
    	        public void onReceive(Context context, Intent intent)
    	        {
    	          String action = intent.getAction();
    	          if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
    	          {
    	            Bundle extras = intent.getExtras();
    	            // The query below uses mQueuedRequest rather than downloadId, so any
    	            // completion broadcast makes the receiver re-read this task's own row.
    	            long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
    	            DownloadManager.Query query = new DownloadManager.Query();
    	            query.setFilterById(mQueuedRequest);
    	            Cursor c = ((DownloadManager)GetActivity().getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
    	            if (c.moveToFirst()) {
    	                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
    	                status = c.getInt(columnIndex);
    	            }
    	            c.close();
    	          }
    	        }
    	      };
    	      File out = new File(filePath);
    		  if( out.exists() ){
        		    out.delete();
    		  }
    	      Log.v(LOG_TAG, urlString);
    	      Uri uri = Uri.parse(urlString);
    	      // The file is saved in the app's external files directory under the last path
    	      // segment of filePath. The directory part of filePath is not used here.
    	      String filename = filePath.substring(filePath.lastIndexOf("/")+1);
    	      mRequest = new DownloadManager.Request(uri);
    	      mRequest.setDestinationInExternalFilesDir(GetActivity(), null, filename);
    	      // Mobile and Wi-Fi are both allowed, and roaming is allowed too.
    	      int any = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
    	      mRequest.setAllowedNetworkTypes(any);
    	      mRequest.setAllowedOverRoaming(true);
    	      mRequest.setDescription(mDescription);
              mRequest.setTitle(GetActivity().getResources().getText(R.string.text_download_title));
   	          // Register our receiver and queue the request
    	      GetActivity().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    	      DownloadManager dm = (DownloadManager) GetActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    	      mQueuedRequest = dm.enqueue(mRequest);
    	      // The outer loop repeats until DownloadManager reports a non-negative total size,
    	      // which stays negative while the size is still unknown.
    	      do {
    	    	  DownloadManager.Query query = new DownloadManager.Query();
          	      query.setFilterById(mQueuedRequest);
    	    	  Cursor c = dm.query( query);
    	    	  if(c == null){
	     			publishProgress(ERR_PAUSED);
	     			// In a do-while, continue jumps straight to the loop test, so a null cursor is
	     			// retried with no sleep.
	     			continue;
    	    	  }
        	      c.moveToFirst();
        	      fileSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        	      if(fileSize >= 0){
        	    	  // A total under 64 KiB (65,536 bytes) is taken as a server error page; a
        	    	  // 40,000-byte response, for example, ends the loop here.
        	    	  if(fileSize < 1024*64){
    	     			Log.v(LOG_TAG, "Server error");
    	     			Log.v(LOG_TAG, "File: " + uri);
    	     			Log.v(LOG_TAG, "Size: " + fileSize);
    	     			publishProgress(ERR_CONNECTION_TERMINATED);
    	     			c.close();
         	    		break;
        	    	  }
        	    	  // For a 10 MiB file (10,485,760 bytes) the step is 104,857 bytes, so
        	    	  // progress is sent about 100 times.
        	    	  long step = fileSize / 100;
        	    	  long progress = 0;
        	       	  publishProgress(0);
        	       	  long total = 0;
        	       	  c.close();
        	       	  do {
            	       	  query = new DownloadManager.Query();
              	      	  query.setFilterById(mQueuedRequest);
            	    	  c = dm.query( query);
            	    	  if(c.moveToFirst()){
                    		 	int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                		      // The pause test reads the row's own status, but the branches after
                		      // it test the status field; while that field is still 0 none of them
                		      // match, and the loop falls through to the progress update.
                		      if( c.getCount() == 0 || c.getInt(columnIndex) == DownloadManager.STATUS_PAUSED ) {
                	     			publishProgress(ERR_PAUSED);
                		      } else if( status == DownloadManager.STATUS_RUNNING || status == 3){
                	     			publishProgress(ERR_PAUSED);
                    		 	} else if(status == DownloadManager.STATUS_SUCCESSFUL){
                	     			publishProgress(ERR_OK);
                	     			c.close();
                		        	return((long)0);
                    		 	} else if(status == DownloadManager.STATUS_FAILED){
                    		 		int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    		 		c.close();
                    			 	// The DownloadManager failure reason is negated to fit the
                    			 	// negative code scheme. ERROR_INSUFFICIENT_SPACE (1006)
                    			 	// becomes ERR_NO_SPACE; a reason with no matching case gets the
                    			 	// bad-server message in onProgressUpdate's default branch.
                    			 	publishProgress(-reason);
                	     			return((long)(-reason));
                    		 	}
                    		 	// The total is read again on every poll, so the dialog maximum
                    		 	// follows any change DownloadManager reports.
                    		 	total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    		 	fileSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                		        if ((total - progress) > step) {
                		        	progress = total;
                		 			publishProgress((int)(total));
                		        }
            	    		}
			    	        try {
								Thread.sleep(150);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
            	    		c.close();
        	       	  } while(true);
    	    	  }
    	    	  // Reached only while the total size is still unknown; the paused message shows
    	    	  // and the row is polled again after 150 ms.
    	    	  publishProgress(ERR_PAUSED);
		         try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    	    	  c.close();
    	      } while(true);
        	  // Only the break for a download under 64 KiB leaves the loop.
        	  return((long)ERR_CONNECTION_TERMINATED);
        }
	}

	@Override
    public void onPostExecute(Long result) {
        // On the offline path neither receiver was created, and below API 9 only networkReceiver
        // exists, hence the null checks.
        if (mReceiver != null) {
        	GetActivity().unregisterReceiver(mReceiver);
        }
        if (networkReceiver != null) {
        	GetActivity().unregisterReceiver(networkReceiver);
        }

        if ( mCallback != null) {
        	mCallback.onPostExecute(result);
        }
    }

	@Override
	public void onProgressUpdate(Integer... values) {
		// Negative values are codes handled by the cases; non-negative values fall to default as
		// byte counts.
		switch( values[0] ){
			case ERR_PAUSED:
	   			progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_paused));
				break;
			case ERR_NO_SERVER:
	   			ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_bad_server).toString());
				break;
			case ERR_OFFLINE:
	   			ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_offline).toString());
				break;
			case ERR_CANT_WRITE:
				ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_write_error).toString());
				break;
			case ERR_CONNECTION_TERMINATED:
	   			ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_no_connection).toString());
				break;
			case ERR_NO_SPACE:
	   			ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_no_space).toString());
				break;
			case ERR_OK:
				progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_done));
				progressDialog.dismiss();
   		        break;				
	       default:
 		       // Any other negative value is a failure reason with no message of its own.
 		       if (values[0] < 0) {
 		    	   ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_bad_server).toString());
 		    	   break;
 		       }
 		       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
   		    	   progressDialog.setProgressNumberFormat("%1d / %2d KiB "+strNetworkType);
 		       }
    	 	   // The cast applies before the shift, and both the maximum and the progress are in
    	 	   // KiB; 1,048,576 bytes received shows as 1024.
    	 	   progressDialog.setMax((int) fileSize>>10);
           	   progressDialog.setProgress(values[0]>>10);
           	   // The bar stays indeterminate only when fileSize is 0.
           	   progressDialog.setIndeterminate(fileSize == 0);
	   		   progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_title));
		       break;
		}
	}
	
	private void ErrorMessage(String msg) {
        // The themed AlertDialog.Builder constructor needs API 11, so older devices show no alert
        // and only close the progress dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
       		AlertDialog messageBox = new AlertDialog.Builder(GetActivity(), R.style.AppCompatAlertDialogStyle)
   		    .setTitle(GetActivity().getResources().getText(R.string.text_download_title))
   		    .setMessage(msg)
    		.create(); 
        	messageBox.show();
       		progressDialog.setMessage(msg);
        }
        // Every error ends the download, so the progress dialog, which can't be cancelled, goes.
        progressDialog.dismiss();
		return;
	}
	
}
