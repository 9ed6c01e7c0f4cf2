/*
 * Sends a fixed five-byte command to the server at serverIP on port 6311 and collects the reply in
 * bReadBuffer, reporting the outcome in result. A caller sets serverIP and then calls run(), which
 * blocks while it connects, writes the command, reads until the buffer is full or the stream ends,
 * and closes the socket. result is 0 on success, 1 when writing or reading fails, and 2 when
 * resolving or connecting fails. destroy() drops the arrays, so a later run() ends with result 1.
 */
package com.android.prodvd.utils;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TCPConnect
{
	private Socket socket;
    private InetAddress serverAddr;
	public String serverIP;
    private int serverPort = 6311;

    /**
     * Holds the reply from index 0 onward; the read loop stops once all 256 bytes are used.
     */
    public byte[] bReadBuffer = new byte[256];
    /**
     * Scratch buffer for one read call; its contents are then copied into bReadBuffer.
     */
    private byte[] bReadByte = new byte[256];
    private int totalReadCnt;
    private int readByteCnt;

    /**
     * Filled by the constructor and sent unchanged on every run().
     */
    private byte[] cmdHDD = new byte[5];

    public int result;

    public TCPConnect()
    {
        cmdHDD[0] = 'a';
        cmdHDD[1] = 8;
        cmdHDD[2] = 7;
        cmdHDD[3] = 0;
        cmdHDD[4] = 0;
    }

    public void destroy()
    {
        cmdHDD = null;
        bReadBuffer = null;
        bReadByte = null;
    }

    public void run()
    {
        // Cleared first so a failure code from an earlier call does not carry over.
        result = 0;

        try
        {
            // Retrieve the ServerName
            serverAddr = InetAddress.getByName(serverIP);

            // Create new Socket
            socket = new Socket(serverAddr, serverPort);
    
            try
            {
                OutputStream out = socket.getOutputStream();

                out.write(cmdHDD);
                out.flush();

                // Receive data until the stream ends
                if ((null != socket) && socket.isConnected())
                {
                	totalReadCnt = 0;
             
                    // isConnected() stays true once the socket has connected, so this loop ends
                    // only through one of the breaks below or an exception.
                    while (socket.isConnected())
                    {
                    	LogManager.writeDebug(" =================  readByteCnt  == " + readByteCnt);
                    	int space = bReadBuffer.length - totalReadCnt;
                    	if(space <= 0)
                    	{
                    		break;
                    	}
                    	// The request is capped by the remaining space, so the copy below cannot
                    	// overrun; for example, after 200 bytes at most 56 more are asked for.
                    	readByteCnt = socket.getInputStream().read(bReadByte, 0, Math.min(bReadByte.length, space));
                    	
                    	// A return of -1 means the server closed its side of the stream.
                    	if(readByteCnt == -1)
                    	{
                    		break;
                    	}
                    	
                    	System.arraycopy(bReadByte, 0, bReadBuffer, totalReadCnt, readByteCnt);
                    	
                    	totalReadCnt = totalReadCnt + readByteCnt;
                    }
                }
            }
            catch (Exception e)
            {
            	LogManager.writeDebug(result+"EEEEEEEEEEEEEEEEEE"+e.getMessage());
                result = 1; //cannot receive from socket
            }
            finally
            {
                // Runs on both success and failure, so the socket is closed before result is read.
                socket.close();
            }
        }
        catch (Exception e)
        {
        	result = 2; //cannot create socket
        	LogManager.writeDebug(result+"EEEEEEEEEEEEEEEEEE"+e.getMessage());
        }
        
        socket = null;
    }
}
