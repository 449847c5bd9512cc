/*
 * Builds a session hash: the hex MD5 of the hex MD5 of the base key, followed by the session token
 * and the seed. The creation time is recorded, and only the hash can be read back.
 */
package com.telvelin.everytask.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class SessionKey {

	private String seed;
	private String hash;
	private Date   createdAt;

	public SessionKey(String baseKey, String sessionToken, String seed)
	{
		this.seed = seed;
		try 
		{
			// If MD5 or UTF-8 is unavailable, the error is only printed and hash stays null.
			hash = this.md5(md5(baseKey) + sessionToken + seed);			
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		createdAt = new Date();
		
	}
	
	public String getHash()
	{
		return hash;
	}
	
	// writes each byte as two lowercase hex digits, high nibble first
	private String toHex(byte[] data)
	{
		StringBuffer sb = new StringBuffer();
		int c;
		int i;
		int l = data.length;
		
		for (i = 0; i < l; i++) 
		{
		    // The byte is sign-extended to an int, so the mask keeps just the high nibble; for
		    // example 0xAB gives 10, written as 'a', and then the low nibble 11 is written as 'b'.
		    c = (data[i] >>> 4) & 0x0f;
		    int j = 0;
		    do {
		        if ((0 <= c) && (c <= 9)) {
		            c += '0';
		        } else {
		            c += 'a' - 10;
		        }
		        sb.append((char)c);
		        c = data[i] & 0x0f;
		    } while (j++ < 1);
		}
		return sb.toString();
	}
	
	  private String md5(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException{

		    MessageDigest m=MessageDigest.getInstance("MD5");
		    byte[] bytes = message.getBytes("UTF-8");
		    m.update(bytes,0,bytes.length);

		    return toHex(m.digest());
	  }

	
}
