/*
 * Maps one-byte diagnostics message class IDs to their message classes and to the names of their
 * constants. The private constructor registers each ID with its class through add, and the single
 * instance is built when the class loads and shared through getInstance. The static get and
 * getClassID translate between a byte and a constant's name by reflection over the public fields.
 */
package com.lannotia.diagnostics;

import com.lannotia.diagnostics.messages.bearer.Abort;
import com.lannotia.diagnostics.messages.bearer.Alert;
import com.lannotia.diagnostics.messages.bearer.BeginCase;
import com.lannotia.diagnostics.messages.bearer.BeginPost;
import com.lannotia.diagnostics.messages.bearer.CloseCase;
import com.lannotia.diagnostics.messages.bearer.DiagnosticsMessages;
import com.lannotia.diagnostics.messages.bearer.Disconnect;
import com.lannotia.diagnostics.messages.bearer.EndCase;
import com.lannotia.diagnostics.messages.bearer.EndPost;
import com.lannotia.diagnostics.messages.bearer.Execute;
import com.lannotia.diagnostics.messages.bearer.FeatureCapability;
import com.lannotia.diagnostics.messages.bearer.Get;
import com.lannotia.diagnostics.messages.bearer.GetAttributes;
import com.lannotia.diagnostics.messages.bearer.OpenCase;
import com.lannotia.diagnostics.messages.bearer.Result;
import com.lannotia.diagnostics.messages.bearer.Set;
import com.lannotia.diagnostics.messages.bearer.SetCorrelation;
import com.lannotia.diagnostics.messages.bearer.Status;
import com.lannotia.diagnostics.messages.bearer.UserConsent;
import com.lannotia.messages.bearer.BearerMessageProcessor;

import java.lang.reflect.Field;

public class DiagnosticsClassID extends BearerMessageProcessor {

	private DiagnosticsClassID() {
		// NONE, 0x00, is also what getClassID returns for a name it cannot match.
		add(NONE, DiagnosticsMessages.class);
		add(FEATURE_CAPABILITY, FeatureCapability.class);
		add(OPEN_CASE, OpenCase.class);
		add(CLOSE_CASE, CloseCase.class);
		add(BEGIN_CASE, BeginCase.class);
		add(END_CASE, EndCase.class);
		add(GET_ATTRIBUTES, GetAttributes.class);
		add(GET, Get.class);
		add(SET, Set.class);
		add(EXECUTE, Execute.class);
		add(SET_CORRELATION, SetCorrelation.class);
		add(BEGIN_POST, BeginPost.class);
		add(END_POST, EndPost.class);
		add(RESULT, Result.class);
		add(STATUS, com.lannotia.diagnostics.messages.bearer.Status.class);
		add(ALERT, Alert.class);
		add(ABORT, Abort.class);
		add(USERCONSENT, UserConsent.class);
		add(DISCONNECT_REQUEST, Disconnect.class);
	}

	public static final byte NONE = 0x0;
	public static final byte FEATURE_CAPABILITY = 0x01;
	public static final byte OPEN_CASE = 0x02;
	public static final byte CLOSE_CASE = 0x03;
	public static final byte BEGIN_CASE = 0x04;
	public static final byte END_CASE = 0x05;
	public static final byte GET_ATTRIBUTES = 0x06;
	public static final byte GET = 0x07;
	public static final byte SET = 0x08;
	public static final byte EXECUTE = 0x09;
	public static final byte SET_CORRELATION = 0x0A;
	public static final byte BEGIN_POST = 0x0B;
	public static final byte END_POST = 0x0C;
	public static final byte RESULT = 0x0D;
	public static final byte STATUS = 0x0E;
	public static final byte ALERT = 0x0F;
	public static final byte ABORT = 0x10;
	public static final byte USERCONSENT = 0x11;
	public static final byte DISCONNECT_REQUEST = 0x17;
	
	public static String get(byte classID) {
		String result = null;

		// getFields lists only public fields, inherited ones included, in no guaranteed order; the
		// first whose value equals classID wins, so get((byte) 0x0E) gives "STATUS".
		for (Field m : DiagnosticsClassID.class.getFields()) {
			try {
				if (m.getByte(null) == classID) {
					result = m.getName();
					break;
				}
			} catch (IllegalAccessException | IllegalArgumentException e) {
				// A field whose read throws one of these ends the scan, leaving the result null.
				break;
			}
		}

		return result;
	}

	public static byte getClassID(String msgType) {
		byte value = (byte) 0x0;

		for (Field m : DiagnosticsClassID.class.getFields()) {
			try {
				// Case is ignored, so "status" and "STATUS" both give 0x0E; an unmatched or null
				// name leaves 0, the same as NONE.
				if (m.getName().equalsIgnoreCase(msgType)) {
					value = m.getByte(null);
					break;
				}
			} catch (IllegalAccessException | IllegalArgumentException e) {
				break;
			}
		}

		return value;
	}

	/**
	 * The byte IDs above are compile-time constants, so the constructor sees their values even
	 * though they appear later in the text.
	 */
	private static DiagnosticsClassID ourInstance = new DiagnosticsClassID();

	public static DiagnosticsClassID getInstance() {
		return ourInstance;
	}

}
