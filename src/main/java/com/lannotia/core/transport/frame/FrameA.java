package com.lannotia.core.transport.frame;

import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.UINT_32;

import java.util.ArrayList;
import java.util.Arrays;

public class FrameA extends FrameBase {

	private static final byte StartFlag = (byte) 0xBF; // ( = 10111111)
	private static final byte ADFlag = (byte) 0xAD; // ( = 10101101)
	private static final byte BDFlag = (byte) 0xBD; // ( = 10111101)
	private static final byte EscapeFlag = (byte) 0x7D; // Escape Flag
	private static final byte XORFlag = (byte) 0x20; // XOR mask for escaped bytes
	private static final byte EndFlag = (byte) 0xEF;

	private static final int TotalFlagLength = 8;

	public ProcessMessageDelegate ProcessMessageEvent;
	private int length = 0;
	private boolean beginFlagSet = false;
	private boolean escapePending = false;
	private ArrayList<Byte> buffer = new ArrayList<Byte>();

	/**
	 * Wraps the data with the start flags, the total length and the end flag
	 */
	@Override
	public byte[] getFrame(byte[] data) {

		byte[] rawData = new byte[data.length + TotalFlagLength];

		int index = 0;
		rawData[index++] = StartFlag;
		rawData[index++] = ADFlag;
		rawData[index++] = BDFlag;

		/*
		 * Getting length of frame
		 */

		int len = data.length + TotalFlagLength;

		rawData[index++] = (byte) ((len & 0xFF000000) >> 24);
		rawData[index++] = (byte) ((len & 0x00FF0000) >> 16);
		rawData[index++] = (byte) ((len & 0x0000FF00) >> 8);
		rawData[index++] = (byte) (len & 0x000000FF);

		System.arraycopy(data, 0, rawData, index, data.length);

		rawData[rawData.length - 1] = EndFlag;
		return rawData;
	}

	@Override
	public void bufferUp(byte[] data, ProcessMessageDelegate event) {

		this.ProcessMessageEvent = event;

		for (int i = 0; i < data.length; ++i) {
			buffer.add(data[i]);
		}
		if (buffer.size() < TotalFlagLength) {
			return;
		}
		byte tmp[];
		if (!beginFlagSet || length == 0) {
			while (buffer.size() >= TotalFlagLength && !(buffer.get(0) == StartFlag
					&& buffer.get(1) == ADFlag && buffer.get(2) == BDFlag)) {
				buffer.remove(0);
			}
			if (buffer.size() < TotalFlagLength) {
				return;
			}
			tmp = new byte[TotalFlagLength - 1];

			for (int i = 0; i < tmp.length; ++i) {
				tmp[i] = buffer.get(i);
			}
			if (tmp[0] == StartFlag && tmp[1] == ADFlag
					&& tmp[2] == BDFlag) {
				beginFlagSet = true;
			}
			long frameLength = UINT_32.byteArrayToLong(tmp, 3);
			if (frameLength < TotalFlagLength || frameLength > Integer.MAX_VALUE) {
				clear();
				return;
			}
			length = (int) frameLength;
		}
		if (length == 0 || buffer.size() < length) {
			return;
		}
		if (buffer.get(length - 1) != EndFlag) {
			clear();
			return;
		}
		byte[] tmpBuff = new byte[length - TotalFlagLength];
		for (int i = 0; i < tmpBuff.length; i++) {
			tmpBuff[i] = buffer.get(i + TotalFlagLength - 1);
		}

		if (ProcessMessageEvent != null) {
			ProcessMessageEvent.processMessage(tmpBuff);
		}

		int leftOverDataCount = buffer.size() - length;
		if (leftOverDataCount == 0) {
			clear();
		} else {
			byte[] leftOverData = new byte[buffer.size() - length];
			for (int i = 0; i < leftOverData.length; i++) {
				leftOverData[i] = buffer.get(length + i);
			}
			clear();
			bufferUp(leftOverData, event);
		}
	}

	/**
	 * Insets the required flags and escapes the data
	 * 
	 * @param data
	 *            - the content to be framed
	 * @param sequenceNumber
	 *            - not used
	 * @return - returns the complete framed data
	 */
	public static byte[] getDataStream(byte[] data, short sequenceNumber) {

		/*
		 * Worst case: every byte escaped, plus the start and end flags
		 */
		byte frame[] = new byte[data.length * 2 + 2];

		int frameCount = 0;

		/* Inserting first flag */
		frame[frameCount++] = StartFlag;

		/* Processing data */
		for (int i = 0; i < data.length; i++) {
			if (data[i] == StartFlag || data[i] == EndFlag || data[i] == EscapeFlag) {
				// Add escape characters
				frame[frameCount++] = EscapeFlag;

				// Insert escaped data
				frame[frameCount++] = (byte) (data[i] ^ XORFlag);
			} else {
				/* Simply copy the data from the input buffer to output buffer */
				frame[frameCount++] = data[i];
			}
		}

		/* Inserting End flag */
		frame[frameCount++] = EndFlag;

		return Arrays.copyOf(frame, frameCount);
	}

	public void clear() {
		length = 0;
		beginFlagSet = false;
		buffer.clear();
	}

	/**
	 * Parses escaped framed data and passes each complete message on.
	 * 
	 * @param data
	 *            - the byte array to be parsed
	 */
	public void process(byte[] data) {
		byte[] bmsg;
		int i;
		for (int count = 0; count < data.length; ++count) {
			if (escapePending) {
				buffer.add((byte) (data[count] ^ XORFlag));
				escapePending = false;
			} else if (data[count] == StartFlag) {
				// Set Begin flag
				if (!beginFlagSet) {
					beginFlagSet = true;
					buffer.clear();
				} else {
					ApLog.w("Duplicate Start Flag");
				}
			} else if (data[count] == EndFlag) {
				if (beginFlagSet) {
					bmsg = new byte[buffer.size()];
					i = 0;
					for (byte b : buffer) {
						bmsg[i++] = b;
					}
					if (ProcessMessageEvent != null) {
						ProcessMessageEvent.processMessage(bmsg);
					}
				}
				beginFlagSet = false;
				buffer.clear();
			} else if (data[count] == EscapeFlag) {
				if (count + 1 < data.length) {
					byte bescapedData = (byte)(data[count + 1] ^ XORFlag);
					buffer.add(bescapedData);
					++count;
				} else {
					escapePending = true;
				}
			} else {
				buffer.add(data[count]);
			}
		}
	}

}
