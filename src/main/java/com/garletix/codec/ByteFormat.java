/*
 * Formats bytes as uppercase hex text, with a space after each byte, and packs an int into a
 * big-endian byte array of fixed width.
 */
package com.garletix.codec;

public class ByteFormat {

	public static String toHex( byte b ) {
	    return "" + "0123456789ABCDEF".charAt((b & 0xF0) >> 4) + "0123456789ABCDEF".charAt((b & 0x0F));
	}
	
	public static String toHex( byte[] bs ) {
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < bs.length; i++ ) {
			sb.append( toHex(bs[i]) );
			sb.append( " " );
		}
		return sb.toString();
	}

	/**
	 * The array is filled from its last byte backward, and filling stops once the remaining value
	 * is zero. For example, 258 packed into 3 bytes gives 00 01 02.
	 */
	public static byte[] intToBytes( int i, int n_bytes ) {
		byte[] buffer = new byte[n_bytes];
		int[] masks = new int[n_bytes];
		
		for ( int b = 0; b < n_bytes; b++ ) {
			masks[b] = i & 0xFF;
			buffer[n_bytes-b-1] = (byte)masks[b];
			i >>= 8;
			if ( i == 0 )
				break;
		}
		
		return buffer;
	}
}
