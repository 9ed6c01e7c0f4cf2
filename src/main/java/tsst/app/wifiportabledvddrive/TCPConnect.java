/*
 * Sends one request to serverIP:serverPort and collects the reply. Callers set both fields and
 * call run() directly, which blocks on their own thread. In string mode it sends one line and
 * stores one reply line in return_msg. In byte mode it writes the copied command and collects
 * reads into bReadBuffer until end of stream, or after the first read when isBypass is set. result
 * stays 0 on success; it becomes 1 if sending or reading fails, and 2 if resolving, connecting or
 * closing fails.
 */
package tsst.app.wifiportabledvddrive;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPConnect implements Runnable {
    public String serverIP;
    public int serverPort;
    private InetAddress serverAddr;
    private Socket socket;
    private String msg;
    public String return_msg;
    private byte[] bSendcmd;
    public byte[] bReadBuffer;
    public int result;
    private int totalReadCnt;
    private int readByteCnt;
    private byte[] bReadByte = new byte[65535];
    private boolean isBypass = false;

    public TCPConnect(String message) {
        msg = message;
        result = 0; // no error
    }

    /**
     * Copies the first sz bytes, so sz must not exceed cmd.length.
     */
    public TCPConnect(byte[] cmd, int sz) {
        bSendcmd = new byte[sz];
        bReadBuffer = new byte[65535];
        for (int i=0; i<sz; i++) {
            bSendcmd[i] = cmd[i];
        }
        msg = null;
        result = 0; // no error
    }

    public TCPConnect(byte[] cmd, int sz, boolean isBypass) {
        bSendcmd = new byte[sz];
        bReadBuffer = new byte[65535];
        for (int i=0; i<sz; i++) {
            bSendcmd[i] = cmd[i];
        }
        msg = null;
        result = 0; // no error
        this.isBypass = isBypass;
    }

    @Override
    public void run() {
        boolean connected = false;
        try {
            // serverIP must be set before run is called.
            serverAddr = InetAddress.getByName(serverIP);
            Log.d("TCP", "C: Connecting...");
            socket = new Socket(serverAddr, serverPort);
            try {
                Log.d("TCP", "C: Sending: '" + msg + "'");
                if (msg != null) {
                    PrintWriter out = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream())),
                            true);
                    out.println(msg);
                } else {
                    socket.getOutputStream().write(bSendcmd);
                    socket.getOutputStream().flush();
                }
                Log.d("TCP", "C: Sent.");

                Log.d("TCP", "C: Done.");

                if (msg != null) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));
                    return_msg = in.readLine();
                } else {
                    connected = (socket == null ? false : true) & socket.isConnected();
                    if (connected) {
                        totalReadCnt = 0;
                        // isConnected stays true after the peer closes, so the loop actually ends
                        // when read returns -1.
                        for (; socket.isConnected();) {
                            readByteCnt = socket.getInputStream().read(bReadByte);
                            if (readByteCnt == -1) {
                                break;
                            }
                            // A reply longer than 65535 bytes makes arraycopy throw, and the catch
                            // below sets result to 1.
                            System.arraycopy(bReadByte, 0, bReadBuffer, totalReadCnt, readByteCnt);
                            totalReadCnt += readByteCnt;
                            // Stops after the first chunk, for replies where the server keeps the
                            // socket open.
                            if (isBypass) {
                                break;
                            }
                        }
                        Log.d("TCP", "C: Server send to me this message -->" + return_msg);
                    }
                }
            } catch (Exception e) {
                result = 1;
                Log.e("TCP", "C: Error1", e);
            } finally {
                // An exception from close escapes to the outer catch and sets result to 2.
                socket.close();
            }
        } catch (Exception e) {
            result = 2;
            Log.e("TCP", "C: Error2", e);
        }
    }
}
