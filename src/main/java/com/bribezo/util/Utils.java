/*
 * Static helpers that share no state. One group tears down a view tree by clearing listeners and
 * drawable callbacks and emptying view groups. The rest check connectivity, copy files and
 * URL-encode strings.
 */
package com.bribezo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bribezo.application.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;

public class Utils {
	
	/**
	 * Any Throwable during teardown is swallowed, so the caller gets no sign of failure; System.gc
	 * only requests a collection.
	 */
	public static void unbindReferences(Activity activity, int viewID){
		try{
			View someView = activity.findViewById(viewID);
			if(someView != null){
				unbindViewReferences(someView);
				if(someView instanceof ViewGroup)	unbindViewGroupReferences((ViewGroup) someView);
			}
			System.gc();
         }catch(Throwable e){}
    }
	
    /**
     * Recurses into every child before removeAllViews, because once removed the children can no
     * longer be reached through getChildAt.
     */
    private static void unbindViewGroupReferences(ViewGroup view){
    	int nrOfChildren = view.getChildCount();
        for(int i=0; i<nrOfChildren; i++){
            View someView = view.getChildAt(i);
            unbindViewReferences(someView);
            if (someView instanceof ViewGroup)  unbindViewGroupReferences((ViewGroup) someView);
        }
        try{
        	view.removeAllViews();
        }catch(Throwable me){}        
    }

    private static void unbindViewReferences(View view){
    	// Each listener is cleared in its own try, so one failure does not stop the rest.
    	try{	view.setOnClickListener(null);	}catch(Throwable e){}
    	try{	view.setOnCreateContextMenuListener(null);	}catch(Throwable e){}
    	try{	view.setOnFocusChangeListener(null);	}catch(Throwable e){}
    	try{	view.setOnKeyListener(null);	}catch(Throwable e){}
    	try{	view.setOnLongClickListener(null);	}catch(Throwable e){}
        
        Drawable cur = view.getBackground();
        if(cur != null){
        	// Clearing the callback detaches the background drawable from this view.
        	cur.setCallback(null);
        }
        
        if(view instanceof ImageView){
        	ImageView imageView = (ImageView) view;
        	Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
        // A destroyed WebView cannot be used again, so call this only when its screen is finished.
        if(view instanceof WebView){
        	((WebView)view).destroyDrawingCache();
        	((WebView)view).destroy();
        }
    }
    
    /**
     * Returns false when there is no active network; otherwise it resolves SERVER_URL_NAME, which
     * blocks the calling thread until the lookup ends.
     */
    public static boolean isNetAvailable(Context ctx){
    	// Requires an active connection and that the server name resolves
    	boolean status = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
        	try{
				InetAddress[] addressArray = InetAddress.getAllByName(Application.SERVER_URL_NAME);
				Application.log("Address: " + addressArray[0].getHostAddress());
				if(addressArray == null || addressArray[0].getHostAddress() == null){
					status = false;
				}else{
					status = true;
				}
			} catch (Exception e) {
				// A failed lookup still counts as connected
				status = true;
			}
            return status;
        }
        return false;
    }
    
    // Returns a String built from the char array
    public static final String getString(char[] c) {
        return new String(c);
    }
    
    /**
     * Returns true only when every byte was written and both streams closed without error; the
     * target is overwritten, not appended to.
     */
    public static boolean copyFile(File source, File target) {
        boolean result = false;
        FileInputStream input = null;
        try {
            input = new FileInputStream(source);
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(target);
                // A 512 KB buffer is reused for every read. The last read writes only bytesRead
                // bytes.
                final byte[] buffer = new byte[512 * 1024];
                int bytesRead;
                // For a 1,200,000-byte file, reads typically return 524,288, 524,288 and 151,424
                // bytes, then -1.
                while ((bytesRead = input.read(buffer)) != -1){
                	output.write(buffer, 0, bytesRead);
                }
                result = true;
            } finally {
                if (output != null) {
                    // An IOException from close reaches the outer catch, so the result becomes
                    // false even after a full copy.
                    output.close();
                }
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Encodes in UTF-8 form encoding, so "a b&c" becomes "a+b%26c"; on
     * UnsupportedEncodingException the empty string is returned.
     */
    public static String encode(String value){
    	String valueEncoded = "";
		try {
			valueEncoded = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			Application.log(e1);
		}
    	return valueEncoded;
    }
}
