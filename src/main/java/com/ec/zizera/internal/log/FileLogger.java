/*
 * Appends lines to one log file whose path comes from Settings. The static getLogFile finds or
 * creates that file once and caches it, and the static log method opens it in append mode for each
 * line and closes it again. IO failures are swallowed, so logging never throws to the caller.
 */
package com.ec.zizera.internal.log;

import android.content.Context;

import com.ec.zizera.internal.configuration.Settings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileLogger {
	
	public static final String DEFAULT_FILENAME = "log.txt";
	private static final String TAG = "FileLogger";
	
	
	Context mContext = null;
	private String fileName = DEFAULT_FILENAME;
	private boolean append = false;
    private PrintWriter writer;
	
	public FileLogger()
	{
		
	}
	
	public FileLogger(Context c)
	{
		mContext = c;
	}
	
	/**
	 * The file where all the log contents go.
	 */
	private static File mSdCardLogFile = null;
	protected boolean logOpen;
	
	  /**
     * Gets the log file, creating it if possible, and returns a handle to
     * it.
     */
    public synchronized static File getLogFile() {
    	
    	// The cache is filled only when the file exists after the creation attempt; if creation
    	// fails, null is returned and the next call tries again.
    	if(mSdCardLogFile == null) {
	        
			File f = new File(Settings.getLogFilePath());
			if(!f.exists()) {
				try {
					// A failure from createNewFile is ignored, and the exists check below decides
					// the outcome.
					f.createNewFile();
				} catch (IOException e) {}
			}
			if (f.exists()) {
				mSdCardLogFile = f;
			}
		
    	
	        if(mSdCardLogFile == null) {
	            return mSdCardLogFile;
	        }
		}
        return mSdCardLogFile;
    }
    
    public static void log(String logs) {
    	// getLogFile also fills mSdCardLogFile, which the writer below uses; when it returns null
    	// the line is dropped.
    	if(getLogFile()==null) {
    		return;
    	}
    	try {
    		
    		BufferedWriter buf = null;
    		try {
    		// A new writer is opened for each line with append set to true, so earlier content is
    		// kept; closing it in finally flushes the line even when append throws.
    		buf = new BufferedWriter(new FileWriter(mSdCardLogFile, true));    		
    		buf.append(logs);
    		buf.newLine();
    		} finally {
    			if (buf != null) {
    				buf.close();
    			}
    		}

    		
    	} catch (IOException ioe) {
    		
    	}
    }
    
    public void setFileName(String fileName)
    {
    	// A null name is ignored and the current name stays.
    	if(fileName != null)
    	{
    		this.fileName = fileName;
    	}
    	
    }
    
    public void setAppend(boolean append)
    {
    	this.append = append;
    }
    
  
	

}
