package com.obsatro.lbs.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.obsatro.lbs.sdk.util.DownloadManager;
import com.obsatro.lbs.sdk.util.SDKContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Don't forget to set developer key!
 * 
 * LBSOperation is a template/abstract class of the operation to perform in the http_call thread.
 * In this implementation an operation will be terminated whenever an exception will be thrown.
 */
public abstract class LBSOperation implements Runnable {
    
    /**
     * TYPE_TEXT = 0
     */
    public static final int TYPE_TEXT = 0;
    /**
     * TYPE_RAW = 1
     */
    public static final int TYPE_RAW = 1;
    /**
     * TYPE_BITMAP = 2
     */
    public static final int TYPE_BITMAP = 2;
    
    /**
     * START = 0
     */
    public static final int START = 0;
    /**
     * ERROR = 1.
     */
    public static final int ERROR = 1;
    /**
     * SUCCESS = 2.
     */
    public static final int SUCCESS = 2;
    
    int status;
    
    int type;
    
    private LBSHandler handler;

    /**
     * parsed and processed data.
     */
    public Object data;
    
    /**
     * format right, parsed and processed data.
     * 
     * @return retrieved data in the request operation
     */
    public Object getData() {
        return data;
    }
    
    /**
     * url to call.
     */
    public String url;
    private String apiKey;
    
    /**
     * payload can be everything that origined the operation.
     */
    public Object payload;
    
    /**
     * Constructor.
     * @param type Stype of operation.
     * @param payload Payload.
     * @throws Exception while initializing
     */
    public LBSOperation(int type, Object payload) throws Exception {
    	// The key is checked when the operation is built; a null or empty key throws, so no
    	// handler exists and the object is never returned.
    	apiKey = SDKContext.getL2Key();
    	if (apiKey == null || apiKey.isEmpty()) {
            status=ERROR;
            Log.d("LBSOperation", "You must provide a valid developer key to the SDK context." + apiKey);
            throw new Exception("You must provide a valid developer key to the SDK context." + apiKey);
        }
        this.payload = payload;
        this.type = type;
        // The handler binds to the Looper of the constructing thread, so construct on a thread
        // that has one; listener callbacks then run there, not on the download thread.
        this.handler = new LBSHandler(this);
    }
    
    /**
     * start will add this operation to DownloadManager's queue.
     */
    public void start() {
        // The URL is fixed when the operation is queued; run reads it, so start must come before
        // run.
        url = this.getTemplateUrl(apiKey);
        DownloadManager.getInstance().add(this);
    }
    
    /**
     * procesEntity reads the response as text.
     * 
     * @param entity to process
     * 
     * @throws IllegalStateException Illegal state.
     * @throws IOException IO Exception
     */
    private void processEntity(final HttpEntity entity) throws IllegalStateException, IOException {
        // Content length is -1 when unknown
        final StringBuilder content = new StringBuilder((int) Math.max(entity.getContentLength(), 0));
        // readLine drops line breaks, so a multi-line body is joined with no separators.
        final InputStreamReader reader = new InputStreamReader(entity.getContent(), "UTF-8");
        try (final BufferedReader in = new BufferedReader(reader)) {
            for (String line; (line = in.readLine()) != null; ) {
                content.append(line);
            }
        }
        // Text is parsed on the download thread and SUCCESS carries null, so the handler keeps the
        // data parseData set.
        if (this.type == LBSOperation.TYPE_TEXT) {
            //Process as text
            parseData(content.toString());
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.SUCCESS, null));
            
        } else {
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.SUCCESS, content.toString()));
        }
    }
    
    /**
     * processRaw is when the format is: TTR.
     * 
     * @param entity to process
     *            
     * @throws IOException IO Exception
     */
    private void processRaw(final HttpEntity entity) throws IOException {
        // Buffering loads the whole body into memory, which lets getContentLength size the array
        // below.
        final BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
        try {
            final byte[] toProcess = new byte[(int) buffer.getContentLength()];
            final InputStream in = buffer.getContent();
            try {
                in.read(toProcess);
            } finally {
                in.close();
            }
            this.handler
            .sendMessage(Message.obtain(this.handler, LBSOperation.SUCCESS, toProcess));
        } catch (final OutOfMemoryError e) {
            // Memory errors become ERROR messages; for raw operations the handler does not call
            // the listener on error.
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.ERROR, new Exception(
                    "Out of Memory Error")));
        } catch (final Exception e) {
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.ERROR, e));
        }
    }
    
    /**
     * processBinary is when the format is binary.
     * 
     * @param entity Entity to Process
     * 
     * @throws IOException IO Exception
     */
    private void processBinary(final HttpEntity entity) throws IOException {
        final BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
        try {
            // decodeStream returns null for undecodable content, which is still reported as
            // SUCCESS with null data.
            final Bitmap bitmap = BitmapFactory.decodeStream(buffer.getContent());
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.SUCCESS, bitmap));
        } catch (final OutOfMemoryError e) {
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.ERROR, new Exception(
                    "Out of Memory Error")));
        } catch (final Exception e) {
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.ERROR, e));
        }
    }
    
    /**
     * Performs the request and processes the response according to the operation type.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
	public void run() {
        // Posted first, so status reads START until the result message is handled.
        this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.START));
        final DefaultHttpClient client = new DefaultHttpClient();
        final HttpGet get = new HttpGet(this.url);

        //Sets a timeout for connection
        final HttpParams params=client.getParams();
        // Only connecting is bounded, 5000 ms = 5 s; no read timeout is set.
        final int timeoutConnection = 5000; //milliseconds
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        try {
            final HttpResponse response = client.execute(get);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("HTTP status " + statusCode);
            }
            if (this.type == LBSOperation.TYPE_TEXT) {
                processEntity(response.getEntity());
            } else {
                if (this.type == LBSOperation.TYPE_RAW) {
                    processRaw(response.getEntity());
                } else {
                    // Any type other than TEXT or RAW is decoded as a bitmap.
                    processBinary(response.getEntity());
                }
            }
        } catch (final Exception e) {
            // processRaw and processBinary catch their own exceptions, so failures here come from
            // the request or from reading text.
            this.handler.sendMessage(Message.obtain(this.handler, LBSOperation.ERROR, e));
        }
        // Runs after both the success path and the caught-exception path.
        client.getConnectionManager().shutdown();
        DownloadManager.getInstance().didComplete();
    }
    
    /**
     * Get Template Url by response.
     * 
     * @param mapKey Map credentials
     * 
     * @return template URL
     */
    public abstract String getTemplateUrl(String mapKey);
    
    /**
     * This should format the data too!
     * 
     * @param data of the request
     */
    public abstract void parseData(String data);
    
    /**
     * Listener will call this when the call is done.
     * @param payload this The original operation which called the function.
     */
    public abstract void callListener(Object payload);
    
    /**
     * getStatus will return me the status of this operation.
     * @return status new status
     */
    public int getStatus() {
        return this.status;
    }
    
}
