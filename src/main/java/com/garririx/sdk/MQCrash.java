package com.garririx.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide uncaught exception handler. It logs the stack trace, appends it with a timestamp to
 * the MQ log file, and then kills the process.
 */
class MQCrash implements Thread.UncaughtExceptionHandler {
	
	private static Context appContext = null;
	private static MQCrash instance = null;
	
	public static MQCrash getInstance()
    {
        synchronized (MQCrash.class)
        {
            if (instance == null)
            {
                instance = new MQCrash();
            }
            return instance;
        }
    }
	
	public void init(Context context) {
        // This is static, so the context from the most recent init() is the one used to find the
        // log file.
        appContext = context;
        
        appContext.startService(new Intent(appContext, MQCrashService.class));

        // The previous default handler is not kept or chained, so it is never called after this.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		
		Log.d("MQLib", "--------------------");
		Log.d("MQLib", "name: " + t.getName());
		Log.d("MQLib", "id: " + t.getId());
		Log.d("MQLib", "exception: " + e);
		
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		printWriter.close();

		Log.d("MQLib", "exception: " + stringWriter.toString());
		Log.d("MQLib", "--------------------");
        
        try {
        	SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = timeformat.format(new Date());
        	
            RandomAccessFile raf = new RandomAccessFile(MQUtils.getMQLogFile(appContext), "rw");
        	
        	// Seeking to the end makes each crash append to the log instead of overwriting it.
        	raf.seek(raf.length());
        	// writeBytes keeps only the low byte of each char, so non-ASCII text is not written
        	// intact.
        	raf.writeBytes(time);
        	raf.writeBytes("\n--------------------\n");
        	raf.writeBytes(stringWriter.toString());
        	raf.writeBytes("--------------------\n");
            
            raf.close();

	    } catch (FileNotFoundException e1) {
	            e1.printStackTrace();
	    } catch (UnsupportedEncodingException e2) {
	            e2.printStackTrace();
	    } catch (IOException e3) {
	            e3.printStackTrace();
	    }
        
        // The process is killed whether or not the file write succeeded.
        Process.killProcess(Process.myPid());
	}

}
