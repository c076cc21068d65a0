/*
 * Checks product serial numbers. serialVerify(String) first rearranges a raw serial with encode
 * into five dash-separated groups. The char[] overload then splits those groups and seeds the
 * static generator states rsd1 and rsd2 from the first and third groups, a passphrase, the epoch
 * and the options. From those states it rebuilds the middle group out of numberstring and accepts
 * the serial only if the rebuilt group equals the given one. An accepted serial must also be
 * unexpired by its hex epoch, and getSerialNum reads a serial from the first line of a file.
 */
package com.selverix.transform.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.GregorianCalendar;

public class SNG {
  public static int[] rsd1 = new int[4];
  public static int[] rsd2 = new int[4];
  public static final int GRACEPERIOD = 30*24*60*60;
  public static final char TRANSFORM='T';
  public static final String NEVEREXPIRESKEY="ZJ5K9X4W";
  public static final char[] TEXTPASS={'P','L','A','C','E','H','O','L','D','E','R'};
  public static final String SERIALNUMFILENAME="serialnum.txt";
  public static final int SERIAL1LEN=8;
  public static final int SERIAL2LEN=8;
  public static final int SERIAL3LEN=8;
  public static final int SERIALNUMOK=0;
  public static final int SERIALNUMINVALID=-1;
  public static final int SERIALNUMEXPIRED=-2;
  public static char[] numberstring = new char[60];
  public static StringBuffer numberstringbuf = new StringBuffer("BCFGHJKLMNPQRT"+
	"VQXY1234567890ADEIOSUW1234567890XK583634ZJ8663484674534");
  static
  {
      // Copies the first 60 characters of the buffer into numberstring; a shorter literal would
      // make this static initializer throw.
      numberstringbuf.getChars(0,60,numberstring,0);
  }
  public static int RNG1()
  {
    int retval=0;

    // Updates the four words in place, so later words already see the new values of earlier ones;
    // int overflow wraps silently, and the sum is negated when negative.
    rsd1[0] = rsd1[1] + rsd1[0] + rsd1[0] + rsd1[3] + (rsd1[2] + 9);
    rsd1[1] = rsd1[2] + rsd1[3] + rsd1[1] + rsd1[2] + (rsd1[2] + 9);
    rsd1[2] = rsd1[3] + rsd1[1] + rsd1[1] + rsd1[1] + (rsd1[2] + 9);
    rsd1[3] = rsd1[0] + rsd1[0] + rsd1[2] + rsd1[3] + (rsd1[0] + 9);
    retval=rsd1[0]+rsd1[1]+rsd1[2]+rsd1[3];
    if(retval<0) retval*=-1;
    return retval;
  }
  public static int RNG2()
  {
    int retval=0;

    rsd2[0] = rsd2[1] + rsd2[0] + rsd2[0] + rsd2[3] + (rsd2[2] + 9);
    rsd2[1] = rsd2[2] + rsd2[3] + rsd2[1] + rsd2[2] + (rsd2[2] + 9);
    rsd2[2] = rsd2[3] + rsd2[1] + rsd2[1] + rsd2[1] + (rsd2[2] + 9);
    rsd2[3] = rsd2[0] + rsd2[0] + rsd2[2] + rsd2[3] + (rsd2[0] + 9);
    // Same update as RNG1 on its own state, but the result weights word 3 three times.
    retval=rsd2[0]+rsd2[1]+rsd2[2]+rsd2[3]*3;
    if(retval<0) retval*=-1;
    return retval;
  }

  public static int serialVerify(String serial, char prd)
  {
    // encode keeps the length, dropping indices 8, 17, 26 and 35 and adding four dashes, so
    // ch_serial fits; any exception, such as input shorter than 36 characters, leaves retval at
    // SERIALNUMINVALID.
    char[] ch_serial=new char[serial.length()];
    int retval=-1;
    try
    {
      serial=encode(serial);
      serial.getChars(0,serial.length(),ch_serial,0);
      retval=serialVerify(ch_serial,prd,TEXTPASS);
    }
    catch(Exception te)
    {
    }
    return retval;
  }
  public static String encode(String serial)
  {
    StringBuffer encodedSerial=new StringBuffer();
    // Group i takes two characters at offset i*2 from each 9-character block, so group 0 is
    // indices 0-1, 9-10, 18-19 and 27-28.
    for(int i=0;i<4;i++)
    {
      for(int j=0;j<4;j++)
	encodedSerial.append(serial.substring((j*9)+(i*2),(j*9)+(i*2)+2));
      encodedSerial.append('-');
    }
    int serlen=serial.length();
    // Everything from index 36 on becomes the options tail after the fourth dash.
    encodedSerial.append(serial.substring(36));
    return encodedSerial.toString();
  }
  public static int serialVerify(char[] serial, char prd, char[] text_input)
  throws Exception
  {
    int[] sngf=new int[50];
    int[] sngm=new int[50];
    int[] sngl=new int[50];
    int i,j;
    String f_serial="";
    String m_serial="";
    String l_serial="";
    String epochHEX="";
    String options="";

    int indexdash=0;
    int oldindexdash=0;
    String newserialstr=new String(serial);

    // Splits at the first four dashes into first, middle, last, epoch and options; with a dash
    // missing, indexOf returns -1 and substring throws.
    indexdash=newserialstr.indexOf("-");
    f_serial=newserialstr.substring(0,indexdash);
    oldindexdash=indexdash;
    indexdash=newserialstr.indexOf("-",oldindexdash+1);
    m_serial=newserialstr.substring(oldindexdash+1,indexdash);
    oldindexdash=indexdash;
    indexdash=newserialstr.indexOf("-",oldindexdash+1);
    l_serial=newserialstr.substring(oldindexdash+1,indexdash);
    // store hex epoch for serial expiration date // store options
    char[] newserial =
  new char[f_serial.length()+m_serial.length()+l_serial.length()+2];
    // newserial is first-middle-last with two dashes, so the middle starts at f_length+1 and the
    // last group at f_length+m_length+2.
    newserialstr.getChars(0,newserial.length,newserial,0);
    oldindexdash=indexdash;
    indexdash=newserialstr.indexOf("-",oldindexdash+1);
    epochHEX=newserialstr.substring(oldindexdash+1,indexdash);
    epochHEX=epochHEX.trim();
    options=newserialstr.substring(indexdash+1);
    options=options.trim();
    // The first options character must equal the product code passed in, e.g. TRANSFORM.
    if(options.charAt(0)!=prd)
    {
      return SERIALNUMINVALID;
    }
    // Builds text_input, '-', epoch, '-', options as one text that feeds both generators.
    char[] newtext_input = new char[text_input.length+epochHEX.length()+
				    2+options.length()];
    for(int chari=0;chari<text_input.length;chari++)
    {
      newtext_input[chari]=text_input[chari];
    }
    newtext_input[text_input.length]='-';
    epochHEX.getChars(0,epochHEX.length(),newtext_input,
		  text_input.length+1);
    newtext_input[text_input.length+1+epochHEX.length()]='-';
    options.getChars(0,options.length(),newtext_input,
		  text_input.length+2+epochHEX.length());

    int f_length=f_serial.length();
    int m_length=m_serial.length();
    int l_length=l_serial.length();
    int inputLength=newtext_input.length;


    // Pads with '!' to the next multiple of 4, always adding 1 to 4 characters: 22 becomes 24 and
    // 24 becomes 28.
    int dataSize=((inputLength/4)*4)+4;
    char[] textdp=new char[dataSize];
    for(i=0;i<dataSize;i++)
    {
      textdp[i]='!';
    }
    for(i=0;i<inputLength;i++)
    {
      textdp[i]=newtext_input[i];
    }
  for(i=0;i<dataSize/4;i++)
    {
      for(int k=0;k<4;k++)
      {
        rsd1[k]=rsd1[k]+textdp[(i*4)+k];
      }
    }
    // Every word restarts at 241 here, so the outcome does not depend on earlier calls.
    for(i=0;i<4;i++)
    {
      rsd1[i]=(239+2);
    }
    // First-group characters are added round-robin into rsd1 words 0 to 3.
    for(j=0,i=0;j<f_length;j++)
    {
      rsd1[i]=rsd1[i]+(newserial[j]);
      sngf[j]=newserial[j];
      if(i>=3) i=-1;
      i++;
    }
    for(i=0;i<4;i++)
    {
      rsd2[i]=(239+2);
    }
    int k;
    // Seeds rsd2 with each last-group character plus an RNG1 draw mod 429 plus a text character; k
    // cycles through textdp, so rsd2 depends on rsd1.
    for(j=0,i=0,k=0;j<l_length;j++)
    {
      rsd2[i]=rsd2[i]+(newserial[j+f_length+m_length+2]+
			     (RNG1()%(2+427))+textdp[k]);
      sngl[j]=newserial[j+f_length+m_length+2];
      if(i>=3) i=-1;
      // wrap around the padded text buffer
      if(k>=dataSize-1) k=-1;
      i++;
      k++;
    }
    // Then every padded text character is added into both states.
    for(j=0,i=0;j<dataSize;j++)
    {
      rsd2[i]=rsd2[i]+(textdp[j]);
      rsd1[i]=rsd1[i]+(textdp[j]);
      if(i>=3) i=-1;
      i++;
    }
    for(i=0;i<m_length;i++)
    {
      // Each expected middle character is numberstring at 1 + RNG1 mod 29 + RNG2 mod 29, giving
      // index 1 to 57 for non-negative draws.
      sngm[i]=numberstring[1+(RNG1()%(1+28))+(RNG2()%(1+28))];
    }
    char[] serout =
  new char[f_length+m_length+l_length+3];
    for(i=0;i<f_length;i++)
    {
      serout[i]=(char)sngf[i];
    }
    serout[f_length]='-';
    for(i=0;i<m_length;i++)
    {
    	serout[i+1+f_length]=(char)sngm[i];
    }
    serout[f_length+1+m_length]='-';
    for(i=0;i<l_length;i++)
    {
      serout[i+2+f_length+m_length]=(char)sngl[i];
    }
    serout[f_length+2+m_length+l_length]=(char)0;
    // j counts middle positions where the given serial differs from the rebuilt one; only zero is
    // accepted.
    for(j=0,i=0;i<m_length;i++)
    {
      if(newserial[f_length+1+i]!=serout[f_length+1+i]) j++;
    }
    if(j==0)
    {
      // An epoch group equal to NEVEREXPIRESKEY skips the expiry check.
      if(!epochHEX.equals(NEVEREXPIRESKEY))
      {
	// Hex seconds since the Unix epoch: "0000003C" gives 60; values above 7FFFFFFF make
	// Integer.decode throw.
	int serial_epoch=Integer.decode("0x"+epochHEX).intValue();
	int now_epoch=(int)((new
  		GregorianCalendar()).getTime().getTime()/1000);
	// Expires only once the current second passes the stored one.
	if(serial_epoch<now_epoch)
	{
	  return SERIALNUMEXPIRED;
	}
      }
      return SERIALNUMOK;
    }else
    return SERIALNUMINVALID;
  }
  public static String getSerialNum(File serialNumFile)
  {
    String retval=null;
    BufferedReader in;

    try
    {
      // Only the first line is read; the result is null for an empty or unreadable file.
      in=new BufferedReader(new FileReader(serialNumFile));
      retval=(String)in.readLine();
      in.close();
      if(retval!=null) retval=retval.trim();
    }
    catch(IOException ie)
    {
      retval=null;
    }
    return retval;
  }
  public static String getSerialNumOptions(String serialNum)
  {
    //  gets options from the serial number
    int indexofoptions=0;
    int lastindexofdash=0;

    // Expects the dashed form and skips the dash plus the product code, so "...-T01" gives "01".
    lastindexofdash = serialNum.lastIndexOf('-');
    indexofoptions = lastindexofdash+2;
    return (serialNum.substring(indexofoptions));
  }
  public static int getSerialNumExpiryEpoch(String serialNum)
  {
    //  gets expiry epoch from the serial number
    int retval=0;
    int indexofepochhexstr=0;
    int lastindexofepochhexstr=0;
    String epochHEX = "";
    // Moves past the third dash of the dashed form, so the epoch is the text between the third and
    // fourth dashes.
    for (int i=0 ; i < 3 ; i++)
    {
      indexofepochhexstr=serialNum.indexOf("-",indexofepochhexstr)+1;
    }
    lastindexofepochhexstr=serialNum.indexOf("-",indexofepochhexstr);
    epochHEX=serialNum.substring(indexofepochhexstr,lastindexofepochhexstr);

//	hex epoch of the serial expiration date
    retval=Integer.decode("0x"+epochHEX).intValue();
    return retval;
  }

}
