/*
 * Keeps one static Bluetooth RFCOMM connection to a receipt printer and writes ESC/POS commands
 * and GBK text to it. connectPrinter stores the caller's Handler and either reuses an open
 * connection or reads the saved printer entry and opens a socket through connectDevice. writeText
 * and writeBytes use the shared outputStream, so a connection must exist first. Write failures
 * close the socket and post status 2; connection failures post status 1.
 */
package com.bratelio.cashier.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bratelio.cashier.Applict;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class BluetoothPrinter {

    /**
     * Shared by all callers. It is null after disconnect or a failed connect and is replaced on
     * each connectDevice call.
     */
    public static BluetoothSocket socket = null;
    public static OutputStream outputStream = null;
    /**
     * Each connectPrinter call replaces this, so status messages reach only the most recent
     * caller.
     */
    private static Handler handler;

    // ESC/POS 指令常量
    public static final byte[] initCommand = {0x1B, 0x40};               // 初始化
    public static final byte[] alignLeftCommand = {0x1B, 0x61, 0x00};    // 居左对齐
    public static final byte[] alignCenterCommand = {0x1B, 0x61, 0x01};  // 居中对齐
    public static final byte[] boldOnCommand = {0x1B, 0x45, 0x01};       // 加粗开
    public static final byte[] boldOffCommand = {0x1B, 0x45, 0x00};      // 加粗关
    public static final byte[] largeFontCommand = {0x1D, 0x21, 0x11};    // 极大号字体
	public static final byte[] mediumFontCommand = {0x1D, 0x21, 0x01};   // 中号字体
	public static final byte[] normalFontCommand = {0x1D, 0x21, 0x00};   // 正常字体

    @SuppressLint("NewApi")
    private static int byteLength(String content) {
        // Width is counted in GB2312 bytes, so a Chinese character takes two columns and an ASCII
        // character one.
        return content.getBytes(Charset.forName("GB2312")).length;
    }

    @SuppressLint("NewApi")
    public static String formatCentered(String left,
                                        String center){
        StringBuilder sb = new StringBuilder();
        // left only reduces the width and is not appended, while center counts twice. Left "ab"
        // and center "合计" give 32-2-8=22, so 11 spaces go before "合计"; a negative result adds no
        // spaces.
        int spaces = 32 - byteLength(left) - byteLength(center)*2;
        for (int i = 0; i < spaces/2; i++) {
            sb.append(" ");
        }
        sb.append(center);
        return sb.toString();
    }

    //左右对齐
    @SuppressLint("NewApi")
    public static String formatLeftRight(String left,
                                         String right){
        StringBuilder sb = new StringBuilder();
        int lengthLeft = byteLength(left);
        int lengthRight = byteLength(right);
        sb.append(left);
        // "Total" and "12.00" give 32-5-5=22 spaces between them. If the two strings together take
        // more than 32 bytes, they are joined with no space.
        int spaces = 32 - lengthLeft - lengthRight;
        for (int i = 0; i < spaces; i++) {
            sb.append(" ");
        }
        sb.append(right);
        return sb.toString();
    }

    // 文本转字节
    public static void writeText(String text){
        // With a null outputStream, the NullPointerException is caught like a write error, so
        // writing before connecting posts status 2.
        try {
            byte []bs=text.getBytes("gbk");
            outputStream.write(bs,0,bs.length);
            outputStream.flush();
        }catch (Exception e){
            disconnect();
            sendStatus(2);
        }
    }

    // 控制字节
    public static void writeBytes(byte[] bs){
        if(bs==null)
            return;
        try {
            outputStream.write(bs);
            outputStream.flush();
        }catch (Exception e){
            disconnect();
            sendStatus(2);
        }
    }

    public static boolean connectPrinter(Handler handle){
        handler = handle;
        // A live connection is reused without reading preferences again.
        if(socket!=null && socket.isConnected()&&outputStream!=null) {
            return true;
        }

        String printer=PreferenceUtils.getStringFromFile(Applict.inst(),"sxp","myPrinter","");
        LogUtils.logErrorTag("print",printer);
        if(TextUtils.isEmpty(printer)){
            sendStatus(1);
            return  false;
        }

        BluetoothAdapter bluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
        // The saved entry ends with the MAC in parentheses, as in "Name(AA:BB:...)". The text
        // between the first "(" and the final character is taken.
        String mac=printer.substring(printer.indexOf("(")+1,printer.length()-1);
        LogUtils.logErrorTag("print",mac);
        BluetoothDevice device=bluetoothAdapter.getRemoteDevice(mac);
        if(device!=null){
            if( connectDevice(device)){
               return  true;
            }
        }
        // When connectDevice fails it has already posted status 1, so the Handler receives status
        // 1 twice.
        sendStatus(1);
        return  false;
    }

    public static void disconnect(){
        try {
            if(socket!=null) {
                socket.close();
                socket = null;
            }
            if(outputStream!=null) {
                outputStream.close();
                outputStream = null;
            }
        }catch (Exception e){}
    }

    public static void sendStatus(int status){
        if(handler!=null) {
            Message message = handler.obtainMessage(status);
            handler.sendMessage(message);
        }
    }
    public static void sendMessage(Message message){
        if(handler!=null) {
            handler.sendMessage(message);
        }
    }

    public static boolean connectDevice(BluetoothDevice blue){
        UUID uuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        try{
            if(socket!=null){
                socket.close();
                socket=null;
            }
            if(outputStream!=null) {
                outputStream.close();
                outputStream = null;
            }
            socket =blue.createInsecureRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the link is made or fails.
            socket.connect();
            outputStream = socket.getOutputStream();
            return true;
        }catch (Exception e){
            disconnect();
            sendStatus(1);
            LogUtils.logError("连接异常："+e.getMessage());
        }
        return  false;
    }

}
