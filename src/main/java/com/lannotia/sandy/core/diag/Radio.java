/*
 * Exposes cellular radio diagnostics and controls by reading and writing device nodes through the
 * get and set calls inherited from DiagInternals, plus two checks that ask Android directly. Each
 * node reader pre-fills a Reference with an empty data object, takes its status from get, copies
 * fields only when the reference still holds an object, and logs any exception. A logged exception
 * becomes Failure, or NotFound in the three string readers. The setters return the status of set
 * unchanged and catch nothing.
 */
package com.lannotia.sandy.core.diag;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.BaseStationInfoData;
import com.lannotia.diagnostics.modules.data.CdmaSignalData;
import com.lannotia.diagnostics.modules.data.CellIdInfoData;
import com.lannotia.diagnostics.modules.data.GsmSignalData;
import com.lannotia.diagnostics.modules.data.LteSignalData;
import com.lannotia.diagnostics.modules.data.PhoneInfoData;
import com.lannotia.diagnostics.modules.data.SimInfoData;
import com.lannotia.messages.datatype.INT_64;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.CdmaNetworkInfo;
import com.lannotia.sandy.sandbag.diag.CdmaNetworkInfoResult;
import com.lannotia.sandy.sandbag.diag.CdmaSignal;
import com.lannotia.sandy.sandbag.diag.CdmaSignalResult;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.GsmNetworkInfo;
import com.lannotia.sandy.sandbag.diag.GsmNetworkInfoResult;
import com.lannotia.sandy.sandbag.diag.GsmSignal;
import com.lannotia.sandy.sandbag.diag.GsmSignalResult;
import com.lannotia.sandy.sandbag.diag.IRadio;
import com.lannotia.sandy.sandbag.diag.LteSignal;
import com.lannotia.sandy.sandbag.diag.LteSignalResult;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfo;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfoResult;
import com.lannotia.sandy.sandbag.diag.SimState;
import com.lannotia.sandy.sandbag.diag.SimStateResult;
import com.lannotia.sandy.sandbag.string;

public class Radio extends DiagInternals implements IRadio{

	/**
	 * Used only to reach the telephony service and the settings content resolver, so it must be
	 * non-null before either Android check runs.
	 */
	private final Context context;

	protected Radio(DiagnosticsController diagnosticsController, Context context) {
		super(diagnosticsController);
		this.context = context;
	}

	@Override
	public BooleanResult isRadioChipsetAvailable() {
		BooleanResult result = new BooleanResult();
		// A missing telephony service counts as no radio, so the result is false rather than an
		// exception; the status is Ok whenever this method returns.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		result.value = telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		result.status = ExecutionStatusCodes.Ok;
		return result;
	}

	@Override
	public BooleanResult isRadioChipsetEnabled() {
		// A radio that airplane mode has not switched off
		BooleanResult result = isRadioChipsetAvailable();
		// The && short-circuits, so the airplane-mode setting is read only when a radio exists. A
		// missing setting defaults to 0, meaning airplane mode off, so the radio counts as
		// enabled. The status comes unchanged from isRadioChipsetAvailable.
		result.value = result.value && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
		return result;
	}

	@Override
	public LteSignalResult getLteSignal() {
		// result.value is written field by field below, so the result must already hold a value
		// object; if it does not, the NullPointerException is caught and reported as Failure.
		LteSignalResult result = new LteSignalResult();
		try{
			// The reference starts with an empty LteSignalData; the null check below covers get
			// leaving it empty.
			Reference<LteSignalData> lteSignal = new Reference<LteSignalData>(new LteSignalData());
			result.status = get("/dev/radio/baseband/signal/lte", lteSignal);

			// When the reference is null, the status from get is returned as is and result.value
			// keeps its default fields. getRadioNetworkInfo differs: there a null reference forces
			// Failure.
			if(lteSignal.get() != null) {
				result.value.asu = lteSignal.get().asu;
				result.value.cqi = lteSignal.get().cqi;
				result.value.dbm = lteSignal.get().dbm;
				result.value.level = lteSignal.get().level;
				result.value.rsrp = lteSignal.get().rsrp;
				result.value.rsrq = lteSignal.get().rsrq;
				result.value.rssnr = lteSignal.get().rssnr;
				result.value.strength = lteSignal.get().strength;
			}
		}
		catch (Exception ex){
			// Any exception, including one thrown by get, replaces the status with Failure; fields
			// copied before the throw stay in result.value.
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public GsmSignalResult getGsmSignal() {
		GsmSignalResult result = new GsmSignalResult();
		try{
			Reference<GsmSignalData> gsmSignal = new Reference<GsmSignalData>(new GsmSignalData());
			// Same pattern as getLteSignal for the GSM node, copying five fields including the bit
			// error rate.
			result.status = get("/dev/radio/baseband/signal/gsm", gsmSignal);

			if(gsmSignal.get() != null) {
				result.value.asu = gsmSignal.get().asu;
				result.value.dbm = gsmSignal.get().dbm;
				result.value.level = gsmSignal.get().level;
				result.value.strength = gsmSignal.get().strength;
				result.value.bitErrorRate = gsmSignal.get().bitErrorRate;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public BooleanResult isMobileDataEnabled() {
		BooleanResult result = new BooleanResult();
		try{
			Reference<UINT_8> enabled = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/radio/baseband/data/enabled", enabled);

			if(enabled.get() != null) {
				// Only a stored 1 reads as enabled; 0 or any other value, for example 2, gives
				// false.
				result.value = enabled.get().getData() == 1 ?  true : false;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public NumericResult getMobileDataLimitAsNumeric() {
		NumericResult result = new NumericResult();
		try{
			Reference<INT_64> limit = new Reference<INT_64>(new INT_64());
			result.status = get("/dev/radio/baseband/data/limit/value", limit);

			if(limit.get() != null) {
				// The 64-bit limit widens to double, which is exact up to 2^53; beyond that it
				// rounds, so 9007199254740993 reads as 9007199254740992.
				result.value = (double) limit.get().getData();
			}
		}
		catch(Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public SResultValue setMobileDataLimit(int val) {
		SResultValue result = new SResultValue();

		INT_64 limit = new INT_64();

		// The int argument widens to a long, so negative values pass through unchanged; no range
		// check is made here.
		limit.setData(Long.valueOf(val));

		// There is no try block here, so an exception from set reaches the caller instead of
		// becoming Failure; the same holds for every setter below.
		result.status = set("/dev/radio/baseband/data/limit/value", limit);
		return result;
	}

	@Override
	public SResultValue disableMobileData() {
		SResultValue result = new SResultValue();

		UINT_8 disable = new UINT_8(false);

		// Writes the node that isMobileDataEnabled reads back.
		result.status = set("/dev/radio/baseband/data/enabled", disable);
		return result;
	}

	@Override
	public SResultValue enableMobileData() {

		SResultValue result = new SResultValue();

		UINT_8 enable = new UINT_8(true);

		// Same node as disableMobileData, written with true instead of false.
		result.status = set("/dev/radio/baseband/data/enabled", enable);
		return result;
	}

	@Override
	public BooleanResult isRoaming() {
		BooleanResult result = new BooleanResult();
		try{
			Reference<PhoneInfoData> phoneInfo = new Reference<PhoneInfoData>(new PhoneInfoData());
			// Roaming state comes from the phone info node, not from the baseband data nodes that
			// isDataRoamingEnabled and the roaming setters use.
			result.status = get("/dev/phone/info", phoneInfo);

			if(phoneInfo.get() != null) {
				result.value = phoneInfo.get().isRoaming;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public BooleanResult isDataRoamingEnabled() {
		BooleanResult result = new BooleanResult();
		try{
			Reference<UINT_8> enabled = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/radio/baseband/data/roaming-enabled", enabled);

			if(enabled.get() != null) {
				// Same rule as isMobileDataEnabled: only 1 means enabled.
				result.value = enabled.get().getData() == 1 ?  true : false;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public SResultValue enableDataRoaming() {
		SResultValue result = new SResultValue();

		UINT_8 enable = new UINT_8(true);

		// Writes the node that isDataRoamingEnabled reads.
		result.status = set("/dev/radio/baseband/data/roaming-enabled", enable);
		return result;
	}

	@Override
	public SResultValue disableDataRoaming() {
		SResultValue result = new SResultValue();

		UINT_8 disable = new UINT_8(false);

		result.status = set("/dev/radio/baseband/data/roaming-enabled", disable);
		return result;
	}

	@Override
	public RadioNetworkInfoResult getRadioNetworkInfo(CellularVoiceTechnology voiceTech) {
		RadioNetworkInfoResult result = new RadioNetworkInfoResult();
		try{
			// Only CDMA selects the base-station node; every other value, including null, falls
			// through to the GSM cell-id node.
			if(voiceTech == CellularVoiceTechnology.CDMA) {
				Reference<BaseStationInfoData> bsInfo = new Reference<BaseStationInfoData>(new BaseStationInfoData());
				result.status = get("/dev/radio/baseband/ran/cdma/bsinfo", bsInfo);

				// In both branches a null reference forces Failure, overriding whatever status get
				// returned.
				if(bsInfo.get() != null) {
					result.value.networkOperator  = string.getString(bsInfo.get().operatorName);
					// mcc and mnc arrive as strings: parseInt turns "310" into 310, while an
					// empty, null or non-numeric value throws and ends in Failure with
					// networkOperator already set.
					result.value.mcc = Integer.parseInt(bsInfo.get().mcc);
					result.value.mnc = Integer.parseInt(bsInfo.get().mnc);
				}
				else result.status = ExecutionStatusCodes.Failure;
			}
			else {
				Reference<CellIdInfoData> cellInfo = new Reference<CellIdInfoData>(new CellIdInfoData());
				// This is the node getGsmNetworkInfo also reads, but only the operator name and
				// the two codes are taken here.
				result.status = get("/dev/radio/baseband/ran/gsm/cell-id", cellInfo);

				if(cellInfo.get() != null) {
					result.value.networkOperator  = string.getString(cellInfo.get().operatorName);
					result.value.mcc = Integer.parseInt(cellInfo.get().mcc);
					result.value.mnc = Integer.parseInt(cellInfo.get().mnc);
				}
				else result.status = ExecutionStatusCodes.Failure;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public GsmNetworkInfoResult getGsmNetworkInfo() {
		GsmNetworkInfoResult result = new GsmNetworkInfoResult();
		try{
			Reference<CellIdInfoData> cell = new Reference<CellIdInfoData>(new CellIdInfoData());
			result.status = get("/dev/radio/baseband/ran/gsm/cell-id", cell);

			// Unlike getRadioNetworkInfo, a null reference here leaves the status from get in
			// place.
			if(cell.get() != null) {
				result.value.cellID = cell.get().cellId;
				result.value.lac = cell.get().lac;
				// A parse error on mcc or mnc leaves cellID and lac already set and the status at
				// Failure.
				result.value.mcc = Integer.parseInt(cell.get().mcc);
				result.value.mnc = Integer.parseInt(cell.get().mnc);
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public CdmaNetworkInfoResult getCdmaNetworkInfo() {
		CdmaNetworkInfoResult result = new CdmaNetworkInfoResult();
		try{
			Reference<BaseStationInfoData> bs = new Reference<BaseStationInfoData>(new BaseStationInfoData());
			result.status = get("/dev/radio/baseband/ran/cdma/bsinfo", bs);

			// Only the mcc and mnc lines can throw on bad data. A throw there leaves bsId set,
			// leaves the remaining fields at their defaults, and sets the status to Failure.
			if(bs.get() != null) {
				result.value.bsId = bs.get().baseStationId;
				result.value.mcc = Integer.parseInt(bs.get().mcc);
				result.value.mnc = Integer.parseInt(bs.get().mnc);
				result.value.bsLatitude = bs.get().latitude;
				result.value.bsLongitude = bs.get().longtitude;
				result.value.nid = bs.get().networkId;
				result.value.sid = bs.get().systemId;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public SimStateResult getSimStateInfo() {
		SimStateResult result = new SimStateResult();
		try{
			Reference<SimInfoData> simInfo = new Reference<SimInfoData>(new SimInfoData());
			result.status = get("/dev/radio/baseband/sim/info", simInfo);

			if(simInfo.get() != null) {
				// If SimState.valueOf throws on the raw state, the catch below reports Failure.
				result.value = SimState.valueOf(simInfo.get().state);
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public StringResult getVoiceTechnology() {
		StringResult result = new StringResult();
		try{
			Reference<STRING_UNICODE> value = new Reference<STRING_UNICODE>(new STRING_UNICODE());
			// Uses the get overload with a third argument: 12000 here, 8000 for the data
			// technology and 20000 for the voice-mail number.
			result.status = get("/dev/radio/baseband/ran/voice-tech", value, 12000);

			if(value.get() != null) {
				result.value = string.getString(value.get().getData());
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			// Exceptions report NotFound, not Failure, as in the other two string readers.
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public StringResult getDataTechnology() {
		StringResult result = new StringResult();
		try{
			Reference<STRING_UNICODE> value = new Reference<STRING_UNICODE>(new STRING_UNICODE());
			result.status = get("/dev/radio/baseband/ran/data-tech", value, 8000);

			if(value.get() != null) {
				result.value = string.getString(value.get().getData());
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public StringResult getVoiceMailNumber() {
		StringResult result = new StringResult();
		try{
			Reference<STRING_UNICODE> value = new Reference<STRING_UNICODE>(new STRING_UNICODE());
			// Read from the phone SIM node rather than the baseband tree.
			result.status = get("/dev/phone/sim/voice-mail", value, 20000);

			if(value.get() != null) {
				result.value = string.getString(value.get().getData());
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public CdmaSignalResult getCdmaSignal() {
		CdmaSignalResult result = new CdmaSignalResult();
		try{
			Reference<CdmaSignalData> cdmaSignal = new Reference<CdmaSignalData>(new CdmaSignalData());
			// Copies four fields, with ecio taking the place of the quality fields the LTE and GSM
			// readers copy.
			result.status = get("/dev/radio/baseband/signal/cdma", cdmaSignal);

			if(cdmaSignal.get() != null) {
				result.value.asu = cdmaSignal.get().asu;
				result.value.dbm = cdmaSignal.get().dbm;
				result.value.ecio = cdmaSignal.get().ecio;
				result.value.level = cdmaSignal.get().level;
			}
		}
		catch (Exception ex){
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}
}
