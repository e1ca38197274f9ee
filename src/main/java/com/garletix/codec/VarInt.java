/*
 * Holds an int together with its variable-length encoding: seven bits per byte, the most
 * significant group first, and the high bit set on every byte except the last. setValue encodes
 * again at once, so the bytes and length always match the value.
 */
package com.garletix.codec;

public class VarInt {
	private int value;
	private byte[] bytes;
	private int length;
	
	public VarInt( int value ) {
		setValue( value );
	}
	
	/**
	 * For example, 300 splits into the groups 0x2C and 0x02, which are output as 82 2C. At most
	 * four groups are kept, so only the low 28 bits count, and a negative value yields an empty
	 * array.
	 */
	private void encode() {
		if ( value == 0 ) {
			bytes = new byte[1];
			bytes[0] = 0;
			length = 1;
			return;
		}
		
		length = 0;
		int[] masks = new int[4];
		
		// Build varint backwards
		for ( int most = value; length < 4 && most > 0; most >>= 7 ) {
			masks[length] = most & 0x7F;
			length++;
		}
		
		// Continuation bit on every byte except the last one written
		for ( int b = 1; b < length; b++ ) {
			masks[b] |= 0x80;
		}
		
		bytes = new byte[length];
		for ( int b = 0; b < length; b++ ) {
			bytes[b] = (byte)masks[length-b-1];
		}
	}
	
	public int getValue() {
		return value;
	}

	public void setValue( int value ) {
		this.value = value;
		encode();
	}
	
	public int getLength() {
		return length;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	@Override
	public String toString() {
		return ByteFormat.toHex( bytes ) + " (" + value + ")";
	}
}
