/*
 * Runs a three-step key exchange with a remote service over a Messenger and reports the outcome to
 * an OnKEPCompleted callback. initiateKEP RSA-encrypts a random Random1 and sends a challenge;
 * replies reach processNegotiationMessage, which matches them to cached requests by sequence
 * number. The challenge response is accepted when the service's decrypted signature ends with an
 * HMAC of its random data keyed by Random1, after which a random session seed is encrypted and
 * sent. The exchange succeeds only when the commit reply echoes that seed. updateSessionArgs must
 * come first, because both steps use the stored public key.
 */
package com.lannotia.tools.dske;

import android.os.Messenger;
import android.os.RemoteException;

import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.CryptoUtils;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ToolMessages;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.messages.signal.SignalCode;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.messages.signal.SignalParameter;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceStubKeyExchange {
	/**
	 * Length in bytes of Random1, which also serves as the HMAC key.
	 */
	private static final int RANDOM_SEED_LENGTH = 32;
	/**
	 * Destination id stamped on every outgoing message by relaySignal.
	 */
	private static final int SVR_CONNECTION_PROCTOR_SVR = 0x4000;

	/**
	 * Sent requests keyed by their sequence number; a reply is handled only if its
	 * refSequenceNumber is found here.
	 */
	private Hashtable<Integer, SignalMessage> signalCache = new Hashtable<Integer, SignalMessage>();

	private OnKEPCompleted onKEPCompleted = null;
	private byte[] random1 = null;
	/**
	 * The request that started the exchange; it is handed back to the callback and reused when the
	 * service asks to renegotiate.
	 */
	private SignalMessage toolSvcRequest = null;
	private int moduleId; // tool module id
	private DSKEState state;
	private static final int SSD_LENGTH = 32;   
	/**
	 * Plain session seed, kept so the seed echoed at commit can be compared with it.
	 */
	private byte[] ssd = null;	
	private int pkoid;
	private int pkoi;
	
	private PublicKey publicKey;

	/**
	 * Cipher used for both RSA encryptions (Random1 and the seed); the signature in the challenge
	 * response is decrypted with a different transformation.
	 */
	private int kepCryptoSuite = 1;
	private String kepCipherAlg = "RSA/NONE/OAEPWITHSHA1ANDMGF1PADDING";
	
    private String hashAlg = "HmacSHA256";	
	/**
	 * Sent in every request and raised by one on each renegotiation; as a byte it wraps, e.g. 127
	 * + 1 gives -128.
	 */
	private byte negotiateId = 0;
	
	public DeviceStubKeyExchange(int moduleId, OnKEPCompleted kepCompleted) {		
		this.moduleId = moduleId;
		this.state = DSKEState.Null;
		this.onKEPCompleted = kepCompleted;
	}

	/**
	 * pkoi and pkoid go into the challenge message; publicKey is used to encrypt and to check the
	 * response.
	 */
	public void updateSessionArgs(int pkoid, int pkoi, PublicKey publicKey) {
		this.pkoi = pkoi;
		this.pkoid = pkoid;
		this.publicKey = publicKey;
	}
	
	/**
	 * Replaces any earlier request and Random1; if encryption fails, nothing is sent, state is
	 * unchanged and failure is reported at once.
	 */
	public void initiateKEP(SignalMessage msg, Messenger msgr) {
		toolSvcRequest = msg;
		random1 = SecureRandom.getSeed(RANDOM_SEED_LENGTH);
		byte[] encryptedRandom1 = null;
		try {
			encryptedRandom1 = CryptoUtils.doRSAEncrypt(publicKey, random1, kepCipherAlg);
			Challenge(encryptedRandom1, msgr); 	
		} catch (CryptoException ce) {
			ApLog.printStackTrace(ce);
			onKEPCompleted.onKEPCompleted(false, toolSvcRequest, msgr);
		}
	}
	

	/*
	 *  Send Random1 ==encrypt with public key ==> service; 
	 * */
	private void Challenge(byte[] encryptedRandom1, Messenger msgr) {
		/* Send NEG_REQ */
		SignalMessage msg = new SignalMessage(moduleId);	
		// The challenge carries seven parameters: type 0, the current negotiation id, code
		// CHALLENGE, PKOI, PKOID, the crypto suite and the encrypted Random1.
		msg.signalCode = SignalCode.NEG_REQ;
			
		/* Add NEGOTIATETYPE */
		SignalParameter<UINT_8> parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "NEGOTIATETYPE";
		UINT_8 value = new UINT_8();	

		value.setData((byte) 0);
		parameter.value = value;		
		msg.addParameter(parameter);
		
		/* Add NEGOTIATEID */
		parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "NEGOTIATEID";
		value = new UINT_8();	
		value.setData(negotiateId);
		parameter.value = value;		
		msg.addParameter(parameter);	
		
		/* Add NEGOTIATECODE */
		parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "NEGOTIATECODE";
		value = new UINT_8();	
		value.setData(NegotiationCode.getByteValue(NegotiationCode.CHALLENGE));
		parameter.value = value;		
		msg.addParameter(parameter);

		/* Add DS PKOI */	
		SignalParameter<UINT_32> paramUINT_32 = new SignalParameter<UINT_32>(ApDataTypeEnum.UINT_32);
		paramUINT_32.name = "PKOI";
		UINT_32 valUINT_32 = new UINT_32();	
		valUINT_32.setData(new UnsignedInteger(pkoi));
		paramUINT_32.value = valUINT_32;		
		msg.addParameter(paramUINT_32);

		/* Add DS PKOID */	
		paramUINT_32 = new SignalParameter<UINT_32>(ApDataTypeEnum.UINT_32);
		paramUINT_32.name = "PKOID";
		valUINT_32 = new UINT_32();	
		valUINT_32.setData(new UnsignedInteger(pkoid));
		paramUINT_32.value = valUINT_32;		
		msg.addParameter(paramUINT_32);

		/* Add CRYPTOSUITE */
		parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "CRYPTOSUITE";
		value = new UINT_8();	
		value.setData((byte)kepCryptoSuite);
		parameter.value = value;		
		msg.addParameter(parameter);

		/* Add DS_CC_ECHAL */
		SignalParameter<ARRAY_RAWBYTE> paramArray = new SignalParameter<ARRAY_RAWBYTE>(ApDataTypeEnum.ARRAY_RAWBYTE);
		paramArray.name = "DS_CC_ECHAL";
		ARRAY_RAWBYTE valArray = new ARRAY_RAWBYTE();		
		valArray.setData(encryptedRandom1);
		paramArray.value = valArray;		
		msg.addParameter(paramArray);
		
		/* Relay signal message */
		relaySignal(msg, msgr);
		
		// State advances even when the send failed, since relaySignal only logs a RemoteException.
		this.state = DSKEState.Challenge;	
	}


	/*
	 * Check the service's signed HMAC of the random data keyed with Random1;
	 * on success send the session seed encrypted with the public key
	 *  */
	private void OnChallengeResponse(byte[] fRandom1, byte[] fEncryptedHmac, Messenger msgr) {
		try {
			// 1. Hash the received random data keyed with Random1
			Mac mac = Mac.getInstance(hashAlg);
			// Random1 is the HMAC key; a null Random1 makes SecretKeySpec throw, which the outer
			// catch reports as failure.
			SecretKeySpec secret = new SecretKeySpec(random1, hashAlg);
			mac.init(secret);
			byte[] hmac = mac.doFinal(fRandom1);

			
			// 2. Decrypt the signed HMAC with the service public key
			byte[] _hmac = null;
			
			try {
				// The signature is decrypted with the public key using PKCS#1 padding; a failure
				// here ends the exchange as failed.
				_hmac = CryptoUtils.doRSADecrypt(publicKey, fEncryptedHmac, "RSA/ECB/PKCS1Padding");
			} catch (CryptoException ce) {
				ApLog.printStackTrace(ce);	
				onKeyExchangeCompleted(-1, null, msgr);
				return;
			}

			// Check result
			if (_hmac == null) {
				onKeyExchangeCompleted(-1, null, msgr);
			}
			else {
				// decryption succeeded: compare the trailing bytes with our HMAC
				int hmacStart = _hmac.length - hmac.length;
				int hmaxEnd = _hmac.length;
				byte[] decryptedHmac = Arrays.copyOfRange(_hmac, hmacStart, hmaxEnd);
				
				if (Arrays.equals(hmac, decryptedHmac)) {
					// Generate random Session Seed
					ssd = SecureRandom.getSeed(SSD_LENGTH);

					// Encrypt SSD (onto server, using server public key)
					byte[] encryptedSsd = null;

					try {
						encryptedSsd = CryptoUtils.doRSAEncrypt(publicKey, ssd, kepCipherAlg);
						KeyCommit(encryptedSsd, msgr); 
					}catch (CryptoException ce) {
						ApLog.printStackTrace(ce);	
						onKeyExchangeCompleted(-1, null, msgr);
						return;
					}
				}
				else {
					onKeyExchangeCompleted(-1, null, msgr);
				}			
						
			}			
		} catch (Exception e) {
			// Also catches algorithm, key and array errors from the steps above, all reported as
			// failure.
			ApLog.printStackTrace(e);	
			onKeyExchangeCompleted(-1, null, msgr);
		}
		
	}
		
	/*
	 * send Session Seed encrypted with server public key
	 * */
	private void KeyCommit(byte[] ssd, Messenger msgr) {
		/* Send NEG_REQ */
		SignalMessage msg = new SignalMessage(moduleId);	
		// The commit request carries four parameters: type 0, the negotiation id, code RESULT and
		// the encrypted seed.
		msg.signalCode =  SignalCode.NEG_REQ;
			
		/* Add NEGOTIATETYPE */
		SignalParameter<UINT_8> parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "NEGOTIATETYPE";
		UINT_8 value = new UINT_8();	
		value.setData((byte) 0);
		parameter.value = value;		
		msg.addParameter(parameter);
		
		/* Add NEGOTIATEID */
		parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "NEGOTIATEID";
		value = new UINT_8();	
		value.setData(negotiateId);
		parameter.value = value;		
		msg.addParameter(parameter);	
		
		/* Add NEGOTIATECODE */
		parameter = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
		parameter.name = "NEGOTIATECODE";
		value = new UINT_8();	
		value.setData(NegotiationCode.getByteValue(NegotiationCode.RESULT));
		parameter.value = value;		
		msg.addParameter(parameter);

		/* Data TYPE: DS_CC_EMSSSD */
		SignalParameter<ARRAY_RAWBYTE> paramArray = new SignalParameter<ARRAY_RAWBYTE>(ApDataTypeEnum.ARRAY_RAWBYTE);
		paramArray.name = "DS_CC_EMSSSD";
		ARRAY_RAWBYTE valArray = new ARRAY_RAWBYTE();		
		valArray.setData(ssd);
		paramArray.value = valArray;		
		msg.addParameter(paramArray);
	
		/* Relay signal message */
		relaySignal( msg, msgr);
		
		state = DSKEState.Result;
	}
	
	private void onKeyExchangeCompleted(int errorCode, byte[] serverMssSsd, Messenger msgr) {
		// State is reset first, so every outcome leaves the exchange idle before the callback
		// runs.
		this.state = DSKEState.Null;
		
		// Success needs error code 0, a returned seed and byte equality with our seed; e.g. a NAK
		// without ERRORCODE gives code 0 but no seed, so it is reported as failure.
		if (errorCode == 0 && serverMssSsd != null && Arrays.equals(ssd, serverMssSsd)) {
			onKEPCompleted.onKEPCompleted(true, toolSvcRequest, msgr);  
		}
		else {
			onKEPCompleted.onKEPCompleted(false, toolSvcRequest, msgr);  	
		}
	}

	/**
	 * Handles the reply to a NEG_REQ sent by this key exchange.
	 * @param msg the received signal message
	 * @param msgr the messenger to reply to
	 * @return true if the message answers a request sent by this key exchange
	 */
	public boolean processNegotiationMessage(SignalMessage msg, Messenger msgr) {		
		boolean result = false;
		/* Return 'true'if this is the key exchange message we have been expecting */	
		
		if (signalCache.containsKey((int)msg.refSequenceNumber)) {
			try {
				SignalMessage initialMsg = signalCache.get((int)msg.refSequenceNumber);
	
				// Initial signal must be NEG_REQ
				if (initialMsg.signalCode == SignalCode.NEG_REQ) {			
					// Check NEGCODE: if "RENEGOTIATE", then have to redo KEP
					SignalParameter<UINT_8> param = (SignalParameter<UINT_8>)msg.getParameter("NEGOTIATECODE");				
					// Renegotiation is checked before the signal code, so it restarts with the
					// next negotiation id whether the reply is an ACK or a NAK, and returns before
					// the cached entry is removed.
					if (NegotiationCode.getEnum(param.value.getData()) == NegotiationCode.RENEGOTIATE) {
						state = DSKEState.Null;
	
						this.negotiateId = (byte) ( this.negotiateId + (byte)1);
						
						initiateKEP(toolSvcRequest, msgr);
						return true;
					}			
	
					if (msg.signalCode == SignalCode.ACK) { // Response from server
						SignalParameter<ARRAY_RAWBYTE> paramRaw;
						SignalParameter<UINT_8> negCode;
						
						// An ACK whose negotiation code does not fit the current state is consumed
						// without a callback.
						switch (state) {
							case Challenge:
								negCode = (SignalParameter<UINT_8>)msg.getParameter("NEGOTIATECODE");		
								if (NegotiationCode.getEnum(negCode.value.getData()) == NegotiationCode.RESPONSE) {
									// DS_CC_RAND is the data the service signed; DS_CC_SCHALRESP
									// is its RSA-wrapped HMAC.
									paramRaw = (SignalParameter<ARRAY_RAWBYTE>)msg.getParameter("DS_CC_RAND");		
									byte[] random2 = paramRaw.value.getData();	
	
									paramRaw = (SignalParameter<ARRAY_RAWBYTE>)msg.getParameter("DS_CC_SCHALRESP");		
									byte[] signedChallengeRes = paramRaw.value.getData();
									
									OnChallengeResponse(random2, signedChallengeRes, msgr);
									
								}
								break;
								
							case Result:					
								negCode = (SignalParameter<UINT_8>)msg.getParameter("NEGOTIATECODE");			
								if (NegotiationCode.getEnum(negCode.value.getData()) == NegotiationCode.COMMIT) {
									paramRaw =(SignalParameter<ARRAY_RAWBYTE>)msg.getParameter("DM_CC_MSSSD");		
									byte[] mssSsd = paramRaw.value.getData(); 
									
									// The seed the service returns at commit is compared with ours
									// in onKeyExchangeCompleted.
									onKeyExchangeCompleted(0, mssSsd, msgr);
									
									state = DSKEState.Null;						
								}
								break;								
							
							default:
								break;							
						}
					}
					else {  // NAK from server
						// Only NAK reports failure here; other signal codes are consumed with no
						// effect.
						if (msg.signalCode == SignalCode.NAK) {
							int errorCode = 0;
							if (msg.containsParameter("ERRORCODE")) {
								SignalParameter<UINT_32> errorParam = (SignalParameter<UINT_32>)msg.getParameter("ERRORCODE");
								// ERRORCODE is read as an unsigned 32-bit value and cast to int,
								// so values above 2^31-1 become negative; any nonzero code counts
								// as failure.
								errorCode = (int)(errorParam.value.getData().longValue());
							}
							
							onKeyExchangeCompleted(errorCode, null, msgr);
						}
					}
					
				}
			}  catch (Exception e) {
				ApLog.printStackTrace(e);
				// Failure is reported only while an exchange is in progress, so an exchange that
				// is already idle does not get a second callback.
				if (state != DSKEState.Null) {
					onKeyExchangeCompleted(-1, null, msgr);
				}
			}
			// The cached request is dropped after handling, so a repeated reply to the same
			// request returns false.
			signalCache.remove((int)msg.refSequenceNumber);	
			result = true; 
		}
		
		return result; 
	}
	
	private void relaySignal(SignalMessage msg, Messenger msgr) {
		// Stamps the route and caches the message under its sequence number before sending, so the
		// reply can be matched even if it arrives quickly.
		msg.source = moduleId;
		msg.destination = SVR_CONNECTION_PROCTOR_SVR;
		signalCache.put((int)msg.sequenceNumber, msg);
		try {
			msgr.send(ToolMessages.createToolMessage(msg));
		} catch (RemoteException e) {
			ApLog.printStackTrace(e);
		}
		 
	}
}
