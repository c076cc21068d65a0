/*
 * Adapts a Reader to the InputStream interface by narrowing each character read to its low eight
 * bits, so characters above 0xFF lose their high bits. Reads, skip, reset and close go to the
 * wrapped reader, while available and mark use InputStream's defaults.
 */
package com.selverix.transform.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class InputStreamFromReader extends InputStream  {
    
    /**
     * Source of every character; close closes it too.
     */
    private Reader classReader;  //class Reader to use
    
    //constructor
    public InputStreamFromReader(final Reader r) {
        classReader=r;
    }
    
    /**
     * InputStream's default returns 0, so this reports nothing about what the reader has buffered.
     */
    public int available() throws IOException {
        return super.available();
    }
    
    public void close() throws IOException{
        classReader.close();
    }
    
    public synchronized void mark(final int readlimit) {
        super.mark(readlimit);
    }
    
    public boolean markSupported() {
        return false;
    }
    
    public int read() throws IOException {
        // Returns the char value narrowed to a byte, or -1 at end of stream.
        int c = classReader.read();
        // Masking keeps the result in 0 to 255 so it never collides with -1, e.g. char 0x0141
        // becomes 0x41.
        return c < 0 ? -1 : (c & 0xFF);
    }
    
    /* chars read are narrowed to bytes */
    public int read(byte[] b, int off, int len) throws IOException {
        char[] c= new char[b.length];
        // Chars land at the same offset in a scratch array the size of b, so index off+i lines up
        // in both arrays; -1 at end of stream skips the loop.
        int num =classReader.read(c,off,len);
        for (int i = 0; i < num; i++) {
            b[off + i] = (byte) c[off + i];
        }
        return num;
      }
    
    /* chars read are narrowed to bytes */
    public int read(byte[] b) throws IOException {
        char[] c= new char[b.length];
        int num=classReader.read(c);
        for (int i = 0; i < num; i++) {
            b[i] = (byte) c[i];
        }
        return num;
    }
    
    public synchronized void reset() throws IOException {
        classReader.reset();
    }
    
    public long skip(long n) throws IOException {
        // Counts characters, which match bytes one to one here.
        return classReader.skip(n);
    }
}
