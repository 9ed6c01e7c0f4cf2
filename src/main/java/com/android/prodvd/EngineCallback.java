/*
 * Forwards engine events to one UI handler as message codes: groups 1, 2 and 4 become 410, 411 and
 * 413, and group 3 becomes 412 with msgId in arg1.
 */
package com.android.prodvd;

import android.os.Handler;
import android.os.Message;

import com.android.prodvd.utils.LogManager;

public class EngineCallback {	
	/**
	 * Static and replaced by each new instance, so callback posts to the handler given most
	 * recently.
	 */
	private static Handler handler;
	
	public EngineCallback(Handler h)
	{
		handler=h;
	}
	
    // called by the native engine; forwards events to the UI handler
    static int callback( int groupId, int msgId, Object obj )
	{		
		LogManager.writeDebug("Command: " + groupId + " value: " + msgId);
		Message msg = null;
		switch(groupId)
		{       		
			case 1:
				handler.sendEmptyMessage(410);  
				break;
				
			case 2:
				handler.sendEmptyMessage(411);  
				break;
				
			case 3:
				msg = handler.obtainMessage();
				msg.arg1=msgId;
				msg.what = 412;
				handler.sendMessage(msg);
				break;				
				
			case 4:	
				handler.sendEmptyMessage(413);
				break;
				
			default:
				break;
		}	
		
        return( 1 );
	}
	
	
	
}
