/*
 * Starts a definition download by asking the server for the file that matches a firmware
 * signature. DownloadResponseHandler and IniFileDownloadHandler read this object's listener and
 * optional reporter and store the file name on it. Every status message and outcome flows back
 * through these fields.
 */
package com.elleren.project;

import com.b.a.a.a_2;
import com.elleren.notification.progress.ProgressReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DefinitionDownloader {
    private final static String TAG = DefinitionDownloader.class.getName();

    final DownloadListener listener;
    ProgressReporter reporter;

	String signature;
    String fileName;
    
    public DefinitionDownloader(final ProgressReporter reporter, final DownloadListener listener){
        this.listener = listener;
        this.reporter = reporter;
    }
    
    public final void download(final String inSignature){
    	this.signature = inSignature;
        
        if (reporter != null) {
            reporter.beginTask("Checking server for definition file");
        }
        
        String sigUrl = null;
        try {
            // Encoding keeps characters such as spaces or ampersands in the signature from
            // breaking the query string.
            sigUrl = URLEncoder.encode(this.signature,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new AssertionError("UTF-8 unknown");
        }
        
        final String requestString = String.format("http://www.ini-server.example/ini/getinifile.php?signature=%1$s", sigUrl);
        
        a_2 client = new a_2();
        client.a(requestString, new DownloadResponseHandler(this));
    }
}
