/*
 * Converts bytes to standard Base64 text and back. encode walks the input three bytes at a time,
 * maps each 6-bit slice through alphabet, pads a short final group with '=' and inserts a space
 * after every fifteen groups. decode gathers what decodeTo writes into a byte array. decodeTo
 * skips space and control characters before each four-character group, maps each character with
 * decodeChar, and stops at the first padding it meets.
 */
package com.branelio.ccjrb.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes any byte[] to a Base64 String and decodes a Base64 String to a byte[].
 */
public class Base64 {

	/**
	 * The array index is the 6-bit value: 0–25 uppercase, 26–51 lowercase, 52–61 digits, 62 '+',
	 * 63 '/'. decodeChar inverts this mapping.
	 */
	private static final char[] alphabet =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Encodes a raw byte array into a BASE64 <code>String</code>.
	 * A space is appended after every 15 groups of four characters.
	 * @param in  an array containing the binary data to be encoded.
	 * @return the BASE64 encoded string.
	 */
	public static String encode( byte[] in ) {
		int iLen = in.length;
		// The initial capacity of 1.5 times the input length is a little above the 4/3 output
		// size, so the buffer rarely has to grow.
		StringBuffer out = new StringBuffer( (iLen * 3) / 2 );
		int i = 0;
		int op = 0;
		int i0 = 0;
		int i1 = 0;
		int i2 = 0;
		int l0 = 0;
		int l1 = 0;
		int l2 = 0;
		int l3 = 0;

		// Runs while at least three bytes remain. For five bytes, one full group is written, then
		// i is 3, which equals iLen-2, so the two-byte branch runs.
		while( i < iLen - 2 ) {
			i0 = in[i++] & 0xff;
			i1 = in[i++] & 0xff;
			i2 = in[i++] & 0xff;
			l0 = i0 >> 2;
			// The low 2 bits of the first byte become the top of the second sextet, and the high 4
			// bits of the second byte become its bottom.
			l1 = ((i0 & 3) << 4) | (i1 >> 4);
			l2 = ((i1 & 0xf) << 2) | (i2 >> 6);
			l3 = i2 & 0x3f;
			out.append( alphabet[l0] );
			out.append( alphabet[l1] );
			out.append( alphabet[l2] );
			out.append( alphabet[l3] );
			// op counts the groups written since the last space. Because of the post-increment,
			// the space follows the 15th group (op 0 to 14), that is, every 60 characters.
			if( (op++) >= 14 ) {
				op = 0;
				out.append( " " );
			}
		}
		// Two leftover bytes give 16 bits, written as three characters plus one '='. One leftover
		// byte gives two characters plus "==". No leftover, including empty input, adds nothing.
		if( i == iLen - 2 ) {
			i0 = in[i++] & 0xff;
			i1 = in[i++] & 0xff;
			l0 = i0 >> 2;
			l1 = ((i0 & 3) << 4) | (i1 >> 4);
			l2 = ((i1 & 0xf) << 2);
			out.append( alphabet[l0] );
			out.append( alphabet[l1] );
			out.append( alphabet[l2] );
			out.append( "=" );
		} else if( i == iLen - 1 ) {
			i0 = in[i++] & 0xff;
			l0 = i0 >> 2;
			l1 = ((i0 & 3) << 4);
			out.append( alphabet[l0] );
			out.append( alphabet[l1] );
			out.append( "==" );
		}
		return new String( out );
	}



	/**
	 * The helper method that converts a BASE64 char value to an integer.
	 *
	 * <br>Note that the character '=' will be converted to 0.
	 * @param ch  a character to be converted.
	 * @return A converted integer.
	 */

	private static int decodeChar( char ch )
	{

		int iRetVal;

		if( ch >= 'A' && ch <= 'Z' )
		{
			iRetVal = ch - 'A';
		}
		else if( ch >= 'a' && ch <= 'z' )
		{
			iRetVal = 26 + (ch - 'a');
		}

		else if( ch >= '0' && ch <= '9' )
		{
			iRetVal = 26 + 26 + (ch - '0');
		}

		else
		{
			switch( ch )
			{

				case '+':
					iRetVal = 62;
					break;

				case '/':
					iRetVal = 63;
					break;

				case '=':
					// Padding maps to 0 so the last group still packs arithmetically. decodeTo
					// then decides which of its bytes to drop.
					iRetVal = 0;
					break;

				default:
					throw new RuntimeException( "unexpected code: " + ch );
			}
		}

		return iRetVal;
	}



	/**
	 * Decodes a BASE64 string. Whitespace before each group of four
	 * characters is skipped; any other unexpected character throws.
	 * @param s  the BASE64 string to be decoded.
	 * @return the decoded bytes.
	 */

	public static byte[] decode( String s )
	{

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			decodeTo( s, baos );
		}

		catch( IOException e )
		{
			// The IOException from the in-memory stream is rethrown unchecked, and its message is
			// not kept.
			throw new RuntimeException();
		}

		byte[] result = baos.toByteArray();

		try
		{
			baos.close();
		}
		catch( IOException e )
		{
			System.err.println( "Error while decoding BASE64: " + e.toString() );
		}

		return result;

	}



	private static void decodeTo( String s, OutputStream out ) throws IOException
	{

		int iLen = s.length();

		int ip = 0;

		int iEnd = iLen;

		while( true )

		{

			while( ip < iLen && s.charAt( ip ) <= ' ' ) ip++;

			// Decoding ends once only whitespace remains. Each group read after this point is
			// taken as four full characters.
			if( ip == iEnd ) break;

			// Packs four sextets into 24 bits. For example, "TWFu" gives 19, 22, 5 and 46, which
			// pack to 0x4D616E and split into the bytes 'M', 'a', 'n'.
			int i0 = (decodeChar(s.charAt(ip++)) << 18) + (decodeChar(s.charAt( ip++ )) << 12) +

				(decodeChar(s.charAt( ip++)) << 6 )+ decodeChar(s.charAt( ip++ ));

			int c0 = (i0 >> 16) & 255;

			int c1 = (i0 >> 8) & 255;

			int c2 = i0 & 255;

			out.write( c0 );

			// '=' in the third position means the group held one byte, and in the fourth position
			// two bytes. Either one returns at once, so any text after padding is ignored.
			if(s.charAt( ip - 2 ) == '=' ) return;

			out.write( c1 );

			if( s.charAt( ip - 1 ) == '=' ) return;

			out.write( c2 );

		}

	}

}
