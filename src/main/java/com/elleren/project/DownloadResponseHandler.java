/*
 * Handles the server's reply to the signature query and picks the next step. An error_message
 * means no definition exists for that signature, and an ini_file entry starts a second download of
 * the named file into the INI directory. Anything else, like each of the other overrides, is
 * reported as a server error through the listener, with the reporter updated when present.
 */
package com.elleren.project;

import com.b.a.a.a_2;
import com.b.a.a.j;
import com.elleren.file_io.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class DownloadResponseHandler extends j {
    
	final DefinitionDownloader downloader;
	
	DownloadResponseHandler(DefinitionDownloader downloader){
		this.downloader = downloader;
	}
	
	@Override
	public final void a(final JSONObject jsonObject) {
    		// error_message wins even when ini_file is also present.
    		if (jsonObject.has("error_message")){
    			if (downloader.reporter != null) {
    	            downloader.reporter.updateTaskName("Definition file unavailable on server");
    			}
    			downloader.listener.onDefinitionUnavailable();
    		} else if (jsonObject.has("ini_file")) {
    			try {
    				final String encUrlStr = jsonObject.getString("ini_file");
    				String tempUrlStr = null;
    				try {
    			        tempUrlStr = URLDecoder.decode(encUrlStr, "UTF-8");
    				} catch (UnsupportedEncodingException e) {
    					// UTF-8 is always supported
    					throw new AssertionError("UTF-8 unknown");
    				}
    				final String urlStr = tempUrlStr;
    				// The name is the text after the last slash of the decoded URL, so
    				// ".../ini/ms2.ini" gives "ms2.ini". With no slash, lastIndexOf gives -1 and
    				// the whole string is kept. The result of uniqueFileName for the INI directory
    				// then replaces it.
    				downloader.fileName = urlStr.substring(urlStr.lastIndexOf('/')+1);
    				final File iniFileDir = FileManager.getIniDir();
    				downloader.fileName = FileManager.uniqueFileName(iniFileDir, downloader.fileName);
    				File iniFile = new File(iniFileDir + File.separator + downloader.fileName);
			    a_2 client = new a_2();
    				client.a(urlStr, new IniFileDownloadHandler(downloader, iniFile));
    			} catch (JSONException ignored) {}
    		} else {
    			if (downloader.reporter != null) {
    	            downloader.reporter.updateTaskName("Error accessing server for definition file");
    			}
    			downloader.listener.onDefinitionError();
    		}
	} 
	/**
	 * Same reporting as the last branch above: error text on the reporter, then onDefinitionError.
	 */
	@Override
	public final void f() {
		if (downloader.reporter != null) {
            downloader.reporter.updateTaskName("Error accessing server for definition file");
		}
		downloader.listener.onDefinitionError();
	}
    
	@Override
	public final void g() {
		if (downloader.reporter != null) {
            downloader.reporter.updateTaskName("Error accessing server for definition file");
		}
		downloader.listener.onDefinitionError();
	}

	@Override
	public final void h() {
		if (downloader.reporter != null) {
            downloader.reporter.updateTaskName("Error accessing server for definition file");
		}
		downloader.listener.onDefinitionError();
	}
    
	@Override
	public final void i() {
		if (downloader.reporter != null) {
            downloader.reporter.updateTaskName("Error accessing server for definition file");
		}
		downloader.listener.onDefinitionError();
	}
	
	@Override
	public final void j() {
		if (downloader.reporter != null) {
            downloader.reporter.updateTaskName("Error accessing server for definition file");
		}
		downloader.listener.onDefinitionError();
	}
}
