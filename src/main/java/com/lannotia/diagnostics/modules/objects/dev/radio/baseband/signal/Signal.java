/*
 * Builds a container node that picks which radio signal child to expose from the phone type and
 * the current network generation. The phone type is read once, when the object is built. The
 * network type is read again on each fillChildrens call and mapped to 2G, 3G, 4G or unknown by
 * getNetworkClass. Each call adds at most one non-dynamic child, whose class path names
 * CdmaSignal, EvdoSignal, GsmSignal or LteSignal.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.signal;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 *@file Signal.java
 *@brief Class representing Signal (container for others signals).
 */
public class Signal extends OnlyChildrensDMObject {

	/**
	 * Coarse network generation, each with a display label; getNetworkClass maps telephony network
	 * types onto these constants.
	 */
	public enum NetworkClass {
		NETWORK_CLASS_UNKNOWN   ("unknown"), //$NON-NLS-1$
		NETWORK_CLASS_2_G		("2G"), //$NON-NLS-1$
		NETWORK_CLASS_3_G		("3G"), //$NON-NLS-1$
		NETWORK_CLASS_4_G		("4G"), //$NON-NLS-1$
		;

		private String name;

		private NetworkClass(String s){
			name = s;
		}

		/**
		 * Returns the label given at construction, such as "3G", not the constant's enum name.
		 */
		public String getName(){
			return this.name;
		}
	}


	/**
	 * Maps a TelephonyManager network type to a generation by grouping the constants. For example,
	 * NETWORK_TYPE_HSPAP gives 3G and NETWORK_TYPE_LTE gives 4G. Any value not listed gives
	 * NETWORK_CLASS_UNKNOWN.
	 */
	public static NetworkClass getNetworkClass(int networkType) {
		NetworkClass networkClass = NetworkClass.NETWORK_CLASS_UNKNOWN;
		switch (networkType)
		{
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			networkClass = NetworkClass.NETWORK_CLASS_2_G;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkClass = NetworkClass.NETWORK_CLASS_3_G;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkClass = NetworkClass.NETWORK_CLASS_4_G;
			break;
		default:
			networkClass = NetworkClass.NETWORK_CLASS_UNKNOWN;
		}
		return networkClass;
	}


	/**
	 * The phone type is set only in the constructor, and fillChildrens switches on it, so a later
	 * change of phone type is not seen by this instance.
	 */
	int phoneType;

	public Signal(IToolService service, Node node) {
		super(service, node);

		TelephonyManager phone = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		phoneType = phone.getPhoneType();

		// When the context's TelephonyManager reports no phone, the static default manager is
		// asked instead. If that call throws, the exception is swallowed and phoneType stays
		// PHONE_TYPE_NONE.
		if(phoneType == TelephonyManager.PHONE_TYPE_NONE){
			try{
				phoneType = TelephonyManager.getDefault().getPhoneType();
			} catch(Exception e){
			}
		}

	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> nodes) {
		TelephonyManager phone = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Node node;

		// The network type is fetched on every call, so the child that is chosen follows the
		// network the device is on at that moment.
		int n = phone.getNetworkType();
		NetworkClass nc = getNetworkClass(n);


		// GSM phones get lte on 4G and gsm for every other class, including unknown. CDMA phones
		// get evdo on 3G, lte on 4G, and cdma for 2G or unknown. For example, a CDMA phone on
		// NETWORK_TYPE_EHRPD maps to 3G and gets the evdo child.
		switch ( phoneType ){
		case TelephonyManager.PHONE_TYPE_GSM:
			if(nc == NetworkClass.NETWORK_CLASS_4_G){
				// Children are keyed by node name, so a later call that puts the same name
				// replaces the earlier entry. A child added by an earlier call under a different
				// name is not removed here.
				node = Node.create("lte", this.node.getPath(), "lte");
				// The child is marked non-dynamic and its class path records which signal class
				// serves it.
				node.setDynamic(false);
				node.setClassPath(LteSignal.class.getName());
				nodes.put(node.getName(), node);
			} else {
				node = Node.create("gsm", this.node.getPath(), "gsm");
				node.setDynamic(false);
				node.setClassPath(GsmSignal.class.getName());
				nodes.put(node.getName(), node);
			}
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			if(nc == NetworkClass.NETWORK_CLASS_3_G){
				node = Node.create("evdo", this.node.getPath(), "evdo");
				node.setDynamic(false);
				node.setClassPath(EvdoSignal.class.getName());
				nodes.put(node.getName(), node);
			} else if(nc == NetworkClass.NETWORK_CLASS_4_G){
				node = Node.create("lte", this.node.getPath(), "lte");
				node.setDynamic(false);
				node.setClassPath(LteSignal.class.getName());
				nodes.put(node.getName(), node);
			} else {			
				node = Node.create("cdma", this.node.getPath(), "cdma");
				node.setDynamic(false);
				node.setClassPath(CdmaSignal.class.getName());
				nodes.put(node.getName(), node);
			}
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			// no children = no phone type = no signal
		default:
			break;
		}
	}

}
