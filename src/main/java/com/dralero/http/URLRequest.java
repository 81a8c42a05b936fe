/*
 * Keeps two handle tables, one for HTTP requests and one for file downloads, both keyed by
 * integers drawn from the same counter, so a handle number belongs to at most one entry. A
 * request's lifecycle is Connect to get a handle, then OpenRequest, optional AddRequestHeaders,
 * SendRequest, polling the GetResult methods, and finally CloseRequest. Every request method looks
 * its handle up through getHttpWebRequest and returns 0, an empty value or HTTP 400 when the
 * handle is unknown. Downloads start in DownloadFile, are polled with DownloadGetStatus, and leave
 * the table when DownloadGetPath is read. QueueRunnable hands work to a one-thread executor.
 */
package com.dralero.http;

import android.app.Activity;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.jalvovia.ContentDownloadListener;
import net.jalvovia.FileDownload;
import net.jalvovia.HttpLog;
import net.jalvovia.HttpRequest;
import net.jalvovia.HttpResponseMessage;

/**
 * Classe Principal, Manipula downloads e requisicoes de rede
 * 
 */
public class URLRequest {
	private static final String LOG_TAG = "URLRequest";
	
	/**
	 * Shared counter for request and download handles; it is pre-incremented, so the first handle
	 * issued is 1 and Connect and DownloadFile never hand out 0, which keeps 0 free as the failure
	 * value of AddRequestHeaders, OpenRequest and SendRequest.
	 */
	private int m_handleGenID;
	private Hashtable<Integer, HttpRequest> m_httpWebRequests;
	private Hashtable<Integer, FileDownload> m_httpWebFileDownloads;
	
    private static final int KEEP_ALIVE_TIME = 30;	
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	    
    /**
     * Core and maximum size are both 1, so queued runnables run one at a time in submission order.
     * The unbounded queue means execute does not reject work for lack of room, and the keep-alive
     * time does not stop the core thread because core timeout is not enabled here.
     */
    private final int NUMBER_OF_CORES = 1;
    private ThreadPoolExecutor mDecodeThreadPool;
    private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
	
    /**
     * Construtor.
     */
    public URLRequest() {
        
    	m_httpWebRequests = new Hashtable<Integer, HttpRequest>();
        m_httpWebFileDownloads = new Hashtable<Integer, FileDownload>();
    	
    	mDecodeThreadPool = new ThreadPoolExecutor(
        		NUMBER_OF_CORES,       // Initial pool size
        		NUMBER_OF_CORES,       // Max pool size
        		KEEP_ALIVE_TIME,
        		KEEP_ALIVE_TIME_UNIT,
        		mDecodeWorkQueue);
    }
    
    /**
     * Adiciona headers customizados a requisicao.
     * @param hWebRequest handle da requisicao
     * @param header nome do header
     * @param value valor do header
     */
    public int AddRequestHeaders(int hWebRequest, String header, String value)
    {

        // Returns 1 once the header is added to the message, or 0 when the handle is unknown.
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null)
            return 0;
        
        httpRequest.message.addHeader(header, value);        
        return 1;
    }

    /**
     * Fecha uma conexao HTTP e libera os recursos.
     * @param hWebRequest
     */
    public void CloseRequest(int hWebRequest)
    {
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null)
            return;

        // After removal, later lookups of this handle log "Invalid request" and behave as for an
        // unknown handle.
        m_httpWebRequests.remove(hWebRequest);
        
    }

    /**
     * Connecta em um end point.
     * @param url url do servidor
     * @param timeout timeout da conexao
     * @return handle da requisicao.
     */
    public int Connect(String url, int timeout)
    {
    	
    	HttpLog.debug(LOG_TAG, "Connect " + url);
        
        URL httpUrl = null;
        HttpRequest httpRequest;
        // A bad URL only leaves httpUrl null, so the caller still gets a handle, backed by a
        // request built without a URL.
        try {
        	httpUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Throwable t) {        			
			// any other failure also falls back to a request without a URL
		}
        
        if (httpUrl != null) {
			// The response callback is empty; callers read results by polling GetResultContent,
			// GetResultHeader and GetResultResponseCode, which use the request's response field.
			httpRequest = new HttpRequest(this, httpUrl) 
			{
				@Override
				public void onResponse(HttpResponseMessage response) {
		        			       

				}
			};
			
	       // Pre-increment: with the counter at 4 the new handle is 5, and the returned
	       // m_handleGenID equals that handle.
	       int handle = ++m_handleGenID;
	        
		   m_httpWebRequests.put(handle, httpRequest);
		            
	       return m_handleGenID;
        }
        
        httpRequest = new HttpRequest(this, null) 
        {
			@Override
			public void onResponse(HttpResponseMessage response) {
	                                                                  
				
			}
        };
        
        int handle = ++m_handleGenID;
        m_httpWebRequests.put(handle, httpRequest);
        
        return m_handleGenID;
    }

    /**
     * Faz o download de um arquivo.
     *
     * @param uri do arquivo
     * @param path local do arquivo
     */
    public int DownloadFile(Activity context, ContentDownloadListener contentDownloadListener, String uri, String path)
    {
        // Uses the same counter as Connect, so after Connect returned 5 this download gets 6. The
        // entry is stored before startDownload runs, so the handle can already be looked up when
        // the download starts.
        m_handleGenID++;
    	FileDownload fileDownload = new FileDownload(this, context, contentDownloadListener);
    	m_httpWebFileDownloads.put(m_handleGenID, fileDownload);
    	fileDownload.startDownload(uri, path, m_handleGenID);
    	
    	return m_handleGenID;
    }

    /**
     * Retorna o path do arquivo baixado.
     * @param hFile
     * @return path do arquivo
     */
    public String DownloadGetPath(int hFile)
    {
        // One-shot read: the entry is removed, so a second call returns "" and DownloadGetStatus
        // then answers 400 for this handle.
        if (m_httpWebFileDownloads.containsKey(hFile))
        {	
            FileDownload fileDownload = m_httpWebFileDownloads.get(hFile);
            m_httpWebFileDownloads.remove(hFile);
            return fileDownload.getFilePath();
        }

        return "";
    } 

    /**
     * Retorna o status do download de um arquivo.
     * @param hFile
     * @return status
     */
	public int DownloadGetStatus(int hFile) {

        // Unknown handles, including downloads whose path was already read, get HTTP 400.
        if (m_httpWebFileDownloads.containsKey(hFile))
        {	
            FileDownload fileDownload = m_httpWebFileDownloads.get(hFile);
            return fileDownload.getStatus();
        }
        
        HttpLog.error(LOG_TAG, "Bad request");
        return HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public byte[] GetResultContent(int hWebRequest)
    {
        // On an unknown handle or a missing response this returns a one-byte array rather than
        // null.
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null || httpRequest.response == null)
        {
        	HttpLog.error(LOG_TAG, "Bad response");
            return new byte[1];
        }
        
        return httpRequest.response.getData();

    }

    public String GetResultHeader(int hWebRequest)
    {
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null || httpRequest.response == null)
            return "";

        return httpRequest.response.getContent();
    }

    /**
     * Tells an unknown handle (400) apart from a known request that has no response yet (-1).
     */
    public int GetResultResponseCode(int hWebRequest)
    {
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null)
            return HttpURLConnection.HTTP_BAD_REQUEST;

        if (httpRequest.response == null)
            return -1;

        return httpRequest.response.getStatusCode();
    }

    public int OpenRequest(int hWebRequest, String verb, String pstrObjectName)
    {
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null)
            return 0;

        // Returns the same handle on success so calls can be chained, or 0 when the handle is
        // unknown.
        httpRequest.prepareMessage(verb, pstrObjectName);
        return hWebRequest;
    }

    public void QueueRunnable(Runnable runnable) {
    	
    	mDecodeThreadPool.execute(runnable);
    }

    public int SendRequest(int hWebRequest, String POSTFields)
    {
        HttpRequest httpRequest = this.getHttpWebRequest(hWebRequest);
        if (httpRequest == null)
            return 0;

        // Returns the handle after sending the body, or 0 when the handle is unknown.
        httpRequest.sendWithBody(POSTFields);
        return hWebRequest;
    }
  
    /**
     * Common lookup for all request methods; logs and returns null for any handle not in the
     * table.
     */
    public HttpRequest getHttpWebRequest(int handle) {
    	
    	if (m_httpWebRequests.containsKey(handle))
        {
    		return m_httpWebRequests.get(handle);
        }
        
    	HttpLog.error(LOG_TAG, "Invalid request " + handle);
    	
    	return null;
    }
    
    /**
     * Scans every download and returns the first whose uri equals targetUri, in Hashtable
     * enumeration order, or null; targetUri must not be null, since equals is called on it.
     */
    public FileDownload reverseHttpWebDownload(Uri targetUri) {
    	
        FileDownload fileDownload;
        
        Enumeration<Integer> enumeration = m_httpWebFileDownloads.keys();
        while (enumeration.hasMoreElements()) 
        {
        	int handle = enumeration.nextElement();
            fileDownload = m_httpWebFileDownloads.get(handle);

        	if (targetUri.equals(fileDownload.uri)) {
                
                return fileDownload;
            }
        }

        return null;
    }

}
