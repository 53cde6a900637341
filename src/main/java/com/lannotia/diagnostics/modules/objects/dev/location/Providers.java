/*
 * Lists every location provider the LocationManager knows, enabled or not, as child nodes. Each
 * child is backed by the nested Provider class, which reports that provider's capabilities as a
 * LocationProviderInfoData record in GZip-compressed UTF-16LE JSON.
 */
package com.lannotia.diagnostics.modules.objects.dev.location;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.LocationProviderInfoData;
import com.lannotia.tools.IToolService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Providers extends OnlyChildrensDMObject {

	public Providers(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> children) {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> list = locationManager.getAllProviders();
		for (String p : list) {
			Node node = Node.create(p, getNode().getPath(), p);
			// Children are marked dynamic here. The provider name is used as the map key and for
			// the first and third Node.create arguments.
			node.setDynamic(true);
			node.setClassPath(Provider.class.getName());
			children.put(p, node);
		}
	}

	public static class Provider extends GetDMObject {

		public Provider(IToolService service, Node node) {
			super(service, node);
		}

		@Override
		public DataRecord getData() throws Exception {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			LocationProviderInfoData data = new LocationProviderInfoData();
			// The provider is looked up by this node's name. A provider that has vanished since
			// the list was built yields null, and the record is then sent with its default fields.
			LocationProvider p = locationManager.getProvider(getName());
			if (p != null) {
				data.accuracy = p.getAccuracy();
				data.name = p.getName();
				data.powerRequirement = p.getPowerRequirement();
				data.cost = p.hasMonetaryCost();
				data.requiresCell = p.requiresCell();
				data.requiresNetwork = p.requiresNetwork();
				data.requiresSatellites = p.requiresSatellite();
				data.supportsAltitude = p.supportsAltitude();
				data.supportsBearing = p.supportsBearing();
				data.supportsSpeed = p.supportsSpeed();
			}

			// building response data
			DataRecord d = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
			d.setData(LocationProviderInfoData.class, data);

			return d;
		}

	}
}
