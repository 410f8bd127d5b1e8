/*
 * Entry point: the constructor reads a three-character tag from the resource "/f" and shows the
 * splash canvas, whose timer later calls startGameThread. While gameThread is non-null, keys,
 * pause, resume and destroy are passed on to it. Also offers helpers to read and write RMS records
 * and to decode little-endian ints.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.GameThread;
import unnamed.SplashCanvas;

public class MainMidlet extends MIDlet {
    public GameThread gameThread;
    public SplashCanvas canvas;
    private boolean started = false;
    private String resourceTag;

    public MainMidlet() {
        loadResourceTag();

        this.canvas = new SplashCanvas(this);
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    private void loadResourceTag() {
      this.resourceTag = "";
      DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream("/f"));
      try {
        // Reads exactly three bytes, each widened to a char. If the stream ends early, the
        // IOException keeps whatever prefix was read, so two bytes give a two-character tag.
        for (int i = 0; i < 3; i++)
        	resourceTag = resourceTag + (char) inputStream.readByte();
        
      }
      catch (IOException e) {

      }
      finally {
        try { inputStream.close(); } catch (IOException e) { }
      }
    }
    
    public void startGameThread() {
        if(!this.started) {
            this.gameThread = new GameThread(this, this.canvas);
            Thread t = new Thread(this.gameThread);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }

    public void forwardKey(int key) {
        // Null until the splash timer has started the thread, and again after destroyApp.
        if (this.gameThread != null)
            this.gameThread.handleKey(key);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (this.gameThread != null)
        {
            this.gameThread.release();
            this.gameThread.stopThread();
            // Clearing the reference makes later forwardKey, startApp and pauseApp calls do
            // nothing.
            this.gameThread = null;
        }
    }

    public void startApp() throws MIDletStateChangeException {
    	if(gameThread != null)
    		this.gameThread.resume();
    }

    public void pauseApp() {
        if (this.gameThread !=null)
            this.gameThread.pause();
    }

    /** 
     * 从RMS中读取一条记录
     */ 
    public boolean readRecord(String recordName, int recordIndex, byte[] buffer, int offset) {
        RecordStore myRecord = null;
        try {
            myRecord = RecordStore.openRecordStore(recordName, true);
            // RMS record IDs start at 1, so an index from 1 up to the record count is read. A
            // larger index, or any exception, returns false. The store is closed on every path.
            if (recordIndex <= myRecord.getNumRecords()) {
                myRecord.getRecord(recordIndex, buffer, offset);
                myRecord.closeRecordStore();
            }
            else {
                myRecord.closeRecordStore();
                return false;
            }
        }
        catch (Exception re) {
            try { if (myRecord != null) myRecord.closeRecordStore(); } catch (Exception e) { }
            return false;
        }

        return true;
    }

    /** 
     * 向RMS中写入一条记录 
     */ 
    public void writeRecord(String recordName, int recordIndex, byte[] buffer, int offset, int length) { 
        RecordStore myRecord = null;
        try {
            myRecord = RecordStore.openRecordStore(recordName, true); 
            // An index above the record count appends with addRecord, which takes the next ID. For
            // example, index 1 on an empty store adds record 1. Otherwise the existing record is
            // overwritten. Failures are swallowed.
            if (myRecord.getNumRecords() < recordIndex) {
                myRecord.addRecord(buffer, offset, length);
            }
            else {
                myRecord.setRecord(recordIndex, buffer, offset, length);
            }
            myRecord.closeRecordStore();
        }
        catch (Exception re) { 
            try { if (myRecord != null) myRecord.closeRecordStore(); } catch (Exception e) { }
        }
    }

    public int readLittleEndianInt(DataInputStream inputStream) {
        try {
            // The first byte is the least significant, so bytes 01 02 00 00 give 1 + 2*256 = 513.
            // A top byte of 128 or more overflows to a negative int.
            return inputStream.readUnsignedByte() + inputStream.readUnsignedByte() * 256 + inputStream.readUnsignedByte() * 65536 + inputStream.readUnsignedByte() * 16777216;
        }
        catch (IOException e) {
        }
        // A failed read returns 0, which looks the same as a stored zero.
        return 0;
    }
}
