/*
 * Uploads one JPEG from an InputStream as a multipart POST to the server's savesnap path on a
 * background thread, then reports an UPLOAD_SNAP Response to the callback. The body holds an
 * is_uploading field and the image part. Only an HTTP 200 marks success, and the reply body is
 * never read into the Response.
 */
package com.brireza.account;

import android.os.AsyncTask;
import android.util.Log;

import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.JsonUtils;
import com.brireza.helper.ResourceUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SnapUploadTask extends AsyncTask<Object, Object, Object> {
	private Response response;
	private ApiCallback listener;
	/**
	 * The task takes ownership of the stream and closes it in doInBackground's finally, whether or
	 * not the upload succeeds.
	 */
	private InputStream imageStream;
	
	public SnapUploadTask(ApiCallback listener, InputStream imageStream) {
		this.listener = listener;
		this.response = new Response();
		this.response.status = ResultStatus.FAILURE;
		this.response.requestType = RequestType.UPLOAD_SNAP;
		this.imageStream = imageStream;
	}
	
	@Override
	protected Object doInBackground(Object... v) {
		String endpoint = "/savesnap.php";
		
		// Built from the server URL, the post path and the endpoint, and rebuilt on every task.
		String baseUrl = ResourceUtils.getServerUrl(listener.getContext2())  + ResourceUtils.getPostPath(listener.getContext2()) + endpoint;
		
		URL url;
		HttpsURLConnection connection = null;
		
		try {
			url = new URL(baseUrl);
			
			connection = (HttpsURLConnection) url.openConnection();

			// Under the multipart format, no line of the image bytes may match this marker, or the
			// parts split in the wrong place.
			String boundary = "0x0hHai1CanHazB0undar135";
			
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
			
			DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
 
			// write "is_uploading"
			outputStream.writeBytes("\r\n--" + boundary + "\r\n");
			outputStream.writeBytes("Content-Disposition: form-data; name=\"is_uploading\"\r\n\r\n");
			outputStream.writeBytes("1\r\n");
			
			// write the image 
			outputStream.writeBytes("\r\n--" + boundary + "\r\n");
			outputStream.writeBytes("Content-Disposition: form-data; name=\"txtimage\"; filename=\"uploadimage.jpg\"\r\n" );
			outputStream.writeBytes("Content-Type: image/jpeg\r\n\r\n");
			
			// copy image contents from image stream
			final int buffer_size = 1024*1024;

			// Chunks of up to 1 MiB, until read returns -1 at the end of the stream.
			byte[] buffer = new byte[buffer_size];
		    
			int bytesRead = imageStream.read(buffer, 0, buffer_size);
			while (bytesRead > 0)
			{
			    outputStream.write(buffer, 0, bytesRead);
			    bytesRead = imageStream.read(buffer, 0, buffer_size);
			}			
						
			// Two trailing dashes after the boundary end the multipart body.
			outputStream.writeBytes("\r\n--" + boundary + "--\r\n");

			// This call sends the body and waits for the status line. The response body is never
			// read; disconnect below closes it.
			int responseCode = connection.getResponseCode();

			outputStream.flush();
			outputStream.close();
			
			// Any other code, such as 201 or 500, leaves the initial FAILURE status.
			if (responseCode == 200) {
				this.response.status = ResultStatus.SUCCESS;
			}
		} catch (Exception e) {
			Log.e("error", "error", e);
			this.response.status = ResultStatus.NO_CONNECTION;
		} finally {
			if (connection != null)
				connection.disconnect();
			try {
				imageStream.close();
			} catch (IOException ignored) {
			}
		}
		
		return null;
	}
	

	/**
	 * The listener is always called, with no session checks and no navigation.
	 */
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
    	listener.onResult(this.response, JsonUtils.getData(this.response));
	}
		
}
